// Stand-in for Minecraft 26.1's net.minecraft.server.players.UserNameToIdResolver (name -> id lookup).
package net.minecraft.server.players;

import java.util.Optional;

public interface UserNameToIdResolver {
    Optional<NameAndId> get(String name);
}
