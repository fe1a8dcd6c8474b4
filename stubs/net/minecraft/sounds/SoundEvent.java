// Stand-in for Minecraft 26.1's net.minecraft.sounds.SoundEvent (just its id; nothing is played).
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
}
