// Stand-in for Minecraft's GoalSelector: the goals a mob holds.
package net.minecraft.world.entity.ai.goal;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private final Set<Goal> availableGoals = new HashSet<>();

    /**
     * There is no priority here, unlike Minecraft's addGoal(priority, goal).
     */
    public void addGoal(Goal goal) {
        availableGoals.add(goal);
    }

    public Set<Goal> getAvailableGoals() {
        return availableGoals;
    }

    public void m_262460_(Predicate<Goal> filter) {
        availableGoals.removeIf(filter);
    }
}
