// Stand-in for Minecraft's Mob: a living entity with goals, a target and a navigation.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation();
    private LivingEntity target;

    protected Mob(String type, float width, float height, float maxHealth, Level level) {
        super(type, width, height, maxHealth, level);
    }

    /**
     * This stub only stores the target, while Forge's Mob also posts a target change event.
     */
    public void m_6710_(LivingEntity target) {
        this.target = target;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public PathNavigation m_21573_() {
        return navigation;
    }
}
