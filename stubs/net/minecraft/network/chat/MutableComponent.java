// Stand-in for Minecraft's MutableComponent (the game is not served by any registry): a text with a style
// and appended parts. Printed, a part with a click event shows its command in brackets.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text);
        siblings.forEach(s -> out.append(s.getString()));
        return out.toString();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(text);
        // Minecraft's toString shows the component's structure, not this text.
        if (style.clickEvent() != null) out.append(" [").append(style.clickEvent().value()).append("]");
        siblings.forEach(out::append);
        return out.toString();
    }
}
