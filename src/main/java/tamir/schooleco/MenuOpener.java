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
     * a missing or removed player, a provider that built no menu, or an exception, which is logged.
     */
    public static OptionalInt open(ServerPlayer player, MenuProvider provider) {
        if (player == null || provider == null || player.isRemoved()) {
            return OptionalInt.empty();
        }
        try {
            return player.openMenu(provider);
        } catch (RuntimeException | LinkageError e) {
            SchoolEco.LOGGER.error("Could not open a menu for {}.", player.getName().getString(), e);
            return OptionalInt.empty();
        }
    }
}
