package com.pelvotec.knxcore.state;

import android.util.Log;

import com.pelvotec.knxcore.config.Constants;
import com.pelvotec.knxcore.config.KnxValues;
import com.pelvotec.knxcore.connection.Connection;
import com.pelvotec.knxcore.interfaces.ConnectionState;
import com.pelvotec.knxcore.model.Data;

import java.net.DatagramPacket;

/**
 * STATE - DESCONECTADO
 * Puedo pasar a:
 * - Búsqueda. Porque se apretó el botón 'Connect'.
 */
public class DisconnectedState implements ConnectionState {

    /**
     * Handlers for events that do nothing in this state only log, at error level.
     */
    private static String TAG = DisconnectedState.class.getCanonicalName();

    private Connection connection;

    private String state;

    public DisconnectedState(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void startTask(){
        Log.i(TAG, "DISCONNECTED (startTask)");
        /**
         * Debo destruir todos los timers que queden pendientes.
         * Reseteo la secuencia
         * Cierro puerto UDP
         * Reseteo el canal
         * Notifico
         */
        Log.i(TAG, "Destruyo timers, reseteo secuencia, reseteo canal y cierro puerto.");
        // Teardown cancels both timers before closing the port and clearing the channel. In this
        // state a late timeout only logs.
        connection.destroyResponseTimer();
        connection.destroyAliveTimer();
        connection.resetSequence();
        connection.closeUDPPort();
        // A null channel means no tunnel is open. The next connection gets a new channel.
        connection.setChannel(null);
        connection.notifyStatusChange(KnxValues.DISCONNECTED_STATE);
    }

    @Override
    public void processPacket(DatagramPacket packet) {
        Log.e(TAG, "DISCONNECTED (processPacket)");
    }

    @Override
    public void connectDisconnect() {
        Log.i(TAG, "DISCONNECTED (connectDisconnect)");
        Log.i(TAG, "Presionaron Connect, abro puerto, seteo repeticiones y cambio de estado.");
        /**
         * Abro el puerto UDP para recibir paquetes.
         * Repeat = 3
         * Cambio de estado al próximo que es Búsqueda
         * Inicio mi tarea del estado de Búsqueda
         * Caso Disconnected -> Connect
         */
        this.connection.openUDPPort();
        // Three attempts means SearchState sends up to three requests, each waiting 5000 ms, so
        // about 15 s pass before it falls back to DISCONNECTED.
        this.connection.setRepeat(Constants.THREE_REPEATS);
        // The state is set before startTask so the call reaches SearchState.
        this.connection.setStatus(new SearchState(this.connection));
        this.connection.startTask();
    }

    @Override
    public void sendData(Data data) {
        Log.e(TAG, "DISCONNECTED (sendData)");
    }

    @Override
    public void inactiveApp() {
        Log.e(TAG, "DISCONNECTED (inactiveApp)");
    }

    @Override
    public void timeOutResponseTimmer() {
        Log.e(TAG, "DISCONNECTED (timeOutResponseTimmer)");
    }

    @Override
    public void timeOutAliveTimmer() {
        Log.e(TAG, "DISCONNECTED (timeOutAliveTimmer)");
    }
}
