/*
 * Prices item stacks for selling. A stack is worth its own price, taken from PriceManager through
 * StackValueCalculator. To that is added the value of its container and bundle contents, times the
 * stack count. Contents are priced by the same method one level deeper each time. Inventory
 * helpers turn the player's inventory slots into sale lines, and the id helpers turn loose text
 * into registry ids and readable names.
 */
package tamir.schooleco;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;

/** Computes the sell value of stacks, including contents of containers nested up to three levels deep. */
public class SellUtil {
    private static final int MAX_NESTING = 3;
    /**
     * One sellable inventory slot: its index, the inventory's own stack, the registry id, a
     * readable name, the count and the full value.
     */
    public record SaleLine(int slot, ItemStack stack, String itemId, String itemName, int count, long total) {}

    public static long stackValue(ItemStack stack) { return stackValue(stack, 0); }

    private static long stackValue(ItemStack stack, int depth) {
        if (stack == null || stack.isEmpty()) return 0;
        long own = StackValueCalculator.stackSellValue(PriceManager.getPrice(stack), stack);
        // The outer stack is depth 0, so contents are priced down to depth 3; at depth 3 only the
        // stack's own value counts.
        if (depth >= MAX_NESTING) return own;

        // contents is the value held inside one item; for example, 2 boxes each holding items
        // worth 100 add 100 × 2 = 200 to the stacks' own value.
        long contents = 0;

        ItemContainerContents container = stack.get(DataComponents.CONTAINER);
        if (container != null) {
            // Each content copy is priced recursively and folded into the running total with
            // addNonNegative.
            contents = container.nonEmptyItemCopyStream()
                    .mapToLong(copy -> stackValue(copy, depth + 1))
                    .reduce(contents, StackValueCalculator::addNonNegative);
        }

        BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null && !bundle.isEmpty()) {
            // Bundle contents add to any container total already gathered.
            contents = bundle.itemCopyStream()
                    .mapToLong(copy -> stackValue(copy, depth + 1))
                    .reduce(contents, StackValueCalculator::addNonNegative);
        }

        // The stack's own value plus the contents' value for every item in the stack.
        return StackValueCalculator.addNonNegative(own,
                StackValueCalculator.multiplyNonNegative(contents, stack.getCount()));
    }

    public static long handValue(ServerPlayer player) {
        if (player == null) return 0;
        return stackValue(player.getMainHandItem());
    }

    public static long inventoryValue(ServerPlayer player) {
        long total = 0;
        for (SaleLine line : inventorySales(player)) total = StackValueCalculator.addNonNegative(total, line.total());
        return total;
    }

    public static List<SaleLine> inventorySales(ServerPlayer player) {
        List<SaleLine> out = new ArrayList<>();
        if (player == null) return out;
        // Only slots below Inventory.INVENTORY_SIZE are read; any higher slots are skipped.
        int size = Math.min(Inventory.INVENTORY_SIZE, player.getInventory().getContainerSize());
        for (int i = 0; i < size; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack == null || stack.isEmpty()) continue;
            long value = stackValue(stack);
            // Worthless stacks are left out, so every sale line has a positive total.
            if (value <= 0) continue;
            String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            out.add(new SaleLine(i, stack, id, cleanName(id), stack.getCount(), value));
        }
        return out;
    }

    public static Item itemFromId(String id) {
        Identifier key = Identifier.tryParse(normalizeItemId(id));
        // An id that can't be parsed falls back to AIR instead of null.
        if (key == null) return Items.AIR;
        Item item = BuiltInRegistries.ITEM.getValue(key);
        return item == null ? Items.AIR : item;
    }

    public static String normalizeItemId(String id) {
        if (id == null || id.isBlank()) return "minecraft:air";
        String v = id.trim().toLowerCase();
        // Example: " Diamond " becomes "minecraft:diamond"; an id that already has a namespace
        // keeps it.
        return v.contains(":") ? v : "minecraft:" + v;
    }

    public static String cleanName(String id) {
        if (id == null || id.isBlank()) return "Unknown Item";
        // Drops the namespace, turns underscores into spaces and capitalises the first letter.
        String name = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        name = name.replace('_', ' ');
        // A name of one character or none is simply upper-cased.
        if (name.length() <= 1) return name.toUpperCase();
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }
}
