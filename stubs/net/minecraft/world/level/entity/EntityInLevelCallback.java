// Stand-in for Minecraft's EntityInLevelCallback: how an entity tells its level it was removed.
package net.minecraft.world.level.entity;

import net.minecraft.world.entity.Entity;

public interface EntityInLevelCallback {
    /** The callback of an entity that is in no level. */
    EntityInLevelCallback f_156799_ = reason -> {};

    void onRemove(Entity.RemovalReason reason);
}
