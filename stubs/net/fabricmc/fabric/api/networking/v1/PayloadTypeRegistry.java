// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry (server-to-client play payloads).
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.NetworkingImpl;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public interface PayloadTypeRegistry<B> {
    /** Registers a type with its codec and largest encoded size; a second registration of one type throws IllegalArgumentException. */
    <T extends CustomPacketPayload> CustomPacketPayload.TypeAndCodec<? super B, T> registerLarge(CustomPacketPayload.Type<T> id, StreamCodec<? super B, T> codec, int maxPacketSize);

    static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return NetworkingImpl.CLIENTBOUND_PLAY_REGISTRY;
    }
}
