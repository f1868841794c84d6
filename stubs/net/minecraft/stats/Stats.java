// Stand-in for Minecraft's Stats (the game is not served by any registry): stat types, stats and a
// player's counter, which holds the values the host gives it.
package net.minecraft.stats;

import java.util.HashMap;

public class Stats {
    public static final String PLAY_TIME = "minecraft:play_time";
    public static final StatType<String> CUSTOM = new StatType<>("minecraft:custom");

    public record StatType<T>(String id) {
        public Stat<T> get(T value) {
            return new Stat<>(this, value);
        }
    }

    public record Stat<T>(StatType<T> type, T value) {
    }

    public static class Counter extends HashMap<Stat<?>, Integer> {
        public int getValue(Stat<?> stat) {
            return getOrDefault(stat, 0);
        }
    }
}
