package com.pelvotec.knxcore.interfaces;

import java.net.DatagramPacket;

/**
 * Main callback to interface activities when binding {@link com.pelvotec.knxcore.receiver.KnxReceiverService}
 *
 * @see com.pelvotec.knxcore.receiver.KnxReceiverService
 */

public interface KNXInterface {

    /**
     * Called for each datagram packet received by the service registered with
     * {@link com.pelvotec.knxcore.receiver.KnxReceiverService#setCallbacks(KNXInterface)}
     *
     * @param packet KNX Datagram Packet to be processed
     */
    void DataReceived(DatagramPacket packet);
}
