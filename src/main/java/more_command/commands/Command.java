/*
 * Registers six chat commands and the handlers behind them. One is a distance tool that remembers
 * a looked-at point for each player and later reports how far the player is from it. The other
 * five remove, discard or set the health of selected entities. register links each command path to
 * one private handler; each handler reads its arguments from the CommandContext, acts, and replies
 * to the source with translatable messages, returning a count on success and 0 on failure. The
 * only shared state is playerTargets: addTarget writes it and checkDistance reads it, so "check"
 * reports an error until the same player has run "addTarget".
 */
package more_command.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import more_command.utils.removeEntityUtils;
import more_command.utils.setHealthUtils;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Command {
    /**
     * Holds the last target for each player UUID. put replaces an earlier entry, so each player
     * has at most one target. Only addTarget and checkDistance touch this map.
     */
    private static final Map<UUID, TargetData> playerTargets = new HashMap<>();

    /**
     * Five roots sit behind a requires predicate given 2. command_distanceTo has none, and its
     * handlers refuse non-player sources instead. Each executes(...) is attached to the deepest
     * node, so a command runs only once all its arguments are given; command_setHealth, for
     * example, needs both targets and health.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("command_distanceTo")
                        .then(Commands.m_82127_("addTarget")
                                .executes(Command::addTarget))
                        .then(Commands.m_82127_("check")
                                .executes(Command::checkDistance))
        );

        dispatcher.register(
                Commands.m_82127_("command_Remove")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                .then(Commands.m_82129_("reason", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // These are only suggestions. word() accepts any
                                            // single word, and removeEntities rejects anything
                                            // outside these four names after uppercasing it.
                                            builder.suggest("KILLED");
                                            builder.suggest("DISCARDED");
                                            builder.suggest("UNLOADED_TO_CHUNK");
                                            builder.suggest("UNLOADED_WITH_PLAYER");
                                            return builder.buildFuture();
                                        })
                                        .executes(Command::removeEntities)))
        );

        dispatcher.register(
                Commands.m_82127_("command_Discard")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                .executes(Command::discardEntities))
        );

        // floatArg(0) makes Brigadier reject a negative health while parsing, so the handler never
        // sees a value below 0.
        dispatcher.register(
                Commands.m_82127_("command_setHealth")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                .then(Commands.m_82129_("health", FloatArgumentType.floatArg(0))
                                        .executes(Command::setHealth)))
        );

        dispatcher.register(
                Commands.m_82127_("command_betterRemove")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                .executes(Command::betterRemoveEntities))
        );

        // Same argument shape as command_setHealth, including the lower bound of 0; only the
        // handler differs.
        dispatcher.register(
                Commands.m_82127_("command_betterSetHealth")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                .then(Commands.m_82129_("health", FloatArgumentType.floatArg(0))
                                        .executes(Command::betterSetHealth)))
        );

    }

    /**
     * Finds what the player is looking at within 20 blocks and stores its position and display
     * name under the player's UUID. Returns 1 when stored, and 0 for a non-player source, a miss,
     * or a hit type other than entity or block.
     */
    private static int addTarget(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        if (source.m_81373_() instanceof ServerPlayer player) {
            HitResult hit = player.m_19907_(20.0, 0.0f, false);
            // The pick traces blocks only. Entities in view nearer than its end, the block or 20
            // blocks, are traced here, and the nearest takes the hit's place.
            Vec3 eyePos = player.m_20299_(0.0f);
            Vec3 reach = player.m_20252_(0.0f).m_82490_(20.0);
            EntityHitResult entityHit = ProjectileUtil.m_37287_(player, eyePos, eyePos.m_82549_(reach),
                    player.m_20191_().m_82369_(reach).m_82400_(1.0), Entity::m_6084_, eyePos.m_82557_(hit.m_82450_()));
            // When no entity was found, the block pick result stands, and it may itself be a miss.
            if (entityHit != null) {
                hit = entityHit;
            }
            // Reached when neither trace found anything within range.
            if (hit.m_6662_() == HitResult.Type.MISS) {
                source.m_81352_(Component.m_237115_("command.distanceTo.no_target"));
                return 0;
            }
            Vec3 targetPos;
            String targetName = Component.m_237115_("command.distanceTo.unknown_target").getString();

            // An entity target stores the entity's position at this moment. TargetData keeps no
            // reference to the entity, so later checks measure to where it was, not to where it is
            // now.
            if (hit.m_6662_() == HitResult.Type.ENTITY) {
                Entity entity = ((EntityHitResult) hit).m_82443_();
                targetPos = entity.m_20182_();
                targetName = entity.m_7755_().getString();
            } else if (hit.m_6662_() == HitResult.Type.BLOCK) {
                BlockPos blockPos = ((BlockHitResult) hit).m_82425_();
                targetPos = Vec3.m_82512_(blockPos);

                // The name is built from the block coordinates; a hit at (10, 64, -3) fills the
                // block_position text with 10, 64 and -3.
                targetName = Component.m_237110_("command.distanceTo.block_position",
                        blockPos.m_123341_(), blockPos.m_123342_(), blockPos.m_123343_()).getString();
            } else {
                source.m_81352_(Component.m_237115_("command.distanceTo.unknown_type"));
                return 0;
            }

            // Overwrites any earlier target of this player.
            playerTargets.put(player.m_20148_(), new TargetData(targetPos, targetName));
            // The position is printed to two decimals, so (10.5, 64, -3.25) becomes "10.50, 64.00,
            // -3.25".
            source.m_288197_(() ->
                    Component.m_237110_("command.distanceTo.target_set",
                            String.format("%.2f, %.2f, %.2f", targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_)),
                    false
            );

            return 1;
        } else {
            // instanceof is also false for null, so sources without a player entity end up here.
            source.m_81352_(Component.m_237115_("command.distanceTo.player_only"));
            return 0;
        }
    }

    /**
     * Compares the player's current position with the stored target and sends one multi-line
     * report. The entry is read but not removed, so check can be repeated as the player moves.
     */
    private static int checkDistance(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        if (source.m_81373_() instanceof ServerPlayer player) {
            UUID playerId = player.m_20148_();

            if (!playerTargets.containsKey(playerId)) {
                source.m_81352_(Component.m_237115_("command.distanceTo.no_target_set"));
                return 0;
            }

            TargetData targetData = playerTargets.get(playerId);
            Vec3 playerPos = player.m_20182_();
            Vec3 targetPos = targetData.position();

            double distance = playerPos.m_82554_(targetPos);
            // Uses only X and Z. A player at (0, 64, 0) and a target at (3, 68, 4) give sqrt(9 +
            // 16) = 5 here, and 4 for the vertical difference below.
            double horizontalDistance = Math.sqrt(Math.pow(playerPos.f_82479_ - targetPos.f_82479_, 2) + Math.pow(playerPos.f_82481_ - targetPos.f_82481_, 2));

            // abs keeps the value non-negative whether the target is above or below the player.
            double verticalDistance = Math.abs(playerPos.f_82480_ - targetPos.f_82480_);


            // Section-sign codes set the chat colour for each line, and the labels come from
            // translation keys. The arguments must follow the placeholders in order: for each line
            // a label, then its values, then the unit text.
            String resultMessage = String.format(
                    "§6%s\n" +
                            "§7%s: §f%s\n" +
                            "§7%s: §f(%.2f, %.2f, %.2f)\n" +
                            "§7%s: §f(%.2f, %.2f, %.2f)\n" +
                            "§a%s: §f%.2f %s\n" +   // 直线距离
                            "§a%s: §f%.2f %s\n" +   // 平面距离
                            "§a%s: §f%.2f %s\n" +   // 高低差距
                            "§7%s: %s",
                    Component.m_237115_("command.distanceTo.analysis").getString(),

                    Component.m_237115_("command.distanceTo.target").getString(), targetData.name(),
                    Component.m_237115_("command.distanceTo.target_position").getString(), targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_,
                    Component.m_237115_("command.distanceTo.your_position").getString(), playerPos.f_82479_, playerPos.f_82480_, playerPos.f_82481_,

                    Component.m_237115_("command.distanceTo.total_distance").getString(), distance, Component.m_237115_("command.distanceTo.blocks").getString(),
                    Component.m_237115_("command.distanceTo.horizontal_distance").getString(), horizontalDistance, Component.m_237115_("command.distanceTo.blocks").getString(),
                    Component.m_237115_("command.distanceTo.vertical_distance").getString(), verticalDistance, Component.m_237115_("command.distanceTo.blocks").getString(),

                    Component.m_237115_("command.distanceTo.direction").getString(), getDirection(playerPos, targetPos)
            );

            source.m_288197_(() -> Component.m_237113_(resultMessage), false);
            return 1;
        } else {
            source.m_81352_(Component.m_237115_("command.distanceTo.player_only"));
            return 0;
        }
    }

    /**
     * Removes the selected entities with the reason the user typed. The empty-selection check runs
     * before the reason is parsed, so an unknown reason with no entities reports no_targets. Any
     * exception from argument lookup or removal is caught and reported with its message, and the
     * result is 0.
     */
    private static int removeEntities(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        try {
            Collection<? extends Entity> entities = EntityArgument.m_91461_(context, "targets");
            String reasonStr = StringArgumentType.getString(context, "reason");

            if (entities.isEmpty()) {
                source.m_81352_(Component.m_237115_("command.remove.no_targets"));
                return 0;
            }

            // Uppercasing lets "killed" match KILLED. An unknown word reports invalid_reason and
            // yields null, which the check below turns into a 0 result before any entity is
            // touched.
            Entity.RemovalReason reason = switch (reasonStr.toUpperCase()) {
                case "KILLED" -> Entity.RemovalReason.KILLED;
                case "DISCARDED" -> Entity.RemovalReason.DISCARDED;
                case "UNLOADED_TO_CHUNK" -> Entity.RemovalReason.UNLOADED_TO_CHUNK;
                case "UNLOADED_WITH_PLAYER" -> Entity.RemovalReason.UNLOADED_WITH_PLAYER;
                default -> {
                    source.m_81352_(Component.m_237115_("command.remove.invalid_reason"));
                    yield null;
                }
            };

            if (reason == null) return 0;

            int removedCount = 0;
            for (Entity entity : entities) {
                // Only entities that pass m_6084_ and fail m_213877_ are removed and counted.
                // Others are skipped silently, so the count can be lower than the size of the
                // selection.
                if (entity.m_6084_() && !entity.m_213877_()) {
                    entity.m_142687_(reason);
                    removedCount++;
                }
            }

            if (removedCount > 0) {
                // The message supplier can only capture effectively final locals, hence this copy
                // of the counter.
                int finalRemovedCount = removedCount;
                // The reason is echoed as typed rather than uppercased, so "killed" shows as
                // "killed".
                source.m_288197_(() ->
                        Component.m_237110_("command.remove.success", finalRemovedCount, reasonStr),
                        true
                );
                return removedCount;
            } else {
                source.m_81352_(Component.m_237115_("command.remove.no_entities_removed"));
                return 0;
            }

        } catch (Exception e) {
            source.m_81352_(Component.m_237110_("command.generic.error", e.getMessage()));
            return 0;
        }
    }

    /**
     * Same flow as removeEntities, with no reason argument and the reason fixed to DISCARDED.
     * Returns the number of entities discarded.
     */
    private static int discardEntities(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        try {
            Collection<? extends Entity> entities = EntityArgument.m_91461_(context, "targets");

            if (entities.isEmpty()) {
                source.m_81352_(Component.m_237115_("command.discard.no_targets"));
                return 0;
            }

            int discardedCount = 0;
            for (Entity entity : entities) {
                if (entity.m_6084_() && !entity.m_213877_()) {
                    entity.m_142687_(Entity.RemovalReason.DISCARDED);
                    discardedCount++;
                }
            }

            if (discardedCount > 0) {
                int finalDiscardedCount = discardedCount;
                source.m_288197_(() ->
                        Component.m_237110_("command.discard.success", finalDiscardedCount),
                        true
                );
                return discardedCount;
            } else {
                source.m_81352_(Component.m_237115_("command.discard.no_entities_discarded"));
                return 0;
            }

        } catch (Exception e) {
            source.m_81352_(Component.m_237110_("command.generic.error", e.getMessage()));
            return 0;
        }
    }

    /**
     * Applies the parsed health to every LivingEntity in the selection through m_21153_. Other
     * entity types are skipped and not counted. If none of the targets are living, it reports
     * no_living_entities and returns 0.
     */
    private static int setHealth(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        try {
            Collection<? extends Entity> entities = EntityArgument.m_91461_(context, "targets");
            float health = FloatArgumentType.getFloat(context, "health");

            if (entities.isEmpty()) {
                source.m_81352_(Component.m_237115_("command.setHealth.no_targets"));
                return 0;
            }

            int affectedCount = 0;
            for (Entity entity : entities) {
                if (entity instanceof LivingEntity living) {
                    living.m_21153_(health);
                    affectedCount++;
                }
            }

            if (affectedCount > 0) {
                int finalAffectedCount = affectedCount;
                // Health is shown to one decimal, so 7.26 prints as "7.3", while the exact float
                // is what gets applied.
                source.m_288197_(() ->
                        Component.m_237110_("command.setHealth.success", finalAffectedCount, String.format("%.1f", health)),
                        true
                );
                return affectedCount;
            } else {
                source.m_81352_(Component.m_237115_("command.setHealth.no_living_entities"));
                return 0;
            }

        } catch (Exception e) {
            source.m_81352_(Component.m_237110_("command.generic.error", e.getMessage()));
            return 0;
        }
    }

    /**
     * Same selection filter and counting as removeEntities, but each entity goes through
     * removeEntityUtils.removeEntity with KILLED instead of the entity's own call. There is no
     * reason argument.
     */
    private static int betterRemoveEntities(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        try {
            Collection<? extends Entity> entities = EntityArgument.m_91461_(context, "targets");

            if (entities.isEmpty()) {
                source.m_81352_(Component.m_237115_("command.betterRemove.no_targets"));
                return 0;
            }

            int removedCount = 0;
            for (Entity entity : entities) {
                if (entity.m_6084_() && !entity.m_213877_()) {
                    removeEntityUtils.removeEntity(entity, Entity.RemovalReason.KILLED);
                    removedCount++;
                }
            }

            if (removedCount > 0) {
                int finalRemovedCount = removedCount;
                source.m_288197_(() ->
                        Component.m_237110_("command.betterRemove.success", finalRemovedCount),
                        true
                );
                return removedCount;
            } else {
                source.m_81352_(Component.m_237115_("command.betterRemove.no_entities_removed"));
                return 0;
            }

        } catch (Exception e) {
            source.m_81352_(Component.m_237110_("command.generic.error", e.getMessage()));
            return 0;
        }
    }

    /**
     * Mirrors setHealth but passes each living entity to setHealthUtils.forceSetHealth. Its
     * messages use the betterSetHealth keys.
     */
    private static int betterSetHealth(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        try {
            Collection<? extends Entity> entities = EntityArgument.m_91461_(context, "targets");
            float health = FloatArgumentType.getFloat(context, "health");

            if (entities.isEmpty()) {
                source.m_81352_(Component.m_237115_("command.betterSetHealth.no_targets"));
                return 0;
            }

            int affectedCount = 0;
            for (Entity entity : entities) {
                if (entity instanceof LivingEntity living) {
                    setHealthUtils.forceSetHealth(living, health);
                    affectedCount++;
                }
            }

            if (affectedCount > 0) {
                int finalAffectedCount = affectedCount;
                source.m_288197_(() ->
                        Component.m_237110_("command.betterSetHealth.success", finalAffectedCount, String.format("%.1f", health)),
                        true
                );
                return affectedCount;
            } else {
                source.m_81352_(Component.m_237115_("command.betterSetHealth.no_living_entities"));
                return 0;
            }

        } catch (Exception e) {
            source.m_81352_(Component.m_237110_("command.generic.error", e.getMessage()));
            return 0;
        }
    }

    /**
     * Maps the horizontal offset from player to target to one of eight compass names. Each name
     * covers a 45-degree sector centred on its heading, and Y is ignored.
     */
    private static String getDirection(Vec3 playerPos, Vec3 targetPos) {
        double deltaX = targetPos.f_82479_ - playerPos.f_82479_;
        double deltaZ = targetPos.f_82481_ - playerPos.f_82481_;

        // In the world +Z points south, so Z is negated to make 90 degrees north
        double angle = Math.toDegrees(Math.atan2(-deltaZ, deltaX));

        // atan2 returns values from -180 to 180, so shifting negatives into 0 to 360 lets the
        // sector tests use one range. deltaX = -5 and deltaZ = 5 give atan2(-5, -5) = -135, which
        // becomes 225 and falls in 202.5 to 247.5: southwest.
        if (angle < 0) {
            angle += 360;
        }

        // East wraps around zero, so its test is an OR, and the final fallback covers 292.5 to
        // 337.5, southeast. A zero horizontal offset gives 0 or -0.0; -0.0 is not below 0, so both
        // report east.
        return (angle >= 337.5 || angle < 22.5) ? Component.m_237115_("command.direction.east").getString() :
                (angle >= 22.5 && angle < 67.5) ? Component.m_237115_("command.direction.northeast").getString() :
                        (angle >= 67.5 && angle < 112.5) ? Component.m_237115_("command.direction.north").getString() :
                                (angle >= 112.5 && angle < 157.5) ? Component.m_237115_("command.direction.northwest").getString() :
                                        (angle >= 157.5 && angle < 202.5) ? Component.m_237115_("command.direction.west").getString() :
                                                (angle >= 202.5 && angle < 247.5) ? Component.m_237115_("command.direction.southwest").getString() :
                                                        (angle >= 247.5 && angle < 292.5) ? Component.m_237115_("command.direction.south").getString() :
                                                                Component.m_237115_("command.direction.southeast").getString();
    }

    /**
     * A snapshot stored for each player: the point to measure to and the text shown as the
     * target's name.
     */
    private record TargetData(Vec3 position, String name) {}
}
