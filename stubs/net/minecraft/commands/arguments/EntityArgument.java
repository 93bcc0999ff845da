// Stand-in for Minecraft's EntityArgument: the selectors @e, @e[type=<type>], @s, @a, @p or a
// player's name, resolved over the entities still in the source's level.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class EntityArgument implements ArgumentType<String> {
    private static final String TYPE_FILTER = "@e[type=";

    public static EntityArgument m_91460_() {
        return new EntityArgument();
    }

    public static Collection<? extends Entity> m_91461_(CommandContext<CommandSourceStack> context, String name) {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        // Looks only at the source's level, while the game's unrestricted selectors such as @e and
        // @a search every level.
        List<Entity> entities = source.getLevel().getAllEntities();
        List<ServerPlayer> players = source.getLevel().m_6907_();
        Entity self = source.m_81373_();
        // With no entity, @p measures from 0, 0, 0, whereas the game uses the source's own
        // position.
        Vec3 origin = self != null ? self.m_20182_() : new Vec3(0, 0, 0);
        return switch (selector) {
            case "@e" -> entities;
            case "@s" -> entities.contains(self) ? List.of(self) : List.of();
            case "@a" -> List.copyOf(players);
            case "@p" -> players.stream().min(Comparator.comparingDouble(p -> p.m_20182_().m_82554_(origin))).stream().toList();
            default -> selector.startsWith(TYPE_FILTER)
                    ? entities.stream().filter(e -> selector.equals(TYPE_FILTER + e.getType() + "]")).toList()
                    : players.stream().filter(p -> p.m_7755_().getString().equals(selector)).toList();
        };
    }

    @Override
    public String parse(String token) throws CommandSyntaxException {
        if (token.startsWith("@") && !token.matches("@[esap]|@e\\[type=\\w+]")) {
            throw new CommandSyntaxException("Unknown entity selector '" + token + "'");
        }
        return token;
    }
}
