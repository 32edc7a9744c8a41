/*
 * Checks the connection with the gateway for the stored channel. A matching response returns the
 * connection to ConnectedState with the retry counter reset to THREE_REPEATS. This state is
 * entered from ConnectState once a channel is assigned, and from ConnectedState when the alive
 * timer expires. Response-timer timeouts resend the request until the counter runs out, then
 * report an error and move to DisconnectState; other events are only logged.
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

class ConnectionStateState implements ConnectionState {

    //TAGS
    private static String TAG = ConnectionStateState.class.getCanonicalName();

    //VARIABLES
    private Connection connection;

    ConnectionStateState(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void startTask() {
        Log.i(TAG, "CONNECTIONSTATE (startTask)");
        Log.i(TAG, "Envío paquete CONNECTIONSTATE_REQUEST y activo ResponseTimer");
        connection.notifyStatusChange(KnxValues.CONNECTION_STATE_STATE);
        String connectionStatePacket = KnxUtils.getInstance(connection).getConnectionStatePacket(connection.getChannel());
        connection.sendData(connectionStatePacket, connection.getGatewayIp(), KnxValues.GATEWAY_PORT);
        // startTask does not reset the repeat counter, so the number of retries depends on what
        // the previous state left, such as a count already lowered by ConnectedState send
        // timeouts.
        connection.startResponseTimer(Constants.FIVE_SECONDS);
    }

    @Override
    public void processPacket(DatagramPacket dgp) {
        Log.i(TAG, "CONNECTIONSTATE (processPacket)");
        connection.notifyStatusChange(KnxValues.CONNECTION_STATE_RESPONSE_STATE);

        String dataInHex = Convert.getInstance().byteArrayToHexString(dgp.getData());
        final int EST_LEN = 8;
        String currentEstructure = dataInHex.substring(0, EST_LEN);
        // Only the first four bytes are matched; the channel in the reply is not compared.
        boolean isConnectionStateResponse = KnxUtils.getInstance(connection).isConnectionResponsePacket(currentEstructure);

        if (isConnectionStateResponse) {
            Log.i(TAG, "Llegó paquete CONNECTIONSTATE_RESPONSE");
            // The response timer is stopped before ConnectedState.startTask arms the alive timer,
            // so no resend follows the answer.
            connection.destroyResponseTimer();
            connection.setStatus(new ConnectedState(connection));
            connection.setRepeat(Constants.THREE_REPEATS);
            connection.startTask();
        } else {
            Log.e(TAG, "Llegó otro paquete");
        }
    }

    @Override
    public void connectDisconnect() {
        Log.e(TAG, "CONNECTIONSTATE (connectDisconnect)");
    }

    @Override
    public void sendData(Data dataObject) {
        Log.e(TAG, "CONNECTIONSTATE (sendData)");
    }

    @Override
    public void inactiveApp() {
        Log.e(TAG, "CONNECTIONSTATE (inactiveApp)");
    }

    @Override
    public void timeOutResponseTimmer() {
        Log.i(TAG, "CONNECTIONSTATE (timeOutResponseTimmer)");
        Log.e(TAG, "Decremento intento");
        connection.destroyResponseTimer();
        connection.decrementRepeats();
        // While the lowered counter stays above ZERO_REPEATS the request is resent; otherwise
        // DisconnectState is entered to send a disconnect request for the channel.
        if (connection.getRepeat() > Constants.ZERO_REPEATS) {
            startTask();
        } else {
            Log.e(TAG, "Se vencieron los intentos");
            connection.notifyError(KnxValues.ERROR_CONNECTION_TIME_OUT_RESPONSE_TIMER);
            connection.setStatus(new DisconnectState(connection));
            connection.startTask();
        }
    }

    @Override
    public void timeOutAliveTimmer() {
        Log.e(TAG, "CONNECTIONSTATE (timeOutAliveTimmer)");
    }
}
