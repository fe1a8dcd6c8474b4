// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking: sends payloads to the in-process clients.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.impl.networking.NetworkingImpl;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    /** True only while the player's client is connected and has a receiver for the type. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return NetworkingImpl.CONNECTED.contains(player.getUUID()) && NetworkingImpl.CLIENT_RECEIVERS.containsKey(type);
    }

    /**
     * Encodes the payload with its registered codec, refuses it if larger than the registered
     * maximum, then decodes it (all bytes must be read) and hands the copy to the client's receiver (if the client is
     * connected and has one).
     */
    @SuppressWarnings("unchecked")
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload.Type<?> type = payload.type();
        NetworkingImpl.PayloadEntry entry = NetworkingImpl.CLIENTBOUND_PLAY.get(type);
        if (entry == null) throw new IllegalArgumentException("Payload type " + type + " is not registered for clientbound play");
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) entry.codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, payload);
        if (buf.writtenBytes() > entry.maxSize()) {
            throw new IllegalArgumentException("Payload " + type + " is " + buf.writtenBytes() + " bytes, more than its maximum of " + entry.maxSize());
        }
        ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload> receiver =
                (ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) NetworkingImpl.CLIENT_RECEIVERS.get(type);
        if (receiver == null || !NetworkingImpl.CONNECTED.contains(player.getUUID())) return;
        CustomPacketPayload received = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + type + " was larger than its codec read: " + buf.readableBytes() + " bytes left over");
        }
        receiver.receive(received, ClientPlayNetworking.CONTEXT);
    }

    /** Host hook (not in the real API): the player's in-process client has connected. */
    public static void connectClient(ServerPlayer player) {
        NetworkingImpl.CONNECTED.add(player.getUUID());
    }

    /**
     * Host hook (not in the real API): the player's client has gone. The in-process clients share one
     * client side, so ClientPlayConnectionEvents.DISCONNECT fires only when the last of them goes.
     */
    public static void disconnectClient(ServerPlayer player) {
        if (NetworkingImpl.CONNECTED.remove(player.getUUID()) && NetworkingImpl.CONNECTED.isEmpty()) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, null);
        }
    }
}
