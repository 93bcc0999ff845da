// Stand-in for Minecraft's SynchedEntityData: an entity's synched values by accessor id, each
// marked dirty when it changes.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private final Map<Integer, DataItem<?>> itemsById = new HashMap<>();
    private boolean dirty;

    public <T> void define(EntityDataAccessor<T> accessor, T value) {
        // A repeated id overwrites the old item here, while Minecraft throws.
        itemsById.put(accessor.m_135015_(), new DataItem<>(accessor, value));
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return item(accessor).value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        DataItem<T> item = item(accessor);
        if (!Objects.equals(value, item.value)) {
            item.value = value;
            item.dirty = true;
            dirty = true;
        }
    }

    /**
     * This flag is never cleared here, while Minecraft clears it when it packs the dirty values.
     */
    public boolean isDirty() {
        return dirty;
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
        return (DataItem<T>) itemsById.get(accessor.m_135015_());
    }

    public static class DataItem<T> {
        final EntityDataAccessor<T> f_135390_;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.f_135390_ = accessor;
            this.value = value;
        }
    }
}
