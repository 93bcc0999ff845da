// Stand-in for Minecraft's CommandSourceStack: who runs a command, in which level, with which
// permission level, and where its messages go.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class CommandSourceStack {
    private final Consumer<String> output;
    private final ServerLevel level;
    private final Entity entity;
    private final int permissionLevel;

    public CommandSourceStack(Consumer<String> output, ServerLevel level, Entity entity, int permissionLevel) {
        this.output = output;
        this.level = level;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public Entity m_81373_() {
        return entity;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public void m_81352_(Component message) {
        // Prefixes §c, whereas the game styles the component red instead.
        output.accept("§c" + message.getString());
    }

    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored, whereas the game then also informs admins.
        output.accept(message.get().getString());
    }
}
