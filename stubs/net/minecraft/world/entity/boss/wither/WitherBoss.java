// Stand-in for Minecraft's WitherBoss: a mob with a boss bar.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class WitherBoss extends Mob {
    private final ServerBossEvent bossEvent = new ServerBossEvent();

    public WitherBoss(Level level) {
        super("wither", 0.9f, 3.5f, 300, level);
    }

    public ServerBossEvent getBossEvent() {
        return bossEvent;
    }
}
