// Stand-in for Minecraft's chat Style (the game is not served by any registry).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, ClickEvent clickEvent, boolean underlined) {
    public static final Style EMPTY = new Style(null, null, false);

    public Style withColor(ChatFormatting color) {
        return new Style(color, clickEvent, underlined);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, clickEvent, underlined);
    }

    public Style withUnderlined(Boolean underlined) {
        return new Style(color, clickEvent, underlined);
    }
}
