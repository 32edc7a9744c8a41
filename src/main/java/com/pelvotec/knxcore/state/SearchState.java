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
 * STATE - BUSQUEDA
 * Puedo pasar a:
 * - Desconectado. Cuando falló el envío del paquete de búsqueda.
 * - Desconectado. Cuando se disparó TimeoutResponseTimer y no quedan repeticiones.
 * - Búsqueda. Cuando disparó TimeoutResponseTimer y le quedan repeticiones.
 * - Descripción. Cuando llegó el paquete de Búsqueda esperado.
 */
class SearchState implements ConnectionState {

    private static String TAG = SearchState.class.getCanonicalName();

    private Connection connection;

    SearchState(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void startTask(){
        Log.i(TAG, "SEARCH (startTask)");
        Log.i(TAG, "Envío paquete SEARCH_REQUEST y activo ResponseTimmer");

        /**
         * Debo enviar por UDP el paquete de búsqueda
         * Debo activar el timmer esperando respuesta
         * Caso Search -> Search (Porque se decrementó el repeat y aun tiene oportunidades)
         */

        try {
            // Any exception from building, sending or arming the timer sends the connection back
            // to DisconnectedState. That state tears everything down.
            connection.notifyStatusChange(KnxValues.SEARCH_STATE);
            String searchRequest = KnxUtils.getInstance(this.connection).getSearchStatePacket();
            // GATEWAY_PORT is the standard KNXnet/IP UDP port. The request goes to the multicast
            // group, not to a known gateway.
            connection.sendData(searchRequest, connection.getGatewayMulticastIp(), KnxValues.GATEWAY_PORT);
            connection.startResponseTimer(Constants.FIVE_SECONDS);
        }catch (Exception e){
            connection.notifyError(KnxValues.ERROR_TIME_OUT_RESPONSE_TIMER);
            connection.setStatus(new DisconnectedState(connection));
            connection.startTask();
        }
    }

    @Override
    public void processPacket(DatagramPacket packet) {
        Log.i(TAG, "SEARCH (processPacket)");

        // This is notified for every datagram received in this state, including ones that are then
        // ignored.
        connection.notifyStatusChange(KnxValues.SEARCH_RESPONSE_STATE);

        /**
         * Cuando me llega el paquete:
         * Resolver que tipo de paquete es: Si es uno esperado continuar, si no lo es solo se registra.
         * Setear Gateway IP.
         * Destruir timmer.
         * Setear repeticiones.
         * Cambio de estado al próximo que es Descripción (DescriptionState)
         * Inicio mi tarea del estado de Descripción
         * Caso Search -> Description
         */
        String packRetrieved = Convert.getInstance().byteArrayToHexString(packet.getData()).substring(0, 8);
        // Only the first 4 bytes, as 8 uppercase hex chars, are compared. That covers header size,
        // version and service type. getData() returns the whole buffer, not just the received
        // length.
        boolean isSR = KnxUtils.getInstance(connection).isSearchResponsePacket(packRetrieved);
        if(isSR){
            // InetAddress.toString() puts a "/" in front of the literal address, so it is
            // stripped.
            connection.setGatewayIp(packet.getAddress().toString().replace("/",""));
            Log.i(TAG, "Llegó paquete SEARCH_RESPONSE");
            Log.i(TAG, "IP Gateway: " + connection.getGatewayIp());
            // The timer is cancelled before the state changes so a pending search timeout cannot
            // fire into DescriptionState. The repeat count is reset so the next state gets its own
            // three attempts.
            connection.destroyResponseTimer();
            connection.setRepeat(Constants.THREE_REPEATS);
            connection.setStatus(new DescriptionState(connection));
            connection.startTask();
        }else{
            // Unrelated packets leave the timer running, so the search timeout still applies.
            Log.e(TAG, "Llegó otro paquete");
        }
    }

    @Override
    public void connectDisconnect() {
        Log.e(TAG, "SEARCH (connectDisconnect)");
    }

    @Override
    public void sendData(Data data) {
        Log.e(TAG, "SEARCH (sendData)");
    }

    @Override
    public void inactiveApp() {
        Log.e(TAG, "SEARCH (inactiveApp)");
    }

    @Override
    public void timeOutResponseTimmer() {
        Log.i(TAG, "SEARCH (timeOutResponseTimmer)");
        Log.e(TAG, "Decremento intento");
        /**
         * Cancelo timmer porque fue disparado.
         * Decremento repetición
         * Si quedan repeticiones reinicio la búsqueda (nuevo timmer), si no paso a Desconectado.
         * Caso Search -> Search
         */
        connection.destroyResponseTimer();
        // With repeat = 3: timeout gives 2 and a resend, then 1 and a resend, then 0 and
        // DISCONNECTED. That is three sends in total.
        connection.decrementRepeats();
        if(connection.getRepeat()>Constants.ZERO_REPEATS){
            startTask();
        }else{
            Log.e(TAG, "Se vencieron los intentos");
            connection.notifyError(KnxValues.ERROR_TIME_OUT_RESPONSE_TIMER);
            connection.setStatus(new DisconnectedState(connection));
            connection.startTask();
        }
    }

    @Override
    public void timeOutAliveTimmer() {
        Log.e(TAG, "SEARCH (timeOutAliveTimmer)");
    }
}
