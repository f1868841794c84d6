// Stand-in for Minecraft's ClickEvent (the game is not served by any registry): what clicking a text does.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public enum Action {
        RUN_COMMAND
    }
}
