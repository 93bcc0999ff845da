// Stand-in for Minecraft's ClientboundRemoveEntitiesPacket: tells a client to drop entities by id.
package net.minecraft.network.protocol.game;

public class ClientboundRemoveEntitiesPacket {
    private final int[] entityIds;

    public ClientboundRemoveEntitiesPacket(int... entityIds) {
        this.entityIds = entityIds;
    }

    public int[] getEntityIds() {
        return entityIds;
    }
}
