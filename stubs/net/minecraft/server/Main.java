// Stand-in for the Minecraft server's start, the host's part only: one flat level with an op player
// at 0.5 64 0.5; it creates the mod named by the first argument from its @Mod class, loads the mod's
// en_us lang file, posts RegisterCommandsEvent, then runs each line of standard input as the player
// (a leading / allowed) and prints every message. A line ending in a Tab prints the suggestions for
// the next argument instead. Host commands: tp <x> <y> <z> [<yaw> <pitch>] and
// summon <zombie|wither|item> <x> <y> <z>. It ends at end of input.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.locale.Language;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.common.Mod;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Main {
    public static void main(String[] args) throws Exception {
        ServerLevel level = new ServerLevel();
        ServerPlayer player = new ServerPlayer(level, "Dev");
        player.m_20343_(0.5, 64, 0.5);
        level.addFreshEntity(player);
        CommandSourceStack source = new CommandSourceStack(System.out::println, level, player, 4);

        Class<?> modClass = Class.forName(args[0]);
        modClass.getDeclaredConstructor().newInstance();
        Language.loadFrom(modClass.getAnnotation(Mod.class).value());
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String command = line.startsWith("/") ? line.substring(1) : line;
            String[] words = command.trim().split("\\s+");
            try {
                if (command.endsWith("\t")) {
                    String typed = command.substring(0, command.length() - 1);
                    dispatcher.getCompletionSuggestions(typed, source).join().getList().forEach(System.out::println);
                } else if (words[0].equals("tp")) {
                    // Relative ~ and ^ coordinates fail to parse here; the game's tp accepts them.
                    player.m_20343_(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                    // A yaw without a pitch is ignored here; the game's tp rejects it as
                    // incomplete.
                    if (words.length > 5) {
                        player.setRot(Float.parseFloat(words[4]), Float.parseFloat(words[5]));
                    }
                    System.out.println("Teleported Dev to " + words[1] + " " + words[2] + " " + words[3]);
                } else if (words[0].equals("summon")) {
                    Entity entity = switch (words[1]) {
                        case "zombie" -> new Zombie(level);
                        case "wither" -> new WitherBoss(level);
                        case "item" -> new ItemEntity(level);
                        default -> throw new IllegalArgumentException("Unknown entity type " + words[1]);
                    };
                    // Coordinates are required here; the game's summon defaults to the source's
                    // position.
                    entity.m_20343_(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                    level.addFreshEntity(entity);
                    System.out.println("Summoned new " + entity.m_7755_().getString());
                } else if (!command.isBlank()) {
                    dispatcher.execute(command, source);
                }
            } catch (Exception e) {
                System.out.println("§c" + e.getMessage());
            }
        }
    }
}
