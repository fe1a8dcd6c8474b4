// Stand-in for Minecraft 26.1's net.minecraft.sounds.SoundSource.
package net.minecraft.sounds;

public enum SoundSource {
    PLAYERS
}
