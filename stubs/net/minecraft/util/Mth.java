// Stand-in for Minecraft's Mth: the one math helper the mod calls.
package net.minecraft.util;

public class Mth {
    /** Clamps value to min..max. */
    public static float m_14036_(float value, float min, float max) {
        // With min above max this always gives min, unlike the game's.
        return Math.max(min, Math.min(max, value));
    }
}
