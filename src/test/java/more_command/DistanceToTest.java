/*
 * Drives the distance command as the op player of a fresh TestServer, which JUnit builds anew for
 * each test. addTarget marks whatever the player looks at within 20 blocks, either an entity or a
 * block. check then reports the distances and a compass direction from the player's current spot
 * to that mark, and an addTarget that finds nothing keeps the earlier mark.
 */
package more_command;

import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DistanceToTest {
    private final TestServer server = new TestServer();

    @Test
    void marksTheEntityInViewAndMeasuresFromElsewhere() throws Exception {
        server.spawn(new Zombie(server.level), 0.5, 64, 8.5);
        assertEquals(1, server.run("command_distanceTo addTarget"));
        assertEquals("Target set at 0.50, 64.00, 8.50", server.lastMessage());

        // From 3.5, 64, 4.5 to the zombie at 0.5, 64, 8.5 is -3 in x and +4 in z. Both distances
        // are therefore sqrt(9 + 16) = 5, and the mark lies west (-x) and south (+z).
        server.player.m_20343_(3.5, 64, 4.5);
        assertEquals(1, server.run("command_distanceTo check"));
        String report = server.lastMessage();
        assertTrue(report.contains("Target: §fZombie"), report);
        assertTrue(report.contains("Total distance: §f5.00 blocks"), report);
        assertTrue(report.contains("Horizontal distance: §f5.00 blocks"), report);
        assertTrue(report.contains("Vertical distance: §f0.00 blocks"), report);
        assertTrue(report.endsWith("Direction: South-West"), report);
    }

    @Test
    void marksTheBlockBelowAndAMissKeepsTheMark() throws Exception {
        // Pitch 90 looks straight down, so the mark is the block under the player, reported by its
        // centre 0.5, 63.5, 0.5.
        server.player.setRot(0, 90);
        assertEquals(1, server.run("command_distanceTo addTarget"));
        assertEquals("Target set at 0.50, 63.50, 0.50", server.lastMessage());

        server.player.m_20343_(0.5, 70, 0.5);
        server.player.setRot(0, -90);
        // Looking up from y 70 finds nothing in range, so the command returns 0 and leaves the
        // earlier mark in place.
        assertEquals(0, server.run("command_distanceTo addTarget"));
        assertEquals("§cNo entity or block within 20 blocks in view", server.lastMessage());

        assertEquals(1, server.run("command_distanceTo check"));
        assertTrue(server.lastMessage().contains("Target: §fBlock at 0, 63, 0"), server.lastMessage());
        // 70 - 63.5 = 6.5.
        assertTrue(server.lastMessage().contains("Vertical distance: §f6.50 blocks"), server.lastMessage());
    }

    @Test
    void checkNeedsAMarkAndBothNeedAPlayer() throws Exception {
        assertEquals(0, server.run("command_distanceTo check"));
        assertEquals("§cNo target set; use /command_distanceTo addTarget first", server.lastMessage());

        for (String command : new String[]{"command_distanceTo addTarget", "command_distanceTo check"}) {
            // The source has permission 4 but no entity, so the refusal comes from the missing
            // player and not from a permission check.
            assertEquals(0, server.dispatcher.execute(command, server.source(null, 4)));
            assertEquals("§cOnly a player can use this command", server.lastMessage());
        }
    }

    @Test
    void directionNamesTheCompassSector() throws Exception {
        server.player.setRot(0, 90);
        server.run("command_distanceTo addTarget");
        // Player positions around the mark at 0.5, 63.5, 0.5; +Z is south, and east wraps around 0/360.
        record Case(double x, double z, String label) {}
        // From player to mark the offsets are: 10 north; 10 east; 10 east and 1 south, about 6°;
        // and 10 east and 4.5 south, about 24°, which counts as South-East.
        for (Case c : new Case[]{new Case(0.5, 10.5, "North"), new Case(-9.5, 0.5, "East"),
                new Case(-9.5, -0.5, "East"), new Case(-9.5, -4.0, "South-East")}) {
            server.player.m_20343_(c.x(), 64, c.z());
            server.run("command_distanceTo check");
            assertTrue(server.lastMessage().endsWith("Direction: " + c.label()), server.lastMessage());
        }
    }
}
