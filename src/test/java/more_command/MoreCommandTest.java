/*
 * Shows that starting the mod registers all six commands. Each one runs against a level holding
 * only the player and answers with its own failure, whereas an unregistered name would make the
 * dispatcher throw and fail the test.
 */
package more_command;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MoreCommandTest {
    @Test
    void theStartRegistersTheSixCommands() throws Exception {
        TestServer server = new TestServer();
        for (String command : List.of("command_distanceTo check", "command_Remove @e[type=item] KILLED",
                "command_Discard @e[type=item]", "command_setHealth @e[type=item] 1",
                "command_betterRemove @e[type=item]", "command_betterSetHealth @e[type=item] 1")) {
            assertEquals(0, server.run(command), command);
        }
        assertEquals(List.of("§cNo target set; use /command_distanceTo addTarget first", "§cNo targets found",
                "§cNo targets found", "§cNo targets found", "§cNo targets found", "§cNo targets found"), server.messages);
    }
}
