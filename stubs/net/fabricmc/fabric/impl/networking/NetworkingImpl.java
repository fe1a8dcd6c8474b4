// Stand-in for Fabric API's networking internals: registered payload types, client receivers and connected clients, all in one process.
package net.fabricmc.fabric.impl.networking;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class NetworkingImpl {
    /** A registered server-to-client payload type: its codec and its largest encoded size in bytes. */
    public record PayloadEntry(StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec, int maxSize) {
    }

    public static final Map<CustomPacketPayload.Type<?>, PayloadEntry> CLIENTBOUND_PLAY = new ConcurrentHashMap<>();
    public static final Map<CustomPacketPayload.Type<?>, ClientPlayNetworking.PlayPayloadHandler<?>> CLIENT_RECEIVERS = new ConcurrentHashMap<>();
    /** UUIDs of the players whose in-process client is connected. */
    public static final Set<UUID> CONNECTED = ConcurrentHashMap.newKeySet();

    public static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND_PLAY_REGISTRY = new PayloadTypeRegistry<>() {
        @Override
        public <T extends CustomPacketPayload> CustomPacketPayload.TypeAndCodec<? super RegistryFriendlyByteBuf, T> registerLarge(
                CustomPacketPayload.Type<T> id, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, int maxPacketSize) {
            if (CLIENTBOUND_PLAY.putIfAbsent(id, new PayloadEntry(codec, maxPacketSize)) != null) {
                throw new IllegalArgumentException("Packet type " + id + " is already registered!");
            }
            return new CustomPacketPayload.TypeAndCodec<>(id, codec);
        }
    };
}
