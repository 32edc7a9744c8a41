/*
 * Each test starts a gateway through StandIn, or none at all, starts MainActivity with AppDriver
 * and drives it by clicks. It then checks three things: the Connection's current status, the
 * Connection's own log lines read back from ShadowLog, and the lines the gateway printed, counted
 * with StandIn.count. runUntil waits for real network replies. idleFor jumps the looper clock so
 * keep-alive and retry timers fire without real waiting.
 */
package com.pelvotec.basicknx;

import static com.pelvotec.basicknx.AppDriver.awaitStatus;
import static com.pelvotec.basicknx.AppDriver.connect;
import static com.pelvotec.basicknx.AppDriver.connection;
import static com.pelvotec.basicknx.AppDriver.dialogMessage;
import static com.pelvotec.basicknx.AppDriver.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.pelvotec.basicknx.activity.MainActivity;
import com.pelvotec.knxcore.connection.Connection;
import com.pelvotec.knxcore.support.Convert;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Connect, send, keep-alive and disconnect through MainActivity, against the gateway stand-in in the private network. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /**
     * Keeps only Connection's log messages that begin with the prefix and cuts the prefix off, so
     * callers compare just the state name or the frame text that follows it.
     */
    private static List<String> connectionLog(String prefix) {
        return ShadowLog.getLogsForTag(Connection.class.getCanonicalName()).stream()
                .filter(log -> log.msg.startsWith(prefix))
                .map(log -> log.msg.substring(prefix.length()))
                .collect(Collectors.toList());
    }

    /**
     * Each status change is logged in order, so this list is the whole state history since the
     * test began.
     */
    private static List<String> statuses() {
        return connectionLog("notifyStatusChange - Current State: ");
    }

    private static String status(MainActivity activity) {
        return connection(activity).getCurrentStatus();
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void connectPassesThroughEachStateToConnected() throws Exception {
        // The arguments are multicast group, device name, manufacturer id and channel count.
        // getDeviceName is expected to give "ABB", the name KnxCoreTest maps to id 2, rather than
        // the "Test Gateway" passed here.
        try (StandIn gateway = StandIn.gateway("224.0.23.12", "Test Gateway", "2", "1")) {
            MainActivity activity = AppDriver.start();
            connect(activity);

            assertEquals(List.of("SEARCH_STATE", "SEARCH_RESPONSE_STATE", "DESCRIPTION_STATE", "DESCRIPTION_RESPONSE_STATE",
                    "CONNECT_STATE", "CONNECT_RESPONSE_STATE", "CONNECTION_STATE_STATE", "CONNECTION_STATE_RESPONSE_STATE",
                    "CONNECTED_STATE"), statuses());
            assertEquals("ABB", connection(activity).getDeviceName());
            assertEquals("Disconnect", ((Button) activity.findViewById(R.id.button_connect)).getText().toString());
            assertTrue(activity.findViewById(R.id.button_one).isEnabled());
            assertEquals(1, gateway.count("channel 1 opened"));
        }
    }

    @Test
    public void oneAndZeroArriveAsGroupWrites() throws Exception {
        try (StandIn gateway = StandIn.gateway()) {
            MainActivity activity = AppDriver.start();
            connect(activity);
            ((EditText) activity.findViewById(R.id.group_address)).setText("1/2/3");

            activity.findViewById(R.id.button_one).performClick();
            // Both the gateway's record of the write and its ack must be seen before the next
            // click, so the two writes never overlap.
            runUntil("the write of 1", () -> gateway.count("group 1/2/3 set to 1") == 1 && gateway.count("<- TUNNELLING_ACK") == 1);
            // button_zero is pressed only once the connection is back in CONNECTED_STATE after the
            // first ack.
            awaitStatus(activity, "CONNECTED_STATE");
            activity.findViewById(R.id.button_zero).performClick();
            runUntil("the write of 0", () -> gateway.count("group 1/2/3 set to 0") == 1 && gateway.count("<- TUNNELLING_ACK") == 2);
            awaitStatus(activity, "CONNECTED_STATE");

            // Each gateway ACK stepped the sequence: the second L_Data.req went out as 01.
            assertEquals(2, connection(activity).getSequence());
            assertEquals(1, gateway.count(": 0610042000150401010011"));
            assertTrue(activity.findViewById(R.id.button_zero).isEnabled());
        }
    }

    @Test
    public void invalidGroupAddressShowsDialogAndSendsNothing() throws Exception {
        try (StandIn gateway = StandIn.gateway()) {
            MainActivity activity = AppDriver.start();
            connect(activity);
            EditText address = activity.findViewById(R.id.group_address);
            String notValid = activity.getString(R.string.txt_description_dialog_not_valid_group);

            // The group address field has not been filled in yet, so the first click fails
            // validation. "1/8/3" then fails because its middle level is over 7, the same case as
            // KnxCoreTest's "1/8/0".
            activity.findViewById(R.id.button_one).performClick();
            assertEquals(notValid, dialogMessage());
            address.setText("1/8/3");
            activity.findViewById(R.id.button_zero).performClick();
            assertEquals(notValid, dialogMessage());

            // Gives any request that went out anyway real time to reach the gateway before zero is
            // asserted.
            Thread.sleep(200);
            assertEquals(0, gateway.count("TUNNELLING_REQUEST from"));
            assertEquals("CONNECTED_STATE", status(activity));
        }
    }

    @Test
    public void keepAliveAfterOneHundredSecondsKeepsTheTunnel() throws Exception {
        try (StandIn gateway = StandIn.gateway()) {
            MainActivity activity = AppDriver.start();
            connect(activity);

            // After 99 s of looper time, only the request sent while connecting has reached the
            // gateway. The 100th second fires the keep-alive, which brings the second response.
            idleFor(99);
            assertEquals(1, gateway.count("<- CONNECTIONSTATE_REQUEST"));
            idleFor(1);
            runUntil("the keep-alive answer", () -> gateway.count("-> CONNECTIONSTATE_RESPONSE") == 2
                    && "CONNECTED_STATE".equals(status(activity)));
            assertEquals(0, gateway.count("DISCONNECT"));
        }
    }

    @Test
    public void keepAliveWithoutAnswerShowsErrorAndDisconnects() throws Exception {
        // Declared outside the try because the gateway is closed right after connecting, so the
        // later keep-alive gets no answer.
        MainActivity activity;
        try (StandIn gateway = StandIn.gateway()) {
            activity = AppDriver.start();
            connect(activity);
        }
        // The 100 s brings the first keep-alive. Each following 5 s step lets one pending try time
        // out, three in all.
        idleFor(100);
        for (int repeat = 0; repeat < 3; repeat++) {
            idleFor(5);
        }

        // One CONNECTIONSTATE_REQUEST while connecting, then three keep-alive tries.
        assertEquals(4, connectionLog("SendData - DATA: 06100207").size());
        assertEquals(activity.getString(R.string.txt_description_dialog_comunication_failed), dialogMessage());
        assertTrue(statuses().contains("DISCONNECT_STATE"));
        assertEquals(1, connectionLog("SendData - DATA: 06100209").size());
    }

    @Test
    public void disconnectFreesTheChannel() throws Exception {
        try (StandIn gateway = StandIn.gateway()) {
            MainActivity activity = AppDriver.start();
            connect(activity);

            activity.findViewById(R.id.button_connect).performClick();
            awaitStatus(activity, "DISCONNECTED_STATE");

            assertEquals(1, gateway.count("channel 1 freed"));
            assertEquals("Connect", ((Button) activity.findViewById(R.id.button_connect)).getText().toString());
            assertTrue(activity.findViewById(R.id.button_connect).isEnabled());
        }
    }

    @Test
    public void sequenceWrapsFrom255ToZero() {
        // No gateway is needed because the counter is driven directly. Reset plus 255 steps gives
        // 255, and one more step wraps to 0, so the value never leaves 0..255.
        Connection connection = connection(AppDriver.start());
        connection.resetSequence();
        for (int step = 0; step < 255; step++) {
            connection.addSequence();
        }
        assertEquals(255, connection.getSequence());
        connection.addSequence();
        assertEquals(0, connection.getSequence());
    }

    @Test
    public void noGatewayTriesThreeTimesThenShowsNotResponding() throws Exception {
        // No gateway process runs, so nothing answers. Each of the three 5 s looper steps lets one
        // try time out.
        MainActivity activity = AppDriver.start();

        activity.findViewById(R.id.button_connect).performClick();
        for (int repeat = 0; repeat < 3; repeat++) {
            idleFor(5);
        }

        assertEquals(3, connectionLog("SendData - DATA: 06100201").size());
        assertEquals(activity.getString(R.string.txt_description_dialog_not_responding), dialogMessage());
        assertEquals("DISCONNECTED_STATE", status(activity));

        // After the error the receiver still takes every datagram sent to the connection's port,
        // even several in quick succession.
        byte[] frame = Convert.getInstance().hexStringToByteArray("0610020A00080000");
        // Twenty copies of one datagram are sent in a burst to loopback at the connection's
        // receive port. runUntil then needs one DataReceived log for each, so the receiver must
        // drop none even after the error.
        DatagramPacket packet = new DatagramPacket(frame, frame.length, InetAddress.getLoopbackAddress(), connection(activity).getReceivePort());
        try (DatagramSocket gateway = new DatagramSocket()) {
            for (int sent = 0; sent < 20; sent++) {
                gateway.send(packet);
            }
        }
        runUntil("twenty datagrams", () -> connectionLog("DataReceived - From: ").size() == 20);
    }

    @Test
    public void gatewayWithoutFreeChannelShowsWithoutChannel() throws Exception {
        // A channel count of "0" makes the gateway refuse the connect, and the app has to end in
        // DISCONNECTED_STATE showing the without-channel dialog.
        try (StandIn gateway = StandIn.gateway("224.0.23.12", "Full Gateway", "1", "0")) {
            MainActivity activity = AppDriver.start();

            activity.findViewById(R.id.button_connect).performClick();
            awaitStatus(activity, "DISCONNECTED_STATE");

            assertEquals(activity.getString(R.string.txt_description_dialog_comunication_without_channel), dialogMessage());
            assertEquals(1, gateway.count("no free channel"));
        }
    }
}
