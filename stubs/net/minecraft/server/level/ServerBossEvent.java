// Stand-in for Minecraft's ServerBossEvent: a boss bar and the players who see it.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;

public class ServerBossEvent {
    private final Set<ServerPlayer> players = new HashSet<>();
    private boolean visible = true;

    public void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    public Set<ServerPlayer> getPlayers() {
        return players;
    }

    public boolean isVisible() {
        return visible;
    }

    public void m_7706_() {
        // Sends no remove packets, unlike the game.
        players.clear();
    }

    public void m_8321_(boolean visible) {
        this.visible = visible;
    }
}
