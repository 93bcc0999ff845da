// Stand-in for Minecraft's ItemEntity: an item lying in the world, not living.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    public ItemEntity(Level level) {
        super("item", 0.25f, 0.25f, level);
    }
}
