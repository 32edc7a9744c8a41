/*
 * Sends a connect request to the gateway and checks the reply for an assigned channel. startTask
 * sends the request and arms the response timer. processPacket either stores the channel and hands
 * over to ConnectionStateState, or reports an error and moves to DisconnectedState when the
 * gateway returns channel 00. Response-timer timeouts resend the request until the repeat counter
 * shared on the Connection runs out. Connect/disconnect, send, background and alive-timer events
 * are only logged here.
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

class ConnectState implements ConnectionState {

    //LOGS
    private static String TAG = ConnectState.class.getCanonicalName();

    //CONSTANTS
    private static final String NO_CHANNELS = "00";
    //VARIABLES
    private Connection connection;

    ConnectState(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void startTask() {
        Log.i(TAG, "CONNECT (startTask)");
        Log.i(TAG, "Envío paquete CONNECT_REQUEST y activo ResponseTimmer");
        connection.notifyStatusChange(KnxValues.CONNECT_STATE);
        String connectPacket = KnxUtils.getInstance(connection).getConnectStatePacket();
        connection.sendData(connectPacket, connection.getGatewayIp(), KnxValues.GATEWAY_PORT);
        // Expiry of this timer is handled by timeOutResponseTimmer, which resends or gives up.
        connection.startResponseTimer(Constants.FIVE_SECONDS);
    }

    @Override
    public void processPacket(DatagramPacket dgp) {
        Log.i(TAG, "CONNECT (processPacket)");
        connection.notifyStatusChange(KnxValues.CONNECT_RESPONSE_STATE);

        // getData returns the packet's whole buffer, so the hex string can run past the received
        // length; each byte becomes two hex characters.
        String dataInHex = Convert.getInstance().byteArrayToHexString(dgp.getData());
        final int EST_LEN = 8;
        int CHANNEL_INICIAL_INDEX = 12;
        int CHANNEL_FINAL_INDEX = 14;
        // The first 8 hex characters, four bytes, are matched to tell which packet type arrived.
        String currentEstructure = dataInHex.substring(0, EST_LEN);
        boolean esConnectResponse = KnxUtils.getInstance(connection).isConnectResponsePacket(currentEstructure);


        if (esConnectResponse) {
            // Hex characters 12 and 13, the seventh byte, are read as the channel id.
            String channel = dataInHex.substring(CHANNEL_INICIAL_INDEX, CHANNEL_FINAL_INDEX);
            Log.i(TAG, "Llegó paquete CONNECT_RESPONSE");
            if (channel.equals(NO_CHANNELS)) {
                Log.e(TAG, "No hay más canales");
                connection.notifyError(KnxValues.ERROR_NO_CHANNELS);
                connection.setStatus(new DisconnectedState(connection));
                connection.startTask();
            } else {
                Log.i(TAG, "Canal = " + channel);
                // The channel is stored before the state change because
                // ConnectionStateState.startTask builds its request from getChannel().
                connection.setChannel(channel);
                // Stopping the timer and resetting the counter to THREE_REPEATS gives the next
                // state its own retry budget.
                connection.destroyResponseTimer();
                connection.setRepeat(Constants.THREE_REPEATS);
                connection.setStatus(new ConnectionStateState(connection));
                connection.startTask();
            }
        } else {
            // Any other packet is ignored and the response timer keeps running.
            Log.e(TAG, "Llego otro paquete");
        }

    }

    @Override
    public void connectDisconnect() {
        Log.i(TAG, "CONNECT (connectDisconnect)");
    }

    @Override
    public void sendData(Data dataObject) {
        Log.i(TAG, "CONNECT (sendData)");
    }

    @Override
    public void inactiveApp() {
        Log.i(TAG, "CONNECT (inactiveApp)");
    }

    @Override
    public void timeOutResponseTimmer() {
        Log.i(TAG, "CONNECT (timeOutResponseTimmer)");
        Log.e(TAG, "Decremento intento");
        // Each timeout lowers the shared counter. While it stays above ZERO_REPEATS the request is
        // resent and a new timer is started; otherwise the error is reported and the state moves
        // to DisconnectedState without sending any disconnect request.
        connection.destroyResponseTimer();
        connection.decrementRepeats();
        if (connection.getRepeat() > Constants.ZERO_REPEATS) {
            startTask();
        } else {
            Log.e(TAG, "Se vencieron los intentos");
            connection.notifyError(KnxValues.ERROR_CONNECTION_TIME_OUT_RESPONSE_TIMER);
            connection.setStatus(new DisconnectedState(connection));
            connection.startTask();
        }
    }

    @Override
    public void timeOutAliveTimmer() {
        Log.i(TAG, "CONNECT (timeOutAliveTimmer)");
    }
}
