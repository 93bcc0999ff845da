// Stand-in for Minecraft's EntityTickList: the entities a level ticks, by id, in the game's runtime
// field names (active, passive, and the map being iterated, if any).
package net.minecraft.world.level.entity;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import net.minecraft.world.entity.Entity;

public class EntityTickList {
    private Int2ObjectMap<Entity> f_156903_ = new Int2ObjectLinkedOpenHashMap<>();
    private Int2ObjectMap<Entity> f_156904_ = new Int2ObjectLinkedOpenHashMap<>();
    private Int2ObjectMap<Entity> f_156905_;

    public void add(Entity entity) {
        // Unlike the game, no copy is taken mid-iteration.
        f_156903_.put(entity.m_19879_(), entity);
    }

    public void remove(Entity entity) {
        f_156903_.remove(entity.m_19879_());
    }
}
