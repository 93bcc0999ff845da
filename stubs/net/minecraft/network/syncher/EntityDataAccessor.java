// Stand-in for Minecraft's EntityDataAccessor: the id and serializer of one synched value.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
    private final int id;
    private final Object serializer;

    public EntityDataAccessor(int id, Object serializer) {
        this.id = id;
        this.serializer = serializer;
    }

    public int m_135015_() {
        return id;
    }

    public Object m_135016_() {
        return serializer;
    }
}
