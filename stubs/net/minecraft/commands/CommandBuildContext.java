// Stand-in for Minecraft 26.1's net.minecraft.commands.CommandBuildContext (passed as null; the mod never uses it).
package net.minecraft.commands;

public interface CommandBuildContext {
}
