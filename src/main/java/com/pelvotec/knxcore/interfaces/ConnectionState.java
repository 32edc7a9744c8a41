package com.pelvotec.knxcore.interfaces;

import com.pelvotec.knxcore.model.Data;

import java.net.DatagramPacket;

/**
 * This interface lists all possible tasks/events to manage a KNX Connection
 */

public interface ConnectionState {

    /**
     * Starts the current task according to the connection state
     */
    void startTask();

    /**
     * Process a KNX IP datagram packet
     * <p>
     * This method will take the appropriate action according to the
     * current connection state and the datagram packet received
     *
     * @param packet Datagram packet to process
     */
    void processPacket(DatagramPacket packet);

    /**
     * Connect/disconnect request
     */
    void connectDisconnect();

    /**
     * Data notifier
     *
     * @param data KNX object to send
     */
    void sendData(Data data);

    /**
     * KNX IP Task to execute when going background
     */
    void inactiveApp();

    /**
     * KNX IP Task to execute when 'Response Timer' times out
     */
    void timeOutResponseTimmer();

    /**
     * KNX IP Task to execute when 'Alive Timer' times out
     */
    void timeOutAliveTimmer();
}
