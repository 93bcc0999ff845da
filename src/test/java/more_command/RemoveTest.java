/*
 * Exercises Remove with a named reason, Discard, and betterRemove. The assertions show
 * betterRemove taking an entity out of the entity manager's lookups, the tick list, the player's
 * view, its AI and its boss bar. Private state is read by reflection through field.
 */
package more_command;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RemoveTest {
    private final TestServer server = new TestServer();

    /** Reads a private field that the type of owner declares. */
    private static Object field(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the given class and not its superclasses, so callers must
        // pass the declaring class, such as Entity.class for a zombie's fields. setAccessible then
        // lets the private value be read.
        var field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    void removeTakesTheTargetsOutWithTheReasonGiven() throws Exception {
        Zombie first = server.spawn(new Zombie(server.level), 1, 64, 5);
        server.spawn(new Zombie(server.level), 2, 64, 5);
        ItemEntity item = server.spawn(new ItemEntity(server.level), 3, 64, 5);

        // The reason is accepted in lower case and echoed as typed. The count 2 covers just the
        // zombies; the item is untouched.
        assertEquals(2, server.run("command_Remove @e[type=zombie] killed"));
        assertEquals("Removed 2 entities (reason: killed)", server.lastMessage());
        assertTrue(first.m_213877_());
        // Only what remains in the level is listed, in spawn order, which shows both zombies are
        // gone.
        assertEquals(List.of(server.player, item), server.level.getAllEntities());
        // The selector sees only entities still in the level, so a second run finds none.
        assertEquals(0, server.run("command_Remove @e[type=zombie] killed"));
        assertEquals("§cNo targets found", server.lastMessage());

        // EXPLODED is not among the offered reasons, so the command refuses it and the item stays
        // alive.
        assertEquals(0, server.run("command_Remove @e[type=item] EXPLODED"));
        assertTrue(server.lastMessage().startsWith("§cInvalid reason"));
        assertTrue(item.m_6084_());

        // The trailing space makes every token complete, so these are the suggestions of the
        // reason argument that follows the selector.
        assertEquals(List.of("KILLED", "DISCARDED", "UNLOADED_TO_CHUNK", "UNLOADED_WITH_PLAYER"), server.dispatcher
                .getCompletionSuggestions("command_Remove @e ", server.source(server.player, 4)).join().getList());
    }

    @Test
    void discardTakesTheTargetsOut() throws Exception {
        ItemEntity item = server.spawn(new ItemEntity(server.level), 3, 64, 5);
        assertEquals(1, server.run("command_Discard @e[type=item]"));
        assertEquals("Discarded 1 entities", server.lastMessage());
        // Discard leaves DISCARDED as the removal reason held in Entity's private field.
        assertEquals(Entity.RemovalReason.DISCARDED, field(Entity.class, item, "f_146795_"));
        assertEquals(0, server.run("command_Discard @e[type=item]"));
        assertEquals("§cNo targets found", server.lastMessage());
    }

    @Test
    void betterRemoveTakesTheEntityOutOfEveryPartOfTheLevel() throws Exception {
        Zombie zombie = server.spawn(new Zombie(server.level), 1, 64, 5);
        // Goals, a target and a leave-event listener are set up first, so the force-removal can be
        // seen clearing each of them.
        zombie.f_21345_.addGoal(new Goal());
        zombie.f_21346_.addGoal(new Goal());
        zombie.m_6710_(server.player);
        List<Entity> left = new ArrayList<>();
        MinecraftForge.EVENT_BUS.register(new Object() {
            @SubscribeEvent
            public void onLeave(EntityLeaveLevelEvent event) {
                left.add(event.getEntity());
            }
        });

        assertEquals(1, server.run("command_betterRemove @e[type=zombie]"));
        assertEquals("Force-removed 1 entities", server.lastMessage());
        assertTrue(zombie.m_213877_());
        // No reason is given, yet the forced removal records KILLED.
        assertEquals(Entity.RemovalReason.KILLED, field(Entity.class, zombie, "f_146795_"));
        assertSame(EntityInLevelCallback.f_156799_, field(Entity.class, zombie, "f_146801_"));
        // The zombie's UUID must be gone from the manager's known UUIDs and from both
        // visible-entity maps, and its id must be gone from the tick list.
        Object manager = field(ServerLevel.class, server.level, "entityManager");
        Object lookup = field(manager.getClass(), manager, "visibleEntityStorage");
        assertFalse(((Set<?>) field(manager.getClass(), manager, "knownUuids")).contains(zombie.m_20148_()));
        assertFalse(((Int2ObjectMap<?>) field(lookup.getClass(), lookup, "byId")).containsKey(zombie.m_19879_()));
        assertFalse(((Map<?, ?>) field(lookup.getClass(), lookup, "byUuid")).containsKey(zombie.m_20148_()));
        Object tickList = field(ServerLevel.class, server.level, "entityTickList");
        assertFalse(((Int2ObjectMap<?>) field(tickList.getClass(), tickList, "f_156903_")).containsKey(zombie.m_19879_()));
        // The first packet sent to the player tells clients to remove exactly this entity id.
        assertArrayEquals(new int[]{zombie.m_19879_()},
                ((ClientboundRemoveEntitiesPacket) server.player.f_8906_.getSentPackets().get(0)).getEntityIds());
        assertEquals(-1024.0, zombie.m_20182_().f_82480_);
        assertTrue(zombie.f_21345_.getAvailableGoals().isEmpty());
        assertTrue(zombie.f_21346_.getAvailableGoals().isEmpty());
        assertNull(zombie.getTarget());
        // The leave event fires once, and only for the zombie.
        assertEquals(List.of(zombie), left);

        WitherBoss wither = server.spawn(new WitherBoss(server.level), 0.5, 64, 6.5);
        // The player is added to the wither's boss bar so the removal can be seen hiding that bar
        // and emptying its players.
        wither.getBossEvent().addPlayer(server.player);
        assertEquals(1, server.run("command_betterRemove @e[type=wither]"));
        assertFalse(wither.getBossEvent().isVisible());
        assertTrue(wither.getBossEvent().getPlayers().isEmpty());
        // The wither has left the level, so even Discard finds nothing to select.
        assertEquals(0, server.run("command_Discard @e[type=wither]"));
    }

    @Test
    void betterRemoveTakesAPlayerOutOfThePlayers() throws Exception {
        ServerPlayer other = server.spawn(new ServerPlayer(server.level, "Alex"), 2, 64, 2);
        // Alex is selected by name; afterwards only Dev remains among the level's players.
        assertEquals(1, server.run("command_betterRemove Alex"));
        assertEquals(List.of(server.player), server.level.m_6907_());
        assertTrue(other.m_213877_());
    }

    @Test
    void deadEntitiesAreSkippedAndNotCounted() throws Exception {
        server.spawn(new Zombie(server.level), 1, 64, 5);
        Zombie dead = server.spawn(new Zombie(server.level), 2, 64, 5);
        // Health 0 makes this zombie dead while it stays in the level and can still be selected.
        dead.m_21153_(0);

        // Remove takes only the living zombie and counts 1. The dead one is left behind, so the
        // next two commands select it alone.
        assertEquals(1, server.run("command_Remove @e[type=zombie] KILLED"));
        assertEquals(0, server.run("command_Discard @e[type=zombie]"));
        // The selector did find a target, so this reply differs from No targets found.
        assertEquals("§cNo entities were discarded", server.lastMessage());
        assertEquals(0, server.run("command_betterRemove @e[type=zombie]"));
        assertEquals("§cNo entities were removed", server.lastMessage());
        assertFalse(dead.m_213877_());
    }

    @Test
    void onlyOpsMayRemove() {
        Zombie zombie = server.spawn(new Zombie(server.level), 1, 64, 5);
        for (String command : new String[]{"command_Remove @e KILLED", "command_Discard @e", "command_betterRemove @e"}) {
            // At permission level 1 no command node is usable, so the dispatcher finds no match
            // and throws, and nothing is removed.
            assertThrows(CommandSyntaxException.class,
                    () -> server.dispatcher.execute(command, server.source(server.player, 1)));
        }
        assertTrue(zombie.m_6084_());
    }
}
