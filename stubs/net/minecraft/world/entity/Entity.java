// Stand-in for Minecraft's Entity (the game is not served by any registry).
package net.minecraft.world.entity;

public class Entity {
}
