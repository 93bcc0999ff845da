// Stand-in for Minecraft's Goal: one behaviour of a mob. None runs here.
package net.minecraft.world.entity.ai.goal;

public class Goal {
}
