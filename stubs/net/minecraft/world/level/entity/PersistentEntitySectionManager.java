// Stand-in for Minecraft's PersistentEntitySectionManager: the UUIDs a level knows and the lookup of
// its entities. Sections and their storage are not modelled.
package net.minecraft.world.level.entity;

import net.minecraft.world.entity.Entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PersistentEntitySectionManager {
    private final Set<UUID> knownUuids = new HashSet<>();
    private final EntityLookup visibleEntityStorage = new EntityLookup();

    public void addNewEntity(Entity entity) {
        // A known UUID is added again here; the game refuses the entity.
        knownUuids.add(entity.m_20148_());
        visibleEntityStorage.add(entity);
    }

    public void removeEntity(Entity entity) {
        knownUuids.remove(entity.m_20148_());
        visibleEntityStorage.remove(entity);
    }

    public List<Entity> getAllEntities() {
        return visibleEntityStorage.getAll();
    }
}
