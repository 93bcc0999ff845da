/*
 * Gives each test a level holding the op player Dev at 0.5, 64, 0.5, a list that collects every
 * message sent to sources made here, and its own dispatcher. The mod fills that dispatcher when
 * the constructor posts RegisterCommandsEvent. The static block runs once, on first use of the
 * class, so the single mod instance's bus listener serves every later TestServer.
 */
package more_command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.locale.Language;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.common.Mod;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/** The host's side for the tests: the mod started once, and per test a level with an op player. */
class TestServer {
    static {
        new MoreCommand();
        try {
            Language.loadFrom(MoreCommand.class.getAnnotation(Mod.class).value());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    final ServerLevel level = new ServerLevel();
    /**
     * Declared after level, since field initialisers run in order and spawn adds to level.
     */
    final ServerPlayer player = spawn(new ServerPlayer(level, "Dev"), 0.5, 64, 0.5);
    final List<String> messages = new ArrayList<>();
    final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    TestServer() {
        // The constructor body runs after every field initialiser, so the dispatcher carried by
        // the event already exists.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    CommandSourceStack source(Entity entity, int permissionLevel) {
        return new CommandSourceStack(messages::add, level, entity, permissionLevel);
    }

    /** Runs the command as the op player. */
    int run(String command) throws CommandSyntaxException {
        return dispatcher.execute(command, source(player, 4));
    }

    String lastMessage() {
        // Throws IndexOutOfBoundsException when nothing has been sent yet.
        return messages.get(messages.size() - 1);
    }

    <T extends Entity> T spawn(T entity, double x, double y, double z) {
        entity.m_20343_(x, y, z);
        level.addFreshEntity(entity);
        return entity;
    }
}
