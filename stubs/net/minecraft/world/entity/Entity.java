// Stand-in for Minecraft's Entity: identity, position, box, look, removal and synched data of anything
// in a level, with the pick that traces the block the entity looks at.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.level.gameevent.DynamicGameEventListener;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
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
        // A capitalized literal here; the game gives the type's translatable name.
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

    public AABB m_20191_() {
        return new AABB(position.f_82479_ - width / 2, position.f_82480_, position.f_82481_ - width / 2,
                position.f_82479_ + width / 2, position.f_82480_ + height, position.f_82481_ + width / 2);
    }

    public Vec3 m_20299_(float partialTicks) {
        // Eyes sit at 0.85 of the height for every type here; a player's in the game sit at 1.62,
        // not 1.53.
        return new Vec3(position.f_82479_, position.f_82480_ + height * 0.85, position.f_82481_);
    }

    /** The unit look vector: yaw 0 faces +Z, pitch 90 straight down. */
    public Vec3 m_20252_(float partialTicks) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /**
     * Traces blocks only, as the game's pick does, from the eyes along the look for at most distance
     * blocks: the first solid block, else a miss at the end of the trace.
     */
    public HitResult m_19907_(double distance, float partialTicks, boolean hitFluids) {
        Vec3 eye = m_20299_(partialTicks);
        Vec3 look = m_20252_(partialTicks);
        double toGround = look.f_82480_ < 0 ? Math.max(0, (eye.f_82480_ - GROUND_Y) / -look.f_82480_) : Double.POSITIVE_INFINITY;
        if (toGround > distance) {
            // A miss is a plain HitResult here; the game's pick returns a BlockHitResult of type
            // MISS.
            return new HitResult(HitResult.Type.MISS, eye.m_82549_(look.m_82490_(distance)));
        }
        Vec3 at = eye.m_82549_(look.m_82490_(toGround));
        return new BlockHitResult(at, new BlockPos((int) Math.floor(at.f_82479_),
                Math.min(GROUND_Y - 1, (int) Math.floor(at.f_82480_)), (int) Math.floor(at.f_82481_)));
    }
}
