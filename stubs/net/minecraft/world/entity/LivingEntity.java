// Stand-in for Minecraft's LivingEntity: health kept in the synched data, set clamped to 0..max
// health; alive only while health is above 0.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    public static final EntityDataAccessor<Float> f_20961_ = new EntityDataAccessor<>(9, EntityDataSerializers.f_135029_);

    private final float maxHealth;

    protected LivingEntity(String type, float width, float height, float maxHealth, Level level) {
        super(type, width, height, level);
        this.maxHealth = maxHealth;
        m_20088_().define(f_20961_, maxHealth);
    }

    /**
     * Max health is a fixed constructor value here, while Minecraft reads the max health
     * attribute.
     */
    public float m_21233_() {
        return maxHealth;
    }

    public float m_21223_() {
        return m_20088_().get(f_20961_);
    }

    public void m_21153_(float health) {
        m_20088_().set(f_20961_, Mth.m_14036_(health, 0, m_21233_()));
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && m_21223_() > 0;
    }
}
