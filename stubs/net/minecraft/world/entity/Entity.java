// Stand-in for Minecraft's Entity: identity, position, look, removal and synched data of anything in
// a level, with the pick that traces what the entity looks at.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.level.gameevent.DynamicGameEventListener;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

public abstract class Entity {
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER }

    /** The world is flat: every block below this height is solid. */
    private static final int GROUND_Y = 64;
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final int id = ENTITY_COUNTER.incrementAndGet();
    private final UUID uuid = UUID.randomUUID();
    private final String type;
    private final float width;
    private final float height;
    private final Level level;
    private final SynchedEntityData entityData = new SynchedEntityData();
    private Vec3 position = new Vec3(0, 0, 0);
    private float yRot;
    private float xRot;
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    public float f_19859_;
    public float f_19860_;
    private RemovalReason f_146795_;
    private EntityInLevelCallback f_146801_ = EntityInLevelCallback.f_156799_;
    private boolean isAddedToWorld;

    protected Entity(String type, float width, float height, Level level) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.level = level;
    }

    public int m_19879_() {
        return id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public String getType() {
        return type;
    }

    public Component m_7755_() {
        return Component.m_237113_(Character.toUpperCase(type.charAt(0)) + type.substring(1));
    }

    public Level m_9236_() {
        return level;
    }

    public SynchedEntityData m_20088_() {
        return entityData;
    }

    public Vec3 m_20182_() {
        return position;
    }

    public void m_20343_(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public boolean m_6084_() {
        return !m_213877_();
    }

    public boolean m_213877_() {
        return f_146795_ != null;
    }

    public void m_142687_(RemovalReason reason) {
        if (f_146795_ == null) {
            f_146795_ = reason;
        }
        f_146801_.onRemove(reason);
    }

    public void setLevelCallback(EntityInLevelCallback callback) {
        f_146801_ = callback;
    }

    public void onAddedToWorld() {
        isAddedToWorld = true;
    }

    public void onRemovedFromWorld() {
        isAddedToWorld = false;
    }

    /** No capabilities are attached here. */
    public void invalidateCaps() {
    }

    /** Nothing rides anything here. */
    public void m_8127_() {
    }

    public List<Entity> m_20197_() {
        return List.of();
    }

    /** A plain entity has no game event listener, as in the game. */
    public void m_213651_(BiConsumer<DynamicGameEventListener, ServerLevel> listenerConsumer) {
    }

    /**
     * Traces from the eyes along the look (yaw 0 faces +Z, pitch 90 straight down) for at most
     * distance blocks: the first other entity whose box the ray enters, else the first solid block,
     * else a miss.
     */
    public HitResult m_19907_(double distance, float partialTicks, boolean hitFluids) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double[] start = {position.f_82479_, position.f_82480_ + height * 0.85, position.f_82481_};
        double[] look = {Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch)};
        double toGround = look[1] < 0 ? Math.max(0, (start[1] - GROUND_Y) / -look[1]) : Double.POSITIVE_INFINITY;
        double limit = Math.min(distance, toGround);

        Entity nearest = null;
        for (Entity other : level.getAllEntities()) {
            double entry = other == this ? -1 : other.rayEntry(start, look, limit);
            if (entry >= 0) {
                nearest = other;
                limit = entry;
            }
        }
        if (nearest != null) {
            return new EntityHitResult(nearest);
        }
        if (toGround <= distance) {
            return new BlockHitResult(new BlockPos((int) Math.floor(start[0] + look[0] * toGround),
                    Math.min(GROUND_Y - 1, (int) Math.floor(start[1] + look[1] * toGround)),
                    (int) Math.floor(start[2] + look[2] * toGround)));
        }
        return new HitResult(HitResult.Type.MISS);
    }

    /** How far along the ray it enters this entity's box, within limit; -1 when it does not. */
    private double rayEntry(double[] start, double[] look, double limit) {
        double[] min = {position.f_82479_ - width / 2, position.f_82480_, position.f_82481_ - width / 2};
        double[] max = {position.f_82479_ + width / 2, position.f_82480_ + height, position.f_82481_ + width / 2};
        double near = 0;
        double far = limit;
        for (int axis = 0; axis < 3; axis++) {
            if (look[axis] == 0) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) return -1;
                continue;
            }
            double t1 = (min[axis] - start[axis]) / look[axis];
            double t2 = (max[axis] - start[axis]) / look[axis];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
        }
        return near <= far ? near : -1;
    }
}
