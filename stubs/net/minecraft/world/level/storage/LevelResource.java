// Stand-in for Minecraft's LevelResource (the game is not served by any registry): a folder in the world.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource PLAYER_STATS_DIR = new LevelResource("stats");
}
