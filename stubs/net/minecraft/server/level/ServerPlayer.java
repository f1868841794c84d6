// Stand-in for Minecraft's ServerPlayer (the game is not served by any registry): a player online.
// The messages it gets are printed, after its name.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.Entity;

public class ServerPlayer extends Entity {
    private final String name;
    private final UUID uuid;
    private final Stats.Counter stats = new Stats.Counter();

    public ServerPlayer(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public Stats.Counter getStats() {
        return stats;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public UUID getUUID() {
        return uuid;
    }

    public void sendSystemMessage(Component message) {
        System.out.println("[" + name + "] " + message);
    }
}
