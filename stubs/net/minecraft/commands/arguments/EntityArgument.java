// Stand-in for Minecraft 26.1's net.minecraft.commands.arguments.EntityArgument: one online player, by name.
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The parsed value is the typed name; getPlayer resolves it when the command runs. */
public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    /** The online player of that name (in any case), else a refusal. */
    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String playerName = context.getArgument(name, String.class);
        MinecraftServer server = context.getSource().getServer();
        ServerPlayer player = server == null ? null : server.getPlayerList().getPlayerByName(playerName);
        if (player != null) return player;
        throw new CommandSyntaxException("No online player is named " + playerName);
    }

    @Override
    public String parse(StringReader reader) {
        return reader.readWord();
    }

    /** Online player names that start with the typed text. */
    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> names = new ArrayList<>();
        if (context.getSource() instanceof CommandSourceStack source && source.getServer() != null) {
            for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) names.add(player.getName().getString());
        }
        return SharedSuggestionProvider.suggest(names.stream(), builder);
    }
}
