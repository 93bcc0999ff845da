// Stand-in for Minecraft's EntityDataSerializers. Nothing is serialized here; the float serializer
// only tells float accessors apart.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
    public static final Object f_135029_ = new Object();
}
