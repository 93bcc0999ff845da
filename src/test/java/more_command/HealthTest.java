/*
 * Checks the two health commands and the setHealthUtils helpers on a zombie spawned for each test
 * at 0.5, 64, 3.5, whose maximum health the assertions show to be 20. setHealth clamps to that
 * maximum and betterSetHealth goes past it. Both count only living targets.
 */
package more_command;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import more_command.utils.setHealthUtils;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HealthTest {
    private final TestServer server = new TestServer();
    private final Zombie zombie = server.spawn(new Zombie(server.level), 0.5, 64, 3.5);

    @Test
    void setHealthClampsToMaxHealthAndSkipsWhatIsNotLiving() throws Exception {
        server.spawn(new ItemEntity(server.level), 1, 64, 1);
        assertEquals(1, server.run("command_setHealth @e[type=zombie] 50"));
        assertEquals("Set the health of 1 entities to 50.0", server.lastMessage());
        // 50 was asked for but 20 is kept, although the reply still names the requested 50.0.
        assertEquals(20, zombie.m_21223_());

        assertEquals(0, server.run("command_setHealth @e[type=item] 5"));
        assertEquals("§cNo living entities among the targets", server.lastMessage());
        // A negative value fails float parsing before the command runs, so the dispatcher throws
        // rather than returning 0.
        assertThrows(CommandSyntaxException.class, () -> server.run("command_setHealth @e[type=zombie] -1"));
    }

    @Test
    void betterSetHealthForcesAValueAboveMaxHealth() throws Exception {
        assertEquals(1, server.run("command_betterSetHealth @e[type=zombie] 50"));
        assertEquals("Forced the health of 1 entities to 50.0", server.lastMessage());
        assertEquals(50, zombie.m_21223_());
        // The forced write also leaves the data store reached through m_20088_ marked dirty.
        assertTrue(zombie.m_20088_().isDirty());
    }

    @Test
    void safeSetHealthClampsBeforeForcing() {
        setHealthUtils.safeSetHealth(zombie, 100);
        assertEquals(20, zombie.m_21223_());
        // A value below zero clamps to 0, just as one above the maximum clamps to 20.
        setHealthUtils.safeSetHealth(zombie, -5);
        assertEquals(0, zombie.m_21223_());
    }

    @Test
    void theTrueHealthIsTheForcedOneAndForcingOutlivesClearCache() {
        setHealthUtils.forceSetHealth(zombie, 50);
        assertEquals(50, setHealthUtils.getTrueHealthVarHandle(zombie));
        // Calling clearCache between two forced writes must not stop the second write from taking
        // effect.
        setHealthUtils.clearCache();
        setHealthUtils.forceSetHealth(zombie, 80);
        assertEquals(80, zombie.m_21223_());
    }

    @Test
    void theDeepSweepWritesTheFieldsOfTheEntitysClassChain() {
        setHealthUtils.setHealthFieldsVarHandle(zombie, 7);
        assertEquals(7, zombie.f_19859_);
    }
}
