/*
 * Ends the tunnel. It sends a disconnect request for the stored channel and moves to
 * DisconnectedState when a disconnect response arrives, or after reporting an error once
 * response-timer retries run out. It is entered from ConnectedState on a user disconnect or
 * exhausted retries, and from ConnectionStateState on exhausted retries. Other events are only
 * logged.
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

class DisconnectState implements ConnectionState {

    //TAGS
    private static String TAG = DisconnectState.class.getCanonicalName();

    //VARIABLES
    private Connection connection;

    DisconnectState(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void startTask() {
        Log.i(TAG, "DISCONNECT (startTask)");
        Log.i(TAG, "Envío paquete DISCONNECT_REQUEST y activo ResponseTimmer");
        connection.notifyStatusChange(KnxValues.DISCONNECT_STATE);
        // Uses the channel ConnectState left on the Connection; the request is rebuilt on each
        // retry.
        String disconnectPacket = KnxUtils.getInstance(connection).getDisconnectStatePacket(connection.getChannel());
        connection.sendData(disconnectPacket, connection.getGatewayIp(), KnxValues.GATEWAY_PORT);
        connection.startResponseTimer(Constants.FIVE_SECONDS);
    }

    @Override
    public void processPacket(DatagramPacket dgp) {
        Log.i(TAG, "DISCONNECT (processPacket)");
        connection.notifyStatusChange(KnxValues.DISCONNECT_RESPONSE_STATE);

        String dataInHex = Convert.getInstance().byteArrayToHexString(dgp.getData());

        final int EST_LEN = 8;
        // Only the four-byte header is matched; the channel in the reply is not checked.
        String currentEstructure = dataInHex.substring(0, EST_LEN);
        boolean isDisconnectResponse = KnxUtils.getInstance(connection).isDisconnectResponsePacket(currentEstructure);

        if (isDisconnectResponse) {
            Log.i(TAG, "Llegó DISCONNECT_RESPONSE");
            // The response timer is stopped before leaving, as in the other states' success paths.
            connection.destroyResponseTimer();
            connection.setStatus(new DisconnectedState(connection));
            connection.startTask();
        } else {
            Log.e(TAG, "Llegó otro paquete");
        }
    }

    @Override
    public void connectDisconnect() {
        Log.e(TAG, "DISCONNECT (connectDisconnect)");
    }

    @Override
    public void sendData(Data dataObject) {
        Log.e(TAG, "DISCONNECT (sendData)");
    }

    @Override
    public void inactiveApp() {
        Log.e(TAG, "DISCONNECT (inactiveApp)");
    }

    @Override
    public void timeOutResponseTimmer() {
        Log.i(TAG, "DISCONNECT (timeOutResponseTimmer)");
        Log.e(TAG, "Decremento intento");
        connection.destroyResponseTimer();
        // The counter is never reset in this state, so it retries with whatever count the previous
        // state left. After ConnectedState or ConnectionStateState has used up its retries, the
        // first timeout here already ends in DisconnectedState.
        connection.decrementRepeats();
        if (connection.getRepeat() > Constants.ZERO_REPEATS) {
            startTask();
        } else {
            Log.e(TAG, "Se vencieron los intentos");
            connection.notifyError(KnxValues.ERROR_CONNECTION_TIME_OUT_RESPONSE_TIMER);
            // Either way the connection ends in DisconnectedState, with or without the gateway's
            // reply.
            connection.setStatus(new DisconnectedState(connection));
            connection.startTask();
        }
    }

    @Override
    public void timeOutAliveTimmer() {
        Log.e(TAG, "DISCONNECT (timeOutAliveTimmer)");
    }
}
