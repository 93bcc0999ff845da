// Stand-in for Minecraft's Level: a world and its entities.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

import java.util.List;

public abstract class Level {
    /** Whether this is a client's copy of the world; a server level is not. */
    public boolean f_46443_;

    public abstract List<Entity> getAllEntities();
}
