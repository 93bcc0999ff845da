// Stand-in for Minecraft's PathNavigation. No paths are followed here, so stopping has nothing to do.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    public void m_26573_() {
    }
}
