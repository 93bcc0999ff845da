// Stand-in for Minecraft's Scoreboard. No scores are kept here, so a removed entity has none to clear.
package net.minecraft.world.scores;

import net.minecraft.world.entity.Entity;

public class Scoreboard {
    public void m_83420_(Entity entity) {
    }
}
