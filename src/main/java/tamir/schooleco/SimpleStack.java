/*
 * A plain item id and count, used to store item stacks as simple data and rebuild them from the
 * item registry. Item components on the stack are not stored.
 */
package tamir.schooleco;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SimpleStack {
    public String itemId;
    public int count;

    public SimpleStack() {
    }

    public SimpleStack(String itemId, int count) {
        this.itemId = itemId;
        this.count = count;
    }

    public static SimpleStack from(ItemStack stack) {
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The id comes from the item registry key, for example an id string paired with the
        // stack's count.
        return new SimpleStack(id.toString(), stack.getCount());
    }

    public ItemStack toItemStack() {
        Identifier id = Identifier.tryParse(itemId);
        // A malformed id string makes tryParse return null, and the stack comes back empty.
        if (id == null) {
            return ItemStack.EMPTY;
        }

        Item item = BuiltInRegistries.ITEM.getValue(id);
        if (item == null) {
            return ItemStack.EMPTY;
        }

        // The stored count is used as is, with no check against the item's stack size.
        return new ItemStack(item, count);
    }
}
