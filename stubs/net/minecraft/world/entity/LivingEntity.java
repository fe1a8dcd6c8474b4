// Stand-in for Minecraft 26.1's net.minecraft.world.entity.LivingEntity (health and hands).
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Always empty here, unlike the game, which returns the held stack.
 */
public abstract class LivingEntity extends Entity {
    private float health = 20.0F;

    protected LivingEntity(Level level, UUID uuid) { super(level, uuid); }

    public float getHealth() { return health; }

    /**
     * Always empty here, unlike the game, which returns the held stack.
     */
    public ItemStack getItemInHand(InteractionHand hand) { return ItemStack.EMPTY; }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
}
