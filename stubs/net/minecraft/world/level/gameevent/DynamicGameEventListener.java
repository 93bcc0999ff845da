// Stand-in for Minecraft's DynamicGameEventListener. No game events are dispatched here, so there is
// nothing to take out.
package net.minecraft.world.level.gameevent;

import net.minecraft.server.level.ServerLevel;

public class DynamicGameEventListener {
    public void m_223634_(ServerLevel level) {
    }
}
