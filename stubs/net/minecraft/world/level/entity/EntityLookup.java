// Stand-in for Minecraft's EntityLookup: entities by id and by UUID.
package net.minecraft.world.level.entity;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import net.minecraft.world.entity.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EntityLookup {
    private final Int2ObjectMap<Entity> byId = new Int2ObjectLinkedOpenHashMap<>();
    private final Map<UUID, Entity> byUuid = new HashMap<>();

    public void add(Entity entity) {
        byId.put(entity.m_19879_(), entity);
        byUuid.put(entity.m_20148_(), entity);
    }

    public void remove(Entity entity) {
        byId.remove(entity.m_19879_());
        byUuid.remove(entity.m_20148_());
    }

    /** A copy, so the entities can be removed while the caller walks it. */
    public List<Entity> getAll() {
        return new ArrayList<>(byId.values());
    }
}
