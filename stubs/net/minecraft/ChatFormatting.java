// Stand-in for Minecraft's ChatFormatting (the game is not served by any registry): the colour the mod names.
package net.minecraft;

public enum ChatFormatting {
    GREEN
}
