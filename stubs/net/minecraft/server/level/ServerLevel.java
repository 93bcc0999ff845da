// Stand-in for Minecraft's ServerLevel: the server's world, keeping its players, the entities it ticks
// and, through the entity manager, every entity. Chunks and sections are not modelled.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTickList;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;
import net.minecraft.world.scores.Scoreboard;

import java.util.ArrayList;
import java.util.List;

public class ServerLevel extends Level {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final PersistentEntitySectionManager entityManager = new PersistentEntitySectionManager();
    private final Scoreboard scoreboard = new Scoreboard();
    private final EntityTickList entityTickList = new EntityTickList();

    /** Adds the entity; its level callback takes it out again when it is removed. */
    public void addFreshEntity(Entity entity) {
        // A removed entity is added here; the game's addFreshEntity refuses it.
        if (entity instanceof ServerPlayer player) {
            players.add(player);
        }
        entityManager.addNewEntity(entity);
        entityTickList.add(entity);
        entity.setLevelCallback(reason -> {
            players.remove(entity);
            entityManager.removeEntity(entity);
            entityTickList.remove(entity);
        });
        entity.onAddedToWorld();
    }

    @Override
    public List<Entity> getAllEntities() {
        return entityManager.getAllEntities();
    }

    public List<ServerPlayer> m_6907_() {
        return players;
    }

    public Scoreboard m_6188_() {
        return scoreboard;
    }
}
