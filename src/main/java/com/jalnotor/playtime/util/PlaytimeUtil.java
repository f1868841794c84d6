/*
 * Converts a player's play-time statistic, kept in ticks at 20 per second, into whole hours,
 * leftover minutes and a label like 1h 3m.
 */
package com.jalnotor.playtime.util;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;

public class PlaytimeUtil {
    public static int getPlaytimeHours(ServerPlayer player) {
        int ticks = player.getStats().getValue(Stats.CUSTOM.get(Stats.PLAY_TIME));
        return (ticks / 20 / 3600);
    }

    public static int getPlaytimeMinutes(ServerPlayer player) {
        int ticks = player.getStats().getValue(Stats.CUSTOM.get(Stats.PLAY_TIME));
        // Example: 75,600 ticks is 63 whole minutes, so this gives 3.
        return (ticks / 20 / 60) % 60;
    }

    public static String getPlaytimeString(ServerPlayer player) {
        return getPlaytimeHours(player) + "h " + getPlaytimeMinutes(player) + "m";
    }
}
