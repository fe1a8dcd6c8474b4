/*
 * Sets up the client side of price display: it registers the price sync payload, stores each
 * received set of sell prices and tooltip settings in ClientPriceCache, and lets that cache add
 * lines to every item tooltip.
 */
package tamir.schooleco;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public class SchoolEcoClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        PriceSyncPacket.register();

        ClientPlayNetworking.registerGlobalReceiver(PriceSyncPacket.ID, (payload, context) -> {
            ClientPriceCache.update(payload.sellPrices(), payload.tooltipConfig());
        });

        // Clearing the cache on disconnect stops prices from one server from showing in tooltips
        // after joining another.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ClientPriceCache.clear());

        ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> ClientPriceCache.appendTooltip(stack, lines));
    }
}
