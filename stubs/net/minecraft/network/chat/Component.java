// Stand-in for Minecraft's chat Component (the game is not served by any registry).
package net.minecraft.network.chat;

public interface Component {

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** The text of this component and its appended parts. */
    String getString();
}
