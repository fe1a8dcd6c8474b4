// Stand-in for Fabric API's net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking: receivers of the in-process client.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.impl.networking.NetworkingImpl;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    /** The context handed to receivers (the mod does not use it). */
    public static final Context CONTEXT = new Context() {
    };

    /**
     * Registers the receiver for a payload type that is already registered in
     * PayloadTypeRegistry.clientboundPlay(); false if the type already has one.
     */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (!NetworkingImpl.CLIENTBOUND_PLAY.containsKey(type)) {
            throw new IllegalArgumentException("Cannot register a receiver for " + type + ": no payload type has been registered");
        }
        return NetworkingImpl.CLIENT_RECEIVERS.putIfAbsent(type, handler) == null;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
    }
}
