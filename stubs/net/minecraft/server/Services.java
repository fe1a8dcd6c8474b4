// Stand-in for Minecraft 26.1's net.minecraft.server.Services (only the name cache).
package net.minecraft.server;

import net.minecraft.server.players.UserNameToIdResolver;

public record Services(UserNameToIdResolver nameToIdCache) {
}
