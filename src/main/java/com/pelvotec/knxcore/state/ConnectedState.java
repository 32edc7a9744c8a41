/*
 * Runs the established tunnel. It sends user data as tunnelling requests, acknowledges tunnelling
 * packets from the gateway, and treats ACK replies as delivery. startTask only arms the alive
 * timer; when that timer expires, the state passes to ConnectionStateState, whose successful check
 * returns here and arms the timer again. Data being sent is held in dataToSend so a response-timer
 * timeout can resend it with the same sequence, which advances only when an ACK arrives. Running
 * out of retries, or a user disconnect, moves to DisconnectState.
 */
package com.pelvotec.knxcore.state;

import android.util.Log;

import com.pelvotec.knxcore.config.Constants;
import com.pelvotec.knxcore.config.KnxValues;
import com.pelvotec.knxcore.connection.Connection;
import com.pelvotec.knxcore.interfaces.ConnectionState;
import com.pelvotec.knxcore.model.Data;
import com.pelvotec.knxcore.support.Convert;
import com.pelvotec.knxcore.support.KnxUtils;

import java.net.DatagramPacket;

/**
 * Connected (normal behavior) State Connection implementation
 * This class manage all tasks that can be triggered when a connection is established
 * <p>
 * Limitations:
 * An if/switch structure was used which is not an optimum approach.
 */

class ConnectedState implements ConnectionState {

    //LOGS
    private static String TAG = ConnectedState.class.getCanonicalName();

    //VARIABLES
    private Data dataToSend;
    private Connection connection;

    ConnectedState(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void startTask() {
        Log.i(TAG, "CONECTED (startTask)");
        Log.i(TAG, "Activo AliveTimer");
        connection.notifyStatusChange(KnxValues.CONNECTED_STATE);
        connection.startAliveTimer(Constants.ONE_HUNDRED_SECONDS); // Alive timer
    }

    /**
     * Every packet first reports ACK_STATE. Its first four bytes then decide whether it is a
     * tunnelling packet, an ACK reply, or something to ignore.
     */
    @Override
    public void processPacket(DatagramPacket dgp) { //TODO: Refactorizar. Por el momento se usa if/switch
        String dataInHex;
        String currentEstructure;
        int EST_LEN = 8;

        dataInHex = Convert.getInstance().byteArrayToHexString(dgp.getData());

        Log.i(TAG, "CONECTED (processPacket");
        Log.i(TAG, "Data: " + dataInHex);
        connection.notifyStatusChange(KnxValues.ACK_STATE);

        currentEstructure = dataInHex.substring(0, EST_LEN);
        boolean istunelling = KnxUtils.getInstance(connection).isTunellingPacket(currentEstructure);

        if (istunelling) {
            Log.i(TAG, "Llego paquete TUNNELLING_RESPONSE");
            connection.notifyStatusChange(KnxValues.TUNNELING_STATE);
            // The channel is the eighth byte (hex characters 14-15) and the sequence is the ninth
            // (16-17).
            int channelInIndex = 14;
            int channelFinalIndex = 16;
            int sequenceInicial = channelFinalIndex;
            int sequenceFinal = sequenceInicial + 2;
            String channel = dataInHex.substring(channelInIndex, channelFinalIndex);
            // Only packets on this connection's channel are acknowledged; others get no ACK and
            // leave dataToSend untouched.
            if (channel.equals(connection.getChannel())) {
                String sequence = dataInHex.substring(sequenceInicial, sequenceFinal);
                sendACK(sequence);
                // The pending data is dropped here, so a later response-timer timeout finds
                // nothing to resend and starts no new timer.
                cleanCurrentData();
                connection.notifyStatusChange(KnxValues.CONNECTED_STATE);
            } else {
                Log.e(TAG, "Llegó otro TUNNELLING_RESPONSE Canal: " + channel);
                connection.notifyStatusChange(KnxValues.CONNECTED_STATE);
            }
        }
        //SI ES UN ACK RESPONSE
        else if (KnxUtils.getInstance(connection).isACKResponsePacket(currentEstructure)) {
            Log.i(TAG, "Llego paquete ACK_RESPONSE");
            // The ACK stops the response timer, so no resend follows, and advances the sequence
            // used by the next request.
            connection.destroyResponseTimer();
            connection.addSequence();
        } else {
            //SI ES OTRO
            Log.e(TAG, "Llegó otro paquete");
        }
    }

    /**
     * Builds an ACK for the received sequence on the stored channel and sends it to the gateway
     * port.
     */
    private void sendACK(String sequence) {
        String dataToSend = KnxUtils.getInstance(connection).getACKPacket(connection.getChannel(), sequence);
        connection.sendData(dataToSend, connection.getGatewayIp(), KnxValues.GATEWAY_PORT);
        Log.i(TAG, "sendACK - Data to send: " + dataToSend);
    }

    private void cleanCurrentData() {
        dataToSend = null;
    }

    private void setCurrentData(Data data) {
        dataToSend = data;
    }

    @Override
    public void connectDisconnect() {
        Log.i(TAG, "CONECTED (connectDisconnect)");
        Log.i(TAG, "Presionaron Disconnect, cambio de estado.");
        connection.setStatus(new DisconnectState(connection));
        connection.startTask();
    }

    /**
     * Each new send resets the counter to TWO_REPEATS and replaces any data still pending.
     */
    @Override
    public void sendData(Data data) {
        Log.i(TAG, "CONECTED (sendData)");
        Log.i(TAG, "Envío TUNNELLING_REQUEST");
        connection.setRepeat(Constants.TWO_REPEATS);
        setCurrentData(data);
        sendCurrentData();
    }

    /**
     * Does nothing when dataToSend is null. Only BOLEAN and BYTE build a packet; other types, or
     * an exception while building, send nothing and start no response timer.
     */
    private void sendCurrentData() {
        if (dataToSend != null) {
            try {
                switch (dataToSend.getDataType()) {
                    case BOLEAN:
                        sendBoolean();
                        break;
                    case BYTE:
                        sendByte();
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "sendCurrentData: ", e);
            }
        }
    }

    private void sendBoolean() {
        Log.i(TAG, "sendBoolean: " + dataToSend);
        // The current sequence counter is formatted for the packet but not advanced, so a resend
        // reuses it.
        String sequencebte = Convert.getInstance().sequenceInString(connection.getSequence());
        // The local dataToSend holds the packet string, while this.dataToSend is the Data being
        // sent.
        String dataToSend = KnxUtils.getInstance(connection).getBooleanDataPacket(this.dataToSend, connection.getChannel(), sequencebte);
        send(dataToSend);
    }

    private void sendByte() {
        Log.i(TAG, "sendByte: " + dataToSend);
        String sequencebte = Convert.getInstance().sequenceInString(connection.getSequence());
        String dataToSend = KnxUtils.getInstance(connection).getByteDataPacket(this.dataToSend, connection.getChannel(), sequencebte);
        send(dataToSend);
    }

    private void send(String data) {
        connection.sendData(data, connection.getGatewayIp(), KnxValues.GATEWAY_PORT);
        // The ACK branch of processPacket stops this timer; if no ACK comes, timeOutResponseTimmer
        // resends.
        connection.startResponseTimer(Constants.TWO_SECONDS);
    }

    @Override
    public void inactiveApp() {
        Log.e(TAG, "CONECTED (inactiveApp)");
    }

    /**
     * Each timeout lowers the counter and resends the same data. Once the counter is no longer
     * above ZERO_REPEATS, the error is reported and DisconnectState sends a disconnect request.
     */
    @Override
    public void timeOutResponseTimmer() {
        Log.i(TAG, "CONECTED (timeOutResponseTimmer)");
        Log.e(TAG, "Decremento intento");
        connection.destroyResponseTimer();
        connection.decrementRepeats();
        if (connection.getRepeat() > Constants.ZERO_REPEATS) {
            sendCurrentData();
        } else {
            Log.e(TAG, "Se vencieron los intentos");
            connection.notifyError(KnxValues.ERROR_CONNECTION_TIME_OUT_RESPONSE_TIMER);
            connection.setStatus(new DisconnectState(connection));
            connection.startTask();
        }
    }

    @Override
    public void timeOutAliveTimmer() {
        Log.i(TAG, "CONECTED (timeOutAliveTimmer)");
        // The alive timer is stopped before handing over to ConnectionStateState, whose success
        // path creates a new ConnectedState whose startTask arms it again.
        connection.destroyAliveTimer();
        connection.setStatus(new ConnectionStateState(connection));
        connection.startTask();
    }
}
