// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, keeping the packets
// sent to it.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

public class ServerGamePacketListenerImpl {
    private final List<Object> sentPackets = new ArrayList<>();

    public void m_9829_(Object packet) {
        sentPackets.add(packet);
    }

    public List<Object> getSentPackets() {
        return sentPackets;
    }
}
