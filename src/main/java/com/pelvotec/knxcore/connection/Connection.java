/*
 * Ties a UI context to the KNX receiver service and keeps the per-connection data the protocol
 * states need: UDP ports, gateway and channel, a one-byte sequence counter, a repeat counter and
 * two timers. It follows the state pattern, so interface calls such as startTask, processPacket or
 * sendData(Data) are logged and passed to the current state object. That object starts as
 * DisconnectedState and is replaced through setStatus. Packets come back from the bound service
 * through DataReceived, and timer tasks posted on Handlers come back as timeOutResponseTimmer and
 * timeOutAliveTimmer, so all three paths end in the same state object. Construct it on a thread
 * with a Looper, and call destroyConnection once when done.
 */
package com.pelvotec.knxcore.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.pelvotec.knxcore.config.KnxValues;
import com.pelvotec.knxcore.interfaces.ConnectionListener;
import com.pelvotec.knxcore.interfaces.ConnectionState;
import com.pelvotec.knxcore.interfaces.KNXInterface;
import com.pelvotec.knxcore.model.Data;
import com.pelvotec.knxcore.receiver.KnxReceiverService;
import com.pelvotec.knxcore.state.DisconnectedState;
import com.pelvotec.knxcore.support.IpUtils;
import com.pelvotec.knxcore.support.UISupport;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Implements ConnectionState itself, so it offers the same calls as the state objects it forwards
 * to.
 */
public class Connection implements KNXInterface, ConnectionState {
    private static final int INIT_SEQUENCE = 0;
    // MAX_SEQUENCE value before increase the sequence value
    private final static int MAX_SEQUENCE = 255;

    /**
     * Static so the static nested service connection and timer tasks can log under the same tag.
     */
    private static String TAG = Connection.class.getCanonicalName();

    private ConnectionListener mConnectionListener;
    /**
     * The same object as mConnectionListener; it also binds the service and supplies the
     * configured multicast address.
     */
    private Context mContext;
    private KnxReceiverService mKnxReceiverService;
    private KNXServiceConnection mConnection;

    /**
     * True only between a successful onServiceConnected and an unbind or service disconnect.
     */
    private boolean mBound;
    private int sendPort;
    private int receivePort;
    /**
     * Kept in 0 to 255 by addSequence.
     */
    private int sequence;
    /**
     * Has no bounds here; states set it, and decrementRepeats lowers it without a floor.
     */
    private int repeat;
    private String currentIp;
    private String gatewayIp;
    private String deviceName;
    private String currentStatus;

    private ConnectionState status;
    private String channel;
    /**
     * A Handler made without a Looper uses the Looper of the constructing thread, so timer tasks
     * run on that thread and construction fails on a thread that has none.
     */
    private Handler responseTimerHandler = new Handler();
    private ResponseTimerTask responseTimerTask;
    private Handler aliveTimerHandler = new Handler();
    private AliveTimerTask aliveTimerTask;


    public Connection(Context context) {
        if (!(context instanceof ConnectionListener)) {
            // The context is used both as a Context and as the listener, so one that is not a
            // listener is rejected at once.
            throw new RuntimeException(context.toString() + " must implement ConnectionListener");
        }
        this.mConnectionListener = (ConnectionListener) context;
        this.mContext = context;
        // Ports are picked before binding because onServiceConnected starts the receiver on
        // receivePort.
        this.initConnectionParameters();
        this.initConectionTimers();
        this.doBindService();
    }

    public Context getContext() {
        return this.mContext;
    }

    private void initConnectionParameters() {
        // Every forwarded call goes to this state until a state calls setStatus.
        status = new DisconnectedState(this);
        currentStatus = KnxValues.DISCONNECTED_STATE;
        this.initPorts();
    }

    private void initPorts(){
        // Read once here, so later address changes are not picked up.
        currentIp = IpUtils.getInstance().getMyCurrentIP();
        this.sendPort = IpUtils.getInstance().getRandomPort();
        this.receivePort = IpUtils.getInstance().getRandomPort();
    }

    private void initConectionTimers() {
        this.responseTimerTask = new ResponseTimerTask(this);
        this.aliveTimerTask = new AliveTimerTask(this);
    }

    /**
     * Call once: afterwards both handlers are null, so the start timer methods must not run again.
     */
    public void destroyConnection() {
        this.doUnbindService();
        this.destroyConnectionTimers();
    }

    private void destroyConnectionTimers() {
        // Pending runs are removed before the tasks lose their Connection, so no queued task fires
        // after the link is cut.
        this.responseTimerHandler.removeCallbacks(responseTimerTask);
        this.responseTimerTask.destroyResponseTimerTask();
        this.responseTimerTask = null;
        this.responseTimerHandler = null;
        this.aliveTimerHandler.removeCallbacks(aliveTimerTask);
        this.aliveTimerTask.destroyAliveTimerTask();
        this.aliveTimerTask = null;
        this.aliveTimerHandler = null;
    }

    /**
     * Static with an explicit reference, so destroyKNXServiceConnection can cut the link to the
     * Connection.
     */
    private static class KNXServiceConnection implements ServiceConnection {
        private Connection connection;

        KNXServiceConnection(Connection connection) {
            this.connection = connection;
        }

        void destroyKNXServiceConnection() {
            this.connection = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.i(TAG, "onServiceConnected");
            try {
                // If the binder is of another type, the cast fails, the error is logged and mBound
                // stays false.
                KnxReceiverService.KnxReceiverBinder mLocalBinder = (KnxReceiverService.KnxReceiverBinder) binder;
                this.connection.mKnxReceiverService = mLocalBinder.getService();
                this.connection.mBound = true;
                // Callbacks are set before the receiver starts, so the first packet already
                // reaches this Connection.
                connection.mKnxReceiverService.setCallbacks(this.connection);
                this.connection.mKnxReceiverService.startReceiver(this.connection.receivePort);
            } catch (ClassCastException e) {
                Log.e(TAG, "onServiceConnected - ERROR: ", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            this.connection.mBound = false;
        }
    }

    private void doBindService() {
        // Skips a second bind while a service is bound.
        if (!this.mBound) {
            final Intent intent = new Intent(this.mContext, KnxReceiverService.class);
            this.mConnection = new KNXServiceConnection(this);
            this.mContext.bindService(intent, this.mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void doUnbindService() {
        // Unbinds whenever doBindService has bound, even before onServiceConnected.
        if (this.mConnection != null) {
            this.mContext.unbindService(this.mConnection);
            this.mBound = false;
            // Clears the nested object's reference so it no longer holds this Connection.
            this.mConnection.destroyKNXServiceConnection();
        }
    }

    @Override
    public void DataReceived(DatagramPacket packet) {
        Log.i(TAG, "DataReceived - From: " + packet.getAddress() + " - Data: " + Arrays.toString(packet.getData()));
        this.processPacket(packet);
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setStatus(ConnectionState status) {
        this.status = status;
    }

    public String getCurrentIp() {
        return this.currentIp;
    }

    public int getReceivePort() {
        return receivePort;
    }

    public String getGatewayIp() {
        return this.gatewayIp;
    }

    public void setGatewayIp(String gatewayIp) {
        this.gatewayIp = gatewayIp;
    }

    public String getGatewayMulticastIp() {
        // Read from user settings on every call rather than stored.
        return UISupport.getInstance().getUserConfigMulticastIP(this.getContext().getApplicationContext());
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    /**
     * The status is stored before the listener is told, so getCurrentStatus inside the callback
     * gives the new value.
     */
    public void notifyStatusChange(String status) {
        Log.i(TAG, "notifyStatusChange - Current State: " + status);
        this.currentStatus = status;
        mConnectionListener.onConnectionStatusChanged(status);
    }

    public void notifyError(String error) {
        Log.i(TAG, "notifyError: " + error);
        // A fresh send port is drawn before the listener hears the error. The receive port stays,
        // since the receiver keeps listening on it.
        this.sendPort = IpUtils.getInstance().getRandomPort();
        mConnectionListener.onError(error);
    }

    public void destroyResponseTimer(){
        Log.i(TAG, "destroyResponseTimer: ");
        // The handler is null after destroyConnection, and this check tolerates that.
        if (this.responseTimerHandler != null)
            this.responseTimerHandler.removeCallbacks(this.responseTimerTask);
    }

    public void destroyAliveTimer(){
        Log.i(TAG, "destroyAliveTimer: ");
        if(this.aliveTimerHandler != null)
            this.aliveTimerHandler.removeCallbacks(this.aliveTimerTask);
    }

    public void resetSequence() {
        Log.i(TAG, "resetSequence: ");
        this.sequence = INIT_SEQUENCE;
    }

    public void closeUDPPort() {
        Log.i(TAG, "closeUDPPort: ");
        //TODO implement close UDP port
    }

    public void openUDPPort() {
        Log.i(TAG, "openUDPPort: ");
        //TODO implement Open UDP port
    }

    /**
     * Like the other interface methods below, it only logs and forwards to the current state, so
     * the state that is set decides what happens.
     */
    @Override
    public void startTask() {
        Log.i(TAG, "startTask: ");
        this.status.startTask();
    }

    @Override
    public void processPacket(DatagramPacket packet) {
        Log.i(TAG, "processPacket: ");
        this.status.processPacket(packet);
    }

    @Override
    public void connectDisconnect() {
        Log.i(TAG, "connectDisconnect: ");
        this.status.connectDisconnect();
    }

    @Override
    public void sendData(Data data) {
        Log.i(TAG, "sendData: ");
        this.status.sendData(data);
    }

    @Override
    public void inactiveApp() {
        Log.i(TAG, "inactiveApp: ");
        this.status.inactiveApp();
    }

    @Override
    public void timeOutResponseTimmer() {
        Log.i(TAG, "timeOutResponseTimmer: ");
        this.status.timeOutResponseTimmer();
    }

    @Override
    public void timeOutAliveTimmer() {
        Log.i(TAG, "timeOutAliveTimmer: ");
        this.status.timeOutAliveTimmer();
    }

    /**
     * Resolves the target address and hands the text to the service, which sends it from sendPort;
     * an address that cannot be resolved is logged and nothing is sent.
     */
    public void sendData(String data, String ip, int port) {
        try {
            Log.i(TAG, "SendData - FROM: " + this.getCurrentIp() + " - Receiver Port: " + this.receivePort + " - Send Port: " + this.sendPort);
            Log.i(TAG, "SendData - DATA: " + data + " - TO: " + ip + " - Port: " + port);
            InetAddress address = InetAddress.getByName(ip);
            this.mKnxReceiverService.sendData(address, port, data, this.sendPort);
        } catch (UnknownHostException e) {
            Log.e(TAG, "SendData - Error: ", e);
        }
    }

    public void addSequence() {
        // Wraps after 255: 254 becomes 255 and 255 becomes 0, so the value fits in one byte.
        if (this.sequence < MAX_SEQUENCE) {
            this.sequence++;
        } else {
            this.sequence = INIT_SEQUENCE;
        }
        Log.d(TAG, "addSequence: " + sequence);
    }

    public int getSequence() {
        return sequence;
    }

    /**
     * Callers check the count, and it can go below zero.
     */
    public void decrementRepeats() {
        Log.i(TAG, "decrementRepeats: ");
        this.repeat--;
    }

    public void startResponseTimer(int millis) {
        Log.i(TAG, "startResponseTimer - Seconds: " + millis);
        // Removing a pending run first keeps at most one timeout queued: starting with 2000 at 0
        // ms and again at 1000 ms fires once, at 3000 ms.
        this.responseTimerHandler.removeCallbacks(this.responseTimerTask);
        this.responseTimerHandler.postDelayed(this.responseTimerTask, millis);
    }

    public void startAliveTimer(int millis) {
        Log.i(TAG, "startAliveTimer - Seconds: " + millis);
        // Same restart rule as the response timer, on its own handler and task.
        this.aliveTimerHandler.removeCallbacks(this.aliveTimerTask);
        this.aliveTimerHandler.postDelayed(this.aliveTimerTask, millis);
    }

    /**
     * Runs on the handler's thread when the response timer expires, and reports the timeout to the
     * current state through the Connection.
     */
    private static class ResponseTimerTask implements Runnable {
        private Connection connection;

        void destroyResponseTimerTask() {
            this.connection = null;
        }

        ResponseTimerTask(Connection connection) {
            this.connection = connection;
        }

        @Override
        public void run() {
            Log.i(TAG, "ResponseTimerTask - run: ");
            this.connection.timeOutResponseTimmer();
        }
    }

    /**
     * Like ResponseTimerTask, but reports an alive-timer expiry.
     */
    private static class AliveTimerTask implements Runnable {
        private Connection connection;

        void destroyAliveTimerTask() {
            this.connection = null;
        }

        AliveTimerTask(Connection connection) {
            this.connection = connection;
        }

        @Override
        public void run() {
            Log.i(TAG, "AliveTimerTask - run: ");
            this.connection.timeOutAliveTimmer();
        }
    }
}
