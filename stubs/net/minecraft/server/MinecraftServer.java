// Stand-in for Minecraft's MinecraftServer (the game is not served by any registry): its players and world folder.
package net.minecraft.server;

import java.nio.file.Path;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldFolder;
    private final PlayerList playerList = new PlayerList();

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.id());
    }
}
