package tamir.schooleco;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Balances of the tracked players (system accounts excluded), richest first. The list is built on
 * first use after invalidate. It only reads balances, so it never creates an account.
 */
public final class LeaderboardCache {
    private static volatile List<Entry> cache;

    private LeaderboardCache() {
    }

    /** online() is looked up on each call, because nothing invalidates the cache when a player leaves. */
    public record Entry(String uuid, String name, long balance) {
        public boolean online() {
            return SchoolEco.isOnline(uuid);
        }
    }

    public static void invalidate() {
        cache = null;
    }

    /** Sorted by balance, highest first; ties go by name, then by UUID. */
    public static List<Entry> entries() {
        List<Entry> entries = cache;
        if (entries == null) {
            List<Entry> built = new ArrayList<>();
            for (Map.Entry<String, Long> entry : SchoolEco.playerBalances().entrySet()) {
                built.add(new Entry(entry.getKey(), SchoolEco.nameFor(entry.getKey()), entry.getValue() == null ? 0L : entry.getValue()));
            }
            built.sort(Comparator.comparingLong(Entry::balance).reversed()
                .thenComparing(Entry::name, String.CASE_INSENSITIVE_ORDER).thenComparing(Entry::uuid));
            entries = List.copyOf(built);
            cache = entries;
        }
        return entries;
    }

    /** The n-th richest player, counting from 1, or null when there is none. */
    public static Entry top(int n) {
        List<Entry> entries = entries();
        return n >= 1 && n <= entries.size() ? entries.get(n - 1) : null;
    }

    /** 1-based position, or 0 for a player with no tracked balance, such as a system account. */
    public static int rank(UUID uuid) {
        if (uuid == null) return 0;
        String key = uuid.toString();
        List<Entry> entries = entries();
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).uuid().equals(key)) return i + 1;
        }
        return 0;
    }

    public static long totalMoney() {
        return entries().stream().mapToLong(Entry::balance).reduce(0L, StackValueCalculator::addNonNegative);
    }

    public static int playersTracked() {
        return entries().size();
    }
}
