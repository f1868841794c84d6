// Stand-in for Mojang's brigadier (not served by any registry): the command tree, its builders and
// contexts, written from how the mod and the host call them. A line is split into words and walked
// through the tree; the last node's command runs with the parsed arguments.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {

    public interface ArgumentType<T> {
        T parse(String word) throws SyntaxException;
    }

    public interface Command<S> {
        int run(CommandContext<S> context) throws SyntaxException;
    }

    public interface SuggestionProvider<S> {
        CompletableFuture<List<String>> getSuggestions(CommandContext<S> context, SuggestionsBuilder builder);
    }

    public static class SyntaxException extends Exception {
        public SyntaxException(String message) {
            super(message);
        }
    }

    public record CommandContext<S>(S getSource, Map<String, Object> arguments) {

        public <V> V getArgument(String name, Class<V> type) {
            return type.cast(arguments.get(name));
        }
    }

    /**
     * Holds no input text, unlike brigadier's SuggestionsBuilder, which exposes the remaining
     * input, so complete adds a provider's suggestions unfiltered by the partial word.
     */
    public static class SuggestionsBuilder {
        private final List<String> suggestions = new ArrayList<>();

        public SuggestionsBuilder suggest(String text) {
            suggestions.add(text);
            return this;
        }

        public CompletableFuture<List<String>> buildFuture() {
            return CompletableFuture.completedFuture(suggestions);
        }
    }

    /** A builder that is also the tree's node: a literal when it has no argument type. */
    public static class Node<S> {
        private final String name;
        private final ArgumentType<?> type;
        private final List<Node<S>> children = new ArrayList<>();
        private Command<S> command;
        private SuggestionProvider<S> suggestions;

        public Node(String name, ArgumentType<?> type) {
            this.name = name;
            this.type = type;
        }

        public Node<S> then(Node<S> child) {
            children.add(child);
            return this;
        }

        public Node<S> executes(Command<S> command) {
            this.command = command;
            return this;
        }

        public Node<S> suggests(SuggestionProvider<S> suggestions) {
            this.suggestions = suggestions;
            return this;
        }

        private Node<S> child(String word, Map<String, Object> arguments) throws SyntaxException {
            for (Node<S> child : children) {
                if (child.type == null && child.name.equals(word)) return child;
            }
            // Only the first argument child is tried, and its parse error ends the walk, where
            // brigadier tries every argument child.
            for (Node<S> child : children) {
                if (child.type != null) {
                    arguments.put(child.name, child.type.parse(word));
                    return child;
                }
            }
            throw new SyntaxException("Unknown or incomplete command, at: " + word);
        }
    }

    private final Node<S> root = new Node<>("", null);

    public void register(Node<S> command) {
        root.then(command);
    }

    public int execute(String line, S source) throws SyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Node<S> node = root;
        for (String word : line.trim().split(" +")) {
            node = node.child(word, arguments);
        }
        if (node.command == null) throw new SyntaxException("Unknown or incomplete command: " + line);
        return node.command.run(new CommandContext<>(source, arguments));
    }

    /** The completions for the last, partial word of the line. */
    public List<String> complete(String line, S source) throws SyntaxException {
        String[] words = line.split(" ", -1);
        Map<String, Object> arguments = new HashMap<>();
        Node<S> node = root;
        for (int i = 0; i < words.length - 1; i++) {
            node = node.child(words[i], arguments);
        }
        String partial = words[words.length - 1];
        List<String> result = new ArrayList<>();
        for (Node<S> child : node.children) {
            if (child.type == null && child.name.startsWith(partial)) result.add(child.name);
            if (child.suggestions != null) {
                result.addAll(child.suggestions.getSuggestions(
                        new CommandContext<>(source, arguments), new SuggestionsBuilder()).join());
            }
        }
        return result;
    }
}
