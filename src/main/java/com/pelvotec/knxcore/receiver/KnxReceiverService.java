package com.pelvotec.knxcore.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.pelvotec.knxcore.interfaces.KNXInterface;
import com.pelvotec.knxcore.support.Convert;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Android Service class to receive independent UDP datagram packets
 * <p>
 * This service listens for datagram packets sent through the network
 * <p>
 */

public class KnxReceiverService extends Service {

    private static String TAG = KnxReceiverService.class.getName();

    // Binder given to clients
    private final IBinder mBinder = new KnxReceiverBinder();

    //Callbacks
    private KNXInterface serviceCallbacks;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Common interface used with {@link KnxReceiverService} to report the events bach to the Activity.
     *
     * @param callbacks Used to recollect the informations back to the main thread
     */
    public void setCallbacks(KNXInterface callbacks) {
        serviceCallbacks = callbacks;
    }

    /**
     * Launches a thread running the UDP receiver
     *
     * @param port DatagramSocket port to listen
     */
    public void startReceiver(final int port) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                processData();
            }

            private void processData() {
                // One socket takes every packet, so none is lost between two receives. It is
                // opened again only after an error.
                DatagramSocket ucSocket = null;
                while (true) {
                    byte[] receivedData = new byte[1000];
                    DatagramPacket receivedDatagramPacket = new DatagramPacket(receivedData, receivedData.length);
                    try {
                        if (ucSocket == null) {
                            ucSocket = new DatagramSocket(port);
                        }
                        ucSocket.receive(receivedDatagramPacket);
                        serviceCallbacks.DataReceived(receivedDatagramPacket);
                    } catch (IOException e) {
                        Log.e(TAG, "ReceiveData - ERROR: ", e);
                        if (ucSocket != null) {
                            ucSocket.close();
                            ucSocket = null;
                        }
                    }
                }
            }
        }).start();
    }

    public void sendData(final InetAddress gatewayIp, final int portToReceive, final String data, final int portToSend) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket ucSocket = null;
                try {
                    byte[] dataToSend = Convert.getInstance().hexStringToByteArray(data);
                    DatagramPacket dgp = new DatagramPacket(dataToSend, dataToSend.length, gatewayIp, portToReceive);
                    ucSocket = new DatagramSocket(portToSend);
                    ucSocket.send(dgp);
                } catch (IOException e) {
                    Log.e(TAG, "sendData - ERROR: ", e);
                } finally {
                    if (ucSocket != null) {
                        ucSocket.close();
                    }
                }
            }
        }).start();
    }

    /**
     * @param intent
     * @param flags
     * @param startId
     * @return START_STICKY
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * {@link Binder}-based API which extends {@link IBinder} for use by local clients.
     */
    public class KnxReceiverBinder extends Binder {
        public KnxReceiverService getService() {
            // Return this instance of KnxReceiverService
            // so clients can call public methods
            return KnxReceiverService.this;
        }
    }
}
