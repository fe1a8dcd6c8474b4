package tamir.schooleco;

import net.minecraft.world.item.ItemStack;

/**
 * Overflow-safe money arithmetic for sale values. Negative inputs count as 0 and results saturate
 * at Long.MAX_VALUE. The methods are not overloaded, because callers use them as method references.
 */
public final class StackValueCalculator {
    private StackValueCalculator() {
    }

    public static long addNonNegative(long a, long b) {
        long x = Math.max(0L, a);
        long y = Math.max(0L, b);
        return x > Long.MAX_VALUE - y ? Long.MAX_VALUE : x + y;
    }

    public static long multiplyNonNegative(long value, long factor) {
        if (value <= 0L || factor <= 0L) return 0L;
        return value > Long.MAX_VALUE / factor ? Long.MAX_VALUE : value * factor;
    }

    /**
     * The unit price times the stack's count, or 0 for a null or empty stack or a price of 0 or less.
     */
    public static long stackSellValue(long unitPrice, ItemStack stack) {
        if (stack == null || stack.isEmpty() || unitPrice <= 0L) return 0L;
        return multiplyNonNegative(unitPrice, stack.getCount());
    }
}
