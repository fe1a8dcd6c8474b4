// Stand-in for Minecraft 26.1's net.minecraft.world.item.component.BundleContents (items inside a bundle).
package net.minecraft.world.item.component;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;

public final class BundleContents {
    private final List<ItemStack> items;

    public BundleContents(List<ItemStack> items) {
        this.items = items.stream().filter(stack -> !stack.isEmpty()).map(ItemStack::copy).toList();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public Stream<ItemStack> itemCopyStream() {
        return items.stream().map(ItemStack::copy);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BundleContents o && ItemContainerContents.sameStacks(items, o.items);
    }
}
