package more_command;

import more_command.commands.Command;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The mod's entry point. The host creates it, and it adds the commands when the server asks for
 * them.
 */
@Mod("more_command")
public class MoreCommand {
    public MoreCommand() {
        // Without this registration the bus never calls onRegisterCommands and no command is ever
        // added.
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        Command.register(event.getDispatcher());
    }
}
