package tamir.schooleco;

import java.util.OptionalInt;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;

public final class MenuOpener {
    private MenuOpener() {
    }

    /**
     * Opens the menu the vanilla way, which first closes the open one, so its removed() runs (a
     * sell box sells, an anvil prompt takes back its lent level). Empty means no menu was opened:
     * a missing or removed player, or a provider that built no menu. An exception reaches the caller.
     */
    public static OptionalInt open(ServerPlayer player, MenuProvider provider) {
        if (player == null || provider == null || player.isRemoved()) {
            return OptionalInt.empty();
        }
        return player.openMenu(provider);
    }
}
