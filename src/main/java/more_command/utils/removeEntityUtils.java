/*
 * Forcibly detaches an entity from its level by clearing its own state and then removing its
 * entries from the level's internal collections through reflection. removeEntity runs the whole
 * sequence in a fixed order: capability invalidation, AI and boss-bar cleanup, a remove packet to
 * players, the Forge leave event, setting the removal reason, swapping the level callback, purging
 * the id and UUID from the server level's maps and lists, and finally moving the entity far below
 * the world. Most reflective helpers locate fields by declared type name or by a fixed field name.
 * A missing field usually just skips that helper's work. Server-side steps run only when the
 * entity's level is a ServerLevel whose f_46443_ is false.
 */
package more_command.utils;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.gameevent.DynamicGameEventListener;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

/**
 * Stateless holder of static helpers; nothing is stored between calls, so concurrent calls share
 * no state here.
 */
public class removeEntityUtils {
    /**
     * A null entity returns at once. Only callbackRemove receives the caller's reason; setRemoved
     * is always given KILLED whatever reason is passed.
     */
    public static void removeEntity(Entity entity, Entity.RemovalReason reason) {
        if (entity == null) return;

        // The id is read once, before any state changes, so the packet below uses the value the
        // entity had on entry.
        int entityId = entity.m_19879_();

        // One outer try covers every step, so an exception thrown by any step silently skips all
        // the steps after it.
        try {
            entity.invalidateCaps();

            try {
                // The field is looked up by this exact name on Entity; if it is absent, the inner
                // catch swallows the error and the sequence continues.
                Field isAddedToWorld = Entity.class.getDeclaredField("isAddedToWorld");
                isAddedToWorld.setAccessible(true);
                isAddedToWorld.set(entity, false);
            } catch (Exception ignored) {}

            cleanupAI(entity);
            cleanupBossBar(entity);

            // One packet carrying the single id is built and reused for each player returned by
            // m_6907_ on this server level.
            if (!entity.m_9236_().f_46443_ && entity.m_9236_() instanceof ServerLevel serverLevel) {
                ClientboundRemoveEntitiesPacket removePacket = new ClientboundRemoveEntitiesPacket(new int[]{entityId});
                for (net.minecraft.server.level.ServerPlayer player : serverLevel.m_6907_()) {
                    player.f_8906_.m_9829_(removePacket);
                }
            }

            // These four calls run in this order, and only under the same server-side check as the
            // packet step; the Forge event is posted before m_83420_ is called on m_6188_().
            if (!entity.m_9236_().f_46443_ && entity.m_9236_() instanceof ServerLevel level) {
                entity.m_213651_(DynamicGameEventListener::m_223634_);
                entity.onRemovedFromWorld();
                MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, entity.m_9236_()));
                level.m_6188_().m_83420_(entity);
            }

            setRemoved(entity, Entity.RemovalReason.KILLED);
            callbackRemove(entity, reason);
            removeFromLists(entity);
            teleportToVoid(entity);

        } catch (Exception ignored) {}
    }

    /**
     * Only affects Mob instances; any other entity passes through unchanged. m_262460_ is given a
     * predicate that accepts every goal, so it is applied to all goals in both f_21345_ and
     * f_21346_, each of which is checked for null first.
     */
    private static void cleanupAI(Entity entity) {
        if (entity instanceof Mob mob) {
            if (mob.f_21345_ != null) {
                mob.f_21345_.m_262460_(goal -> true);
            }
            if (mob.f_21346_ != null) {
                mob.f_21346_.m_262460_(goal -> true);
            }
            mob.m_6710_(null);
            if (mob.m_21573_() != null) {
                mob.m_21573_().m_26573_();
            }
        }
    }

    /**
     * Walks from the runtime class up through each superclass, because getDeclaredFields returns
     * only fields declared on that one class. Every instance field whose current value is a
     * ServerBossEvent gets m_7706_ and then m_8321_(false); static fields are skipped.
     */
    public static void cleanupBossBar(Entity entity) {
        if (entity == null) return;

        Class<?> clazz = entity.getClass();
        while (clazz != null) {
            for (Field field : clazz.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;

                field.setAccessible(true);
                try {
                    Object fieldValue = field.get(entity);
                    if (fieldValue instanceof ServerBossEvent serverBossEvent) {
                        serverBossEvent.m_7706_();
                        serverBossEvent.m_8321_(false);
                    }
                } catch (IllegalAccessException ignored) {}
            }
            clazz = clazz.getSuperclass();
        }
    }

    /**
     * Writes the reason straight into the field named f_146795_ rather than going through a
     * method; if that field is missing, the error is ignored and m_8127_ and passenger handling
     * still run.
     */
    private static void setRemoved(Entity entity, Entity.RemovalReason reason) {
        try {
            Field removalReasonField = Entity.class.getDeclaredField("f_146795_");
            removalReasonField.setAccessible(true);
            removalReasonField.set(entity, reason);
        } catch (Exception ignored) {}

        entity.m_8127_();
        removeAllPassengers(entity);
    }

    private static void removeAllPassengers(Entity entity) {
        List<Entity> passengers = entity.m_20197_();
        // Walking from the last index down keeps the indices still to be visited valid if a call
        // removes the current passenger from this list.
        for (int i = passengers.size() - 1; i >= 0; --i) {
            Entity passenger = passengers.get(i);
            if (passenger != null) {
                passenger.m_8127_();
            }
        }
    }

    /**
     * Replaces the entity's f_146801_ with the shared EntityInLevelCallback.f_156799_ value, so
     * the entity no longer holds the level's own callback object. The reason parameter is not read
     * here.
     */
    private static void callbackRemove(Entity entity, Entity.RemovalReason reason) {
        if (!entity.m_9236_().f_46443_ && entity.m_9236_() instanceof ServerLevel) {
            try {
                Field levelCallback = Entity.class.getDeclaredField("f_146801_");
                levelCallback.setAccessible(true);
                levelCallback.set(entity, net.minecraft.world.level.entity.EntityInLevelCallback.f_156799_);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Id and UUID are read once and shared by all six helpers, which run in this order. Their
     * boolean results are ignored, so one helper failing does not stop the next.
     */
    private static void removeFromLists(Entity entity) {
        if (entity == null) return;

        int entityId = entity.m_19879_();
        UUID entityUUID = entity.m_20148_();

        if (!entity.m_9236_().f_46443_ && entity.m_9236_() instanceof ServerLevel serverLevel) {
            removeFromChunkMap(serverLevel, entityId);
            removeFromServerLevelLists(serverLevel, entity);
            removeFromEntityLookup(serverLevel, entityId, entityUUID);
            removeFromKnownUuids(serverLevel, entityUUID);
            removeFromEntityTickList(serverLevel, entityId);
            removeFromClassInstanceMultiMap(serverLevel, entity);
        }
    }

    /**
     * Follows the chain ServerLevel, then its ServerChunkCache field, then that object's ChunkMap
     * field. Returns false as soon as a link is missing or null, and true if at least one map held
     * the id.
     */
    private static boolean removeFromChunkMap(ServerLevel serverLevel, int entityId) {
        try {
            Field chunkSourceField = findFieldByType(ServerLevel.class,
                    "net.minecraft.server.level.ServerChunkCache");
            if (chunkSourceField == null) return false;

            chunkSourceField.setAccessible(true);
            Object chunkSource = chunkSourceField.get(serverLevel);
            if (chunkSource == null) return false;

            Field chunkMapField = findFieldByType(chunkSource.getClass(),
                    "net.minecraft.server.level.ChunkMap");
            if (chunkMapField == null) return false;

            chunkMapField.setAccessible(true);
            Object chunkMap = chunkMapField.get(chunkSource);
            if (chunkMap == null) return false;

            boolean success = false;

            for (Field field : chunkMap.getClass().getDeclaredFields()) {
                // Every non-static Int2ObjectMap field on the ChunkMap is treated as keyed by
                // entity id, and the id is removed from each one that contains it, not just the
                // first.
                if (Int2ObjectMap.class.isAssignableFrom(field.getType()) &&
                        !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    @SuppressWarnings("unchecked")
                    Int2ObjectMap<?> map = (Int2ObjectMap<?>) field.get(chunkMap);
                    if (map != null && map.containsKey(entityId)) {
                        map.remove(entityId);
                        success = true;
                    }
                }
            }

            return success;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Players and mobs are handled separately. For a player, the first List field whose first
     * element is a ServerPlayer is chosen; empty lists are skipped because their element type
     * cannot be checked. For a Mob, the first Set field whose name contains either fixed name is
     * used.
     */
    private static boolean removeFromServerLevelLists(ServerLevel serverLevel, Entity entity) {
        boolean success = false;
        try {
            if (entity instanceof net.minecraft.server.level.ServerPlayer) {
                for (Field field : ServerLevel.class.getDeclaredFields()) {
                    if (List.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        Object value = field.get(serverLevel);
                        if (value instanceof List<?> list &&
                                !list.isEmpty() && list.get(0) instanceof net.minecraft.server.level.ServerPlayer) {
                            @SuppressWarnings("unchecked")
                            List<net.minecraft.server.level.ServerPlayer> players = (List<net.minecraft.server.level.ServerPlayer>) list;
                            success = players.remove(entity);
                            break;
                        }
                    }
                }
            }

            if (entity instanceof Mob) {
                for (Field field : ServerLevel.class.getDeclaredFields()) {
                    if (Set.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        Object value = field.get(serverLevel);
                        if (value instanceof Set) {
                            String fieldName = field.getName();
                            // A Set type alone cannot tell which set holds mobs, so the field name
                            // is also checked; the break stops after the first matching set.
                            if (fieldName.contains("f_143246_") || fieldName.contains("f_25015_")) {
                                @SuppressWarnings("unchecked")
                                Set<Mob> set = (Set<Mob>) value;
                                success |= set.remove(entity);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // An exception here returns false even if the player list or mob set removal had
            // already succeeded.
            return false;
        }
        return success;
    }

    /**
     * From the PersistentEntitySectionManager, reaches its EntityLookup, then removes the id from
     * the first Int2ObjectMap field and the UUID from the first field declared exactly as
     * java.util.Map. Returns true if either removal found an entry.
     */
    private static boolean removeFromEntityLookup(ServerLevel serverLevel, int entityId, UUID entityUUID) {
        boolean success = false;

        try {
            Field entityManagerField = findFieldByType(ServerLevel.class,
                    "net.minecraft.world.level.entity.PersistentEntitySectionManager");
            if (entityManagerField == null) return false;

            entityManagerField.setAccessible(true);
            Object entityManager = entityManagerField.get(serverLevel);
            if (entityManager == null) return false;

            Field visibleStorageField = findFieldByType(entityManager.getClass(),
                    "net.minecraft.world.level.entity.EntityLookup");
            if (visibleStorageField != null) {
                visibleStorageField.setAccessible(true);
                Object entityLookup = visibleStorageField.get(entityManager);

                if (entityLookup != null) {
                    Field byIdField = findFieldByType(entityLookup.getClass(),
                            "it.unimi.dsi.fastutil.ints.Int2ObjectMap");
                    if (byIdField != null) {
                        byIdField.setAccessible(true);
                        Int2ObjectMap<?> byId = (Int2ObjectMap<?>) byIdField.get(entityLookup);
                        if (byId != null && byId.remove(entityId) != null) {
                            success = true;
                        }
                    }

                    Field byUuidField = findFieldByType(entityLookup.getClass(), "java.util.Map");
                    if (byUuidField != null) {
                        byUuidField.setAccessible(true);
                        Map<?, ?> byUuid = (Map<?, ?>) byUuidField.get(entityLookup);
                        if (byUuid != null && byUuid.remove(entityUUID) != null) {
                            success = true;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            return false;
        }

        return success;
    }

    /**
     * Uses the first field on the manager declared exactly as java.util.Set as the set of known
     * UUIDs. Returns true only when the UUID was present and removed.
     */
    private static boolean removeFromKnownUuids(ServerLevel serverLevel, UUID entityUUID) {
        try {
            Field entityManagerField = findFieldByType(ServerLevel.class,
                    "net.minecraft.world.level.entity.PersistentEntitySectionManager");
            if (entityManagerField == null) return false;

            entityManagerField.setAccessible(true);
            Object entityManager = entityManagerField.get(serverLevel);
            if (entityManager == null) return false;

            Field knownUuidsField = findFieldByType(entityManager.getClass(), "java.util.Set");
            if (knownUuidsField == null) return false;

            knownUuidsField.setAccessible(true);
            Set<?> knownUuids = (Set<?>) knownUuidsField.get(entityManager);

            if (knownUuids != null && knownUuids.remove(entityUUID)) {
                return true;
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Fields f_156903_ and f_156904_ are required and f_156905_ is optional; if either required
     * field or its value is missing, nothing is removed and false is returned.
     */
    private static boolean removeFromEntityTickList(ServerLevel serverLevel, int entityId) {
        try {
            Field entityTickListField = findFieldByType(ServerLevel.class,
                    "net.minecraft.world.level.entity.EntityTickList");
            if (entityTickListField == null) return false;

            entityTickListField.setAccessible(true);
            Object entityTickList = entityTickListField.get(serverLevel);
            if (entityTickList == null) return false;

            Field activeField = null;
            Field passiveField = null;
            Field iteratedField = null;

            for (Field field : entityTickList.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                if ("f_156903_".equals(field.getName())) {
                    activeField = field;
                } else if ("f_156904_".equals(field.getName())) {
                    passiveField = field;
                } else if ("f_156905_".equals(field.getName())) {
                    iteratedField = field;
                }
            }

            if (activeField == null || passiveField == null) return false;

            @SuppressWarnings("unchecked")
            Int2ObjectMap<Entity> active = (Int2ObjectMap<Entity>) activeField.get(entityTickList);
            @SuppressWarnings("unchecked")
            Int2ObjectMap<Entity> passive = (Int2ObjectMap<Entity>) passiveField.get(entityTickList);
            @SuppressWarnings("unchecked")
            Int2ObjectMap<Entity> iterated = iteratedField != null ?
                    (Int2ObjectMap<Entity>) iteratedField.get(entityTickList) : null;

            if (active == null || passive == null) return false;

            // While the active map is being iterated, copy it into passive and swap the two
            if (iterated == active) {
                // Removing from a map while it is being iterated would disturb that iteration.
                // Instead the contents are copied into passive, the two field references are
                // swapped, and the removal hits the copy. For example, if active {5:A, 9:B} is
                // being iterated and id 9 is removed, the new active becomes {5:A} while the
                // iteration still walks the old map holding both entries.
                passive.clear();
                for (Int2ObjectMap.Entry<Entity> entry : active.int2ObjectEntrySet()) {
                    passive.put(entry.getIntKey(), entry.getValue());
                }
                activeField.set(entityTickList, passive);
                passiveField.set(entityTickList, active);
                Int2ObjectMap<Entity> temp = active;
                active = passive;
                passive = temp;
            }

            // True only if the id was in the map now held in the active field; the passive map is
            // never removed from.
            return active.remove(entityId) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The entity's section is not known, so every section in the Long2ObjectMap is scanned, and
     * the cost grows with the number of sections. In each section's ClassInstanceMultiMap, the
     * entity is removed from every list whose class key it is an instance of. For a Mob, lists
     * keyed by Entity.class and Mob.class both qualify, but a list keyed by an unrelated class
     * does not.
     */
    private static boolean removeFromClassInstanceMultiMap(ServerLevel serverLevel, Entity entity) {
        boolean success = false;

        try {
            Field entityManagerField = findFieldByType(ServerLevel.class,
                    "net.minecraft.world.level.entity.PersistentEntitySectionManager");
            if (entityManagerField == null) return false;

            entityManagerField.setAccessible(true);
            Object entityManager = entityManagerField.get(serverLevel);
            if (entityManager == null) return false;

            Field sectionStorageField = findFieldByType(entityManager.getClass(),
                    "net.minecraft.world.level.entity.EntitySectionStorage");
            if (sectionStorageField == null) return false;

            sectionStorageField.setAccessible(true);
            Object sectionStorage = sectionStorageField.get(entityManager);
            if (sectionStorage == null) return false;

            Field sectionsField = findFieldByType(sectionStorage.getClass(),
                    "it.unimi.dsi.fastutil.longs.Long2ObjectMap");
            if (sectionsField == null) return false;

            sectionsField.setAccessible(true);
            Long2ObjectMap<?> sections = (Long2ObjectMap<?>) sectionsField.get(sectionStorage);
            if (sections == null) return false;

            for (Object section : sections.values()) {
                if (section == null) continue;

                Field storageField = findFieldByType(section.getClass(),
                        "net.minecraft.util.ClassInstanceMultiMap");
                if (storageField == null) continue;

                storageField.setAccessible(true);
                Object classInstanceMultiMap = storageField.get(section);
                if (classInstanceMultiMap == null) continue;

                Field byClassField = findFieldByType(classInstanceMultiMap.getClass(), "java.util.Map");
                if (byClassField == null) continue;

                byClassField.setAccessible(true);
                Map<?, ?> byClass = (Map<?, ?>) byClassField.get(classInstanceMultiMap);
                if (byClass == null) continue;

                for (Map.Entry<?, ?> entry : byClass.entrySet()) {
                    Object key = entry.getKey();
                    Object value = entry.getValue();

                    // Entries that are not a Class key paired with a List value are skipped rather
                    // than cast.
                    if (!(key instanceof Class) || !(value instanceof List)) continue;

                    Class<?> clazz = (Class<?>) key;
                    @SuppressWarnings("unchecked")
                    List<Object> list = (List<Object>) value;

                    // List.remove matches with equals and drops only the first occurrence in each
                    // list.
                    if (clazz.isInstance(entity) && list.remove(entity)) {
                        success = true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }

        return success;
    }

    private static void teleportToVoid(Entity entity) {
        if (entity == null) return;

        try {
            // Seeding Random from the id and UUID hash gives the same entity the same coordinates
            // on every call; int overflow in this sum only changes the seed.
            int entityHash = entity.m_19879_() * 31 + entity.m_20148_().hashCode();
            Random rand = new Random(entityHash);

            // nextInt(2000) yields 0 to 1999, so after subtracting 1000 and multiplying by 1024, X
            // and Z range from -1,024,000 to 1,022,976 in steps of 1024. The product is computed
            // as an int before widening, and it stays far inside the int range.
            double voidX = 1024 * (rand.nextInt(2000) - 1000);
            double voidY = -1024.0;
            double voidZ = 1024 * (rand.nextInt(2000) - 1000);

            entity.m_20343_(voidX, voidY, voidZ);
            // The fields f_19790_, f_19791_ and f_19792_ are set to the same coordinates passed to
            // m_20343_, and f_19860_ and f_19859_ are copied from m_146909_ and m_146908_.
            entity.f_19790_ = voidX;
            entity.f_19791_ = voidY;
            entity.f_19792_ = voidZ;
            entity.f_19860_ = entity.m_146909_();
            entity.f_19859_ = entity.m_146908_();
        } catch (Exception ignored) {}
    }

    /**
     * Returns the first non-static field declared directly on clazz, ignoring superclasses, whose
     * declared type name equals typeName exactly; subtypes and supertypes do not match. Returns
     * null if none matches. The JDK does not specify the order of getDeclaredFields, so when
     * several fields share a type, which one is returned is not guaranteed.
     */
    private static Field findFieldByType(Class<?> clazz, String typeName) {
        try {
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                if (Modifier.isStatic(field.getModifiers())) continue;

                String fieldTypeName = field.getType().getName();

                if (fieldTypeName.equals(typeName)) {
                    return field;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
