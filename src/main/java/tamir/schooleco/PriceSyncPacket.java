/*
 * Carries the price table and tooltip config from server to client as one custom play payload. The
 * data is written as a map of UTF id strings to longs, followed by the config's own encoding, and
 * read back in that same order. It is registered as a large clientbound payload capped at 1 MiB.
 */
package tamir.schooleco;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record PriceSyncPacket(Map<String, Long> sellPrices, PriceTooltipConfig tooltipConfig) implements CustomPacketPayload {
    public static final Type<PriceSyncPacket> ID = new Type<>(Identifier.fromNamespaceAndPath("schooleco", "price_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PriceSyncPacket> CODEC = StreamCodec.of(PriceSyncPacket::write, PriceSyncPacket::read);
    /**
     * Lets register be called more than once; only the first call registers the payload.
     */
    private static boolean registered = false;

    public static void register() {
        if (registered) return;
        PayloadTypeRegistry.clientboundPlay().registerLarge(ID, CODEC, 1024 * 1024);
        registered = true;
    }

    private static void write(RegistryFriendlyByteBuf buf, PriceSyncPacket packet) {
        // A null map is sent as empty, and null or negative prices are sent as 0. A null config is
        // replaced by a new default config.
        buf.writeMap(packet.sellPrices == null ? Map.of() : packet.sellPrices,
                (b, key) -> b.writeUtf(key),
                (b, value) -> b.writeLong(Math.max(0, value == null ? 0 : value)));
        (packet.tooltipConfig == null ? new PriceTooltipConfig() : packet.tooltipConfig).write(buf);
    }

    private static PriceSyncPacket read(RegistryFriendlyByteBuf buf) {
        // A LinkedHashMap keeps the entries in the order they were sent.
        Map<String, Long> prices = buf.readMap(
                LinkedHashMap::new,
                b -> b.readUtf(),
                b -> b.readLong());
        return new PriceSyncPacket(prices, PriceTooltipConfig.read(buf));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
