/*
 * Sends a description request to the gateway. On a description response, it forwards the raw hex
 * to RequestManager, stores a manufacturer name read from the reply, and moves to ConnectState
 * with the counter reset to THREE_REPEATS. Response-timer timeouts resend the request until the
 * shared counter runs out, then report ERROR_TIME_OUT_RESPONSE_TIMER and move to
 * DisconnectedState. Other events are only logged.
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
import com.pelvotec.knxcore.support.Manufacturers;
import com.pelvotec.knxcore.volley.RequestManager;

import java.net.DatagramPacket;

class DescriptionState implements ConnectionState {

    //CONSTANTS
    private static final int NIBBLE = 2; //2 HexNumbers = 1 Byte
    /**
     * Byte 60 of the reply, hex characters 120-121, is read as a length.
     */
    private static final int BEGIN_INDEX_DIB_SERVICE_FAMILY = 60 * NIBBLE;
    private static final int END_INDEX_DIB_SERVICE_FAMILY = BEGIN_INDEX_DIB_SERVICE_FAMILY + NIBBLE;
    /**
     * Hex characters skipped after the block of that length, before the manufacturer id.
     */
    private static final int GAP = 4; //4 hex chars
    /**
     * The id spans four hex characters, that is, two bytes.
     */
    private static final int MANUFACTURER_ID_LENGTH = 4;
    private static String TAG = DescriptionState.class.getCanonicalName();
    private Connection connection;

    DescriptionState(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void startTask() {
        Log.i(TAG, "DESCRIPTION (startTask)");
        Log.i(TAG, "Envío paquete DESCRPTION_REQUEST y activo ResponseTimmer");
        connection.notifyStatusChange(KnxValues.DESCRIPTION_STATE);
        String descriptionPacket = KnxUtils.getInstance(connection).getDescriptionStatePacket();
        connection.sendData(descriptionPacket, connection.getGatewayIp(), KnxValues.GATEWAY_PORT);
        connection.startResponseTimer(Constants.FIVE_SECONDS);
    }

    @Override
    public void processPacket(DatagramPacket dgp) {
        Log.i(TAG, "DESCRIPTION (processPacket)");
        connection.notifyStatusChange(KnxValues.DESCRIPTION_RESPONSE_STATE);

        String dataInHex = Convert.getInstance().byteArrayToHexString(dgp.getData());
        final int EST_LEN = 8;
        String estructuraActual = dataInHex.substring(0, EST_LEN);
        boolean isDescriptionResponse = KnxUtils.getInstance(connection).isDescriptionResponsePacket(estructuraActual);

        if (isDescriptionResponse) {
            Log.i(TAG, "Llegó paquete DESCRIPTION_RESPONSE");
            // The whole hex string is forwarded, including any buffer bytes past the received
            // length.
            sendDataToServer(dataInHex);
            connection.setDeviceName(getManufactureNameFromData(dataInHex));
            connection.destroyResponseTimer();
            connection.setRepeat(Constants.THREE_REPEATS);
            connection.setStatus(new ConnectState(connection));
            connection.startTask();
        } else {
            Log.e(TAG, "Llegó otro paquete");
        }
    }

    private String getManufactureNameFromData(String data) {
        try {
            // The byte at character 120 is read as a length in bytes and used to jump to the id.
            // For example, if it parses as 10, index = 120 + 10 * 2 + 4 = 144, and characters
            // 144-147 hold the id.
            String serviceFamilyHex = data.substring(BEGIN_INDEX_DIB_SERVICE_FAMILY, END_INDEX_DIB_SERVICE_FAMILY);
            int index = Convert.getInstance().hexStringToDecimal(serviceFamilyHex);
            index = BEGIN_INDEX_DIB_SERVICE_FAMILY + (index * NIBBLE) + GAP;

            String manufactureIdhexadecimal = data.substring(index, index + MANUFACTURER_ID_LENGTH);
            int manufactureId = Convert.getInstance().hexStringToDecimal(manufactureIdhexadecimal);
            return Manufacturers.getInstance().getManufacturerName(connection.getContext(), manufactureId);
        } catch (Exception e) {
            Log.e(TAG, "getManufactureNameFromData: ", e);
            return Manufacturers.getInstance().getManufacturerName(connection.getContext(), 0);
        }
    }

    @Override
    public void connectDisconnect() {
        Log.e(TAG, "DESCRIPTION (connectDisconnect)");
    }

    @Override
    public void sendData(Data dataObject) {
        Log.e(TAG, "DESCRIPTION (sendData)");
    }

    @Override
    public void inactiveApp() {
        Log.e(TAG, "DESCRIPTION (inactiveApp)");
    }

    @Override
    public void timeOutResponseTimmer() {
        Log.i(TAG, "DESCRIPTION (timeOutResponseTimmer)");
        Log.e(TAG, "Decremento intento");
        connection.destroyResponseTimer();
        connection.decrementRepeats();
        // Failure here reports ERROR_TIME_OUT_RESPONSE_TIMER, not the connection variant used by
        // the other states, and goes straight to DisconnectedState.
        if (connection.getRepeat() > Constants.ZERO_REPEATS) {
            startTask();
        } else {
            Log.e(TAG, "Se vencieron los intentos");
            connection.notifyError(KnxValues.ERROR_TIME_OUT_RESPONSE_TIMER);
            connection.setStatus(new DisconnectedState(connection));
            connection.startTask();
        }
    }

    @Override
    public void timeOutAliveTimmer() {
        Log.e(TAG, "DESCRIPTION (timeOutAliveTimmer)");
    }

    private void sendDataToServer(String data) {
        RequestManager.getInstance().sendDataToServer(data);
    }
}
