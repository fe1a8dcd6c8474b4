// Stand-in for the dedicated server's main class: a line console that plays the host's part (the
// server, its players and their in-process clients) for the mods that Fabric Loader finds.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eu.pb4.placeholders.api.PlaceholderContext;
import eu.pb4.placeholders.api.Placeholders;
import me.lucko.fabric.api.permissions.v0.Permissions;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.Blocks;

/**
 * Minecraft's Main parses launch options and runs a dedicated server with its own console; this
 * one reads lines from standard input, calls the stub server itself and prints what players
 * receive.
 */
public final class Main {
    private final MinecraftServer server;
    private final PrintStream out;
    private final Map<String, String> shownMenus = new HashMap<>();
    private boolean stopped;

    public Main(MinecraftServer server, PrintStream out) {
        this.server = server;
        this.out = out;
    }

    /** Game folder: the system property fabric.gameDir, else run/. Config under config/, the world under world/. */
    public static void main(String[] args) throws IOException {
        FabricLoader.getInstance().loadMods();
        Main console = new Main(new MinecraftServer(FabricLoader.getInstance().getGameDir().resolve("world")), System.out);
        console.server.start();
        console.flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reading ends after a stop line or at end of input, and if no stop line was read one is
        // run so that the shutdown events and disconnects still happen.
        for (String line; !console.stopped && (line = in.readLine()) != null; ) console.run(line);
        if (!console.stopped) console.run("stop");
    }

    /** Runs one console line, then prints what each player received and each menu that opened or changed. */
    public void run(String line) {
        out.println("> " + line);
        try {
            handle(line.stripLeading());
        } catch (RuntimeException e) {
            out.println("error: " + e);
        }
        flush();
    }

    private void handle(String line) {
        // Limit 3 keeps the rest of the line whole in w[2], so "alice chat hi there" gives the
        // verb chat and the argument "hi there".
        String[] w = line.split(" +", 3);
        String rest = w.length > 1 ? line.substring(line.indexOf(' ') + 1).strip() : "";
        switch (w[0]) {
            case "" -> { }
            case "join" -> server.join(w[1]);
            case "leave" -> { ServerPlayer p = player(w[1]); server.leave(p); print(p); }
            case "op" -> { ServerPlayer p = player(w[1]); server.getPlayerList().op(new NameAndId(p.getUUID(), w[1])); }
            case "perm" -> { String[] a = rest.split(" "); Permissions.set(player(a[0]).getUUID(), a[1], Boolean.parseBoolean(a[2])); }
            case "give" -> {
                String[] a = rest.split(" ");
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.tryParse(a[1])), a.length > 2 ? Integer.parseInt(a[2]) : 1);
                player(a[0]).getInventory().add(stack);
            }
            case "inv" -> {
                ServerPlayer p = player(w[1]);
                for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
                    if (!p.getInventory().getItem(i).isEmpty()) out.println("  slot " + i + ": " + describe(p.getInventory().getItem(i)));
                }
            }
            case "tick" -> { for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) server.tick(); }
            case "stop" -> {
                List<ServerPlayer> online = List.copyOf(server.getPlayerList().getPlayers());
                server.stop();
                online.forEach(this::print);
                stopped = true;
            }
            default -> {
                if (line.startsWith("/")) {
                    server.runCommand(server.createCommandSourceStack(), line);
                } else {
                    playerLine(player(w[0]), w.length > 1 ? w[1] : "", w.length > 2 ? w[2] : "");
                }
            }
        }
    }

    private void playerLine(ServerPlayer p, String verb, String arg) {
        AbstractContainerMenu menu = p.containerMenu;
        if (verb.startsWith("/")) {
            server.runCommand(p.createCommandSourceStack(), (verb + " " + arg).strip());
            return;
        }
        switch (verb) {
            case "click" -> {
                String[] a = arg.split(" ");
                boolean right = a.length > 1 && a[1].equals("right"), quick = a.length > 1 && a[1].equals("quick");
                // A right click passes button 1, else 0; quick makes the click a quick move
                // instead of a pickup.
                menu.clicked(Integer.parseInt(a[0]), right ? 1 : 0, quick ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP, p);
            }
            case "rename" -> ((AnvilMenu) menu).setItemName(arg);
            case "close" -> p.closeContainer();
            case "use" -> out.println("  use: " + server.useBlock(p, Blocks.byName(arg)));
            case "chat" -> server.chat(p, arg);
            case "move" -> { String[] a = arg.split(" "); p.setPos(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(a[2])); }
            case "tab" -> {
                String command = arg.startsWith("/") ? arg.substring(1) : arg;
                out.println("  suggestions: " + String.join(", ", server.getDispatcher().getCompletionSuggestions(command, p.createCommandSourceStack()).join().getList()));
            }
            case "tooltip" -> {
                List<Component> lines = new ArrayList<>();
                ItemTooltipCallback.EVENT.invoker().getTooltip(p.getMainHandItem(), null, null, lines);
                lines.forEach(l -> out.println("  tooltip: " + l.getString()));
            }
            case "parse" -> out.println("  parsed: " + Placeholders.parseText(arg, PlaceholderContext.of(p)));
            default -> out.println("unknown line: " + verb);
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("no online player " + name);
        return p;
    }

    private void flush() {
        server.consoleLog().forEach(l -> out.println("[console] " + l));
        server.consoleLog().clear();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            print(p);
            String menu = render(p);
            // A menu is printed only when its rendering differs from the last one shown for that
            // name, and a change to an empty rendering is reported as the menu closing.
            if (!menu.equals(shownMenus.getOrDefault(p.getName().getString(), ""))) out.print(menu.isEmpty() ? "[" + p.getName().getString() + "] menu closed\n" : menu);
            shownMenus.put(p.getName().getString(), menu);
        }
    }

    private void print(ServerPlayer p) {
        p.messages().forEach(m -> out.println("[" + p.getName().getString() + "] " + m.getString()));
        p.messages().clear();
        p.actionBar().forEach(m -> out.println("[" + p.getName().getString() + "] (action bar) " + m.getString()));
        p.actionBar().clear();
    }

    /** The open menu's title and its non-empty slots, leaving out the player's own inventory. */
    private static String render(ServerPlayer p) {
        AbstractContainerMenu menu = p.containerMenu;
        if (menu == null) return "";
        StringBuilder b = new StringBuilder("[" + p.getName().getString() + "] menu \"" + p.menuTitle.getString() + "\"\n");
        for (int i = 0; i < menu.slots.size(); i++) {
            if (menu.slots.get(i).hasItem() && menu.slots.get(i).container != p.getInventory()) b.append("  [").append(i).append("] ").append(describe(menu.slots.get(i).getItem())).append('\n');
        }
        return b.toString();
    }

    private static String describe(ItemStack stack) {
        StringBuilder b = new StringBuilder(BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount());
        Component name = stack.get(DataComponents.CUSTOM_NAME);
        if (name != null) b.append(" \"").append(name.getString()).append('"');
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) lore.lines().forEach(l -> b.append(" | ").append(l.getString()));
        return b.toString();
    }
}
