/*
 * Declares packet handling: testing a packet type, handling received bytes and sending payloads.
 */
package ralraro.session;

public interface PacketFilter {
    boolean accepts(int packetType);

    boolean handlePacket(byte[] packet);

    boolean sendPacket(boolean needEcdh, boolean compress, int packetType, byte[] payload);
}
