// Stand-in for Minecraft's Commands (the game is not served by any registry): starts literal and argument nodes.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher.ArgumentType;
import com.mojang.brigadier.CommandDispatcher.Node;

public class Commands {

    public static Node<CommandSourceStack> literal(String name) {
        return new Node<>(name, null);
    }

    public static <T> Node<CommandSourceStack> argument(String name, ArgumentType<T> type) {
        return new Node<>(name, type);
    }
}
