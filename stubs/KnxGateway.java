// Stand-in for a KNX IP gateway (a device): a small KNXnet/IP responder for the private test network.
// It joins the multicast group on UDP 3671 and answers SEARCH, DESCRIPTION, CONNECT,
// CONNECTIONSTATE, TUNNELLING and DISCONNECT. Each reply is built from the request and sent to the
// HPAI endpoint that the request carries (a tunnelling frame goes to the channel's data endpoint).
// It prints each frame it gets and each group write it carries out.
//
// Usage: java stubs/KnxGateway.java [multicast-group] [device-name] [manufacturer-id] [channels]
// Defaults: 224.0.23.12 "KNX IP Gateway" 1 1
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers KNXnet/IP frames from one loop: serve reads each datagram, handle picks a reply by
 * service type, and reply adds the six-byte header and sends it after a short delay, while
 * dataEndpoints and ownSequences hold per-channel state from CONNECT to DISCONNECT. Unlike a real
 * gateway, nothing reaches a KNX bus: group writes are only printed, and each tunnelled frame is
 * echoed back as a confirmation.
 */
public class KnxGateway {

    private static final int PORT = 3671;
    /** A device's processing time before it answers. */
    private static final int REPLY_DELAY_MILLIS = 10;
    private static final int BUS_DELAY_MILLIS = 50;
    private static final int INDIVIDUAL_ADDRESS = 0x1101;

    private final String deviceName;
    private final int manufacturerId;
    private final int channels;
    private final InetAddress group;
    private final MulticastSocket socket;
    /** Open channels and the data endpoint each one sends its tunnelling frames to. */
    private final Map<Integer, InetSocketAddress> dataEndpoints = new HashMap<>();
    private final Map<Integer, Integer> ownSequences = new HashMap<>();

    KnxGateway(InetAddress group, String deviceName, int manufacturerId, int channels) throws Exception {
        this.group = group;
        this.deviceName = deviceName;
        this.manufacturerId = manufacturerId;
        this.channels = channels;
        this.socket = new MulticastSocket(PORT);
        this.socket.joinGroup(new InetSocketAddress(group, 0), null);
    }

    public static void main(String[] args) throws Exception {
        InetAddress group = InetAddress.getByName(args.length > 0 ? args[0] : "224.0.23.12");
        String name = args.length > 1 ? args[1] : "KNX IP Gateway";
        int manufacturer = args.length > 2 ? Integer.parseInt(args[2]) : 1;
        int channels = args.length > 3 ? Integer.parseInt(args[3]) : 1;
        KnxGateway gateway = new KnxGateway(group, name, manufacturer, channels);
        System.out.println("gateway listening on " + group.getHostAddress() + ":" + PORT + " as '" + name
                + "', manufacturer " + manufacturer + ", " + channels + " channel(s)");
        gateway.serve();
    }

    void serve() throws Exception {
        byte[] buffer = new byte[1024];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            socket.receive(packet);
            byte[] frame = new byte[packet.getLength()];
            System.arraycopy(packet.getData(), 0, frame, 0, frame.length);
            try {
                handle(frame, (InetSocketAddress) packet.getSocketAddress());
            } catch (RuntimeException e) {
                System.out.println("bad frame " + hex(frame) + ": " + e);
            }
        }
    }

    private void handle(byte[] frame, InetSocketAddress from) throws Exception {
        if (frame.length < 6 || frame[0] != 0x06 || frame[1] != 0x10) {
            System.out.println("<- not KNXnet/IP from " + from + ": " + hex(frame));
            return;
        }
        int service = u16(frame, 2);
        System.out.println("<- " + serviceName(service) + " from " + from + ": " + hex(frame));
        switch (service) {
            case 0x0201:
                reply(0x0202, hpai(frame, 6), concat(ownHpai(hpai(frame, 6)), deviceDib(), serviceFamiliesDib()));
                break;
            case 0x0203:
                reply(0x0204, hpai(frame, 6), concat(deviceDib(), serviceFamiliesDib(), manufacturerDib()));
                break;
            case 0x0205:
                connect(frame);
                break;
            case 0x0207: {
                int channel = frame[6] & 0xFF;
                int status = dataEndpoints.containsKey(channel) ? 0x00 : 0x21;
                reply(0x0208, hpai(frame, 8), new byte[]{(byte) channel, (byte) status});
                break;
            }
            case 0x0209: {
                int channel = frame[6] & 0xFF;
                if (dataEndpoints.remove(channel) != null) {
                    ownSequences.remove(channel);
                    System.out.println("channel " + channel + " freed");
                }
                reply(0x020A, hpai(frame, 8), new byte[]{(byte) channel, 0x00});
                break;
            }
            case 0x0420:
                tunnel(frame);
                break;
            default:
                break;
        }
    }

    private void connect(byte[] frame) throws Exception {
        InetSocketAddress control = hpai(frame, 6);
        InetSocketAddress data = hpai(frame, 14);
        int channel = 0;
        // Channels are given out from 1 up to the configured count, but the requested connection
        // type is never checked and the reply always carries a tunnel CRD, whereas a real gateway
        // refuses types it does not support.
        for (int candidate = 1; candidate <= channels && channel == 0; candidate++) {
            if (!dataEndpoints.containsKey(candidate)) {
                channel = candidate;
            }
        }
        if (channel == 0) {
            System.out.println("no free channel");
            // E_NO_MORE_CONNECTIONS, with channel 00
            reply(0x0206, control, new byte[]{0x00, 0x24});
            return;
        }
        // A channel stays open until DISCONNECT because this stub has no heartbeat timeout,
        // whereas a real gateway closes a channel when its client sends no CONNECTIONSTATE_REQUEST
        // for about two minutes.
        dataEndpoints.put(channel, data);
        ownSequences.put(channel, 0);
        System.out.println("channel " + channel + " opened for " + data);
        byte[] crd = {0x04, 0x04, (byte) (INDIVIDUAL_ADDRESS >> 8), (byte) INDIVIDUAL_ADDRESS};
        reply(0x0206, control, concat(new byte[]{(byte) channel, 0x00}, ownHpai(control), crd));
    }

    private void tunnel(byte[] frame) throws Exception {
        int channel = frame[7] & 0xFF;
        // The client's sequence number is read only to echo it in the ack, so unlike a real
        // gateway this one never drops a repeated or out-of-order frame.
        int sequence = frame[8] & 0xFF;
        InetSocketAddress data = dataEndpoints.get(channel);
        if (data == null) {
            System.out.println("tunnelling on closed channel " + channel);
            return;
        }
        reply(0x0421, data, new byte[]{0x04, (byte) channel, (byte) sequence, 0x00});
        byte[] cemi = new byte[frame.length - 10];
        System.arraycopy(frame, 10, cemi, 0, cemi.length);
        int cemiData = 2 + (cemi[1] & 0xFF);
        boolean groupDestination = (cemi[cemiData + 1] & 0x80) != 0;
        int destination = u16(cemi, cemiData + 4);
        int apci = ((cemi[cemiData + 7] & 0x03) << 8) | (cemi[cemiData + 8] & 0xC0);
        if (cemi[0] == 0x11 && groupDestination && apci == 0x80) {
            int value = cemi[cemiData + 6] == 1 ? cemi[cemiData + 8] & 0x3F : cemi[cemiData + 9] & 0xFF;
            System.out.println("group " + (destination >> 11) + "/" + ((destination >> 8) & 0x07) + "/" + (destination & 0xFF)
                    + " set to " + value);
        }
        // The bus confirms the frame a little later: L_Data.con with the gateway's own sequence.
        Thread.sleep(BUS_DELAY_MILLIS);
        cemi[0] = 0x2E;
        int ownSequence = ownSequences.get(channel);
        ownSequences.put(channel, (ownSequence + 1) & 0xFF);
        // The confirmation is sent once without waiting for the client's TUNNELLING_ACK, so
        // nothing is resent if that ack never arrives.
        reply(0x0420, data, concat(new byte[]{0x04, (byte) channel, (byte) ownSequence, 0x00}, cemi));
    }

    private void reply(int service, InetSocketAddress to, byte[] body) throws Exception {
        int length = 6 + body.length;
        byte[] frame = concat(new byte[]{0x06, 0x10, (byte) (service >> 8), (byte) service, (byte) (length >> 8), (byte) length}, body);
        Thread.sleep(REPLY_DELAY_MILLIS);
        socket.send(new DatagramPacket(frame, frame.length, to));
        System.out.println("-> " + serviceName(service) + " to " + to + ": " + hex(frame));
    }

    /** The HPAI at offset: length 08, protocol 01 (UDP), IPv4 address, port. */
    private static InetSocketAddress hpai(byte[] frame, int offset) throws Exception {
        byte[] ip = {frame[offset + 2], frame[offset + 3], frame[offset + 4], frame[offset + 5]};
        return new InetSocketAddress(InetAddress.getByAddress(ip), u16(frame, offset + 6));
    }

    /** This gateway's own endpoint, as seen from the client. */
    private static byte[] ownHpai(InetSocketAddress client) throws Exception {
        byte[] ip;
        try (DatagramSocket probe = new DatagramSocket()) {
            probe.connect(client);
            ip = probe.getLocalAddress().getAddress();
        }
        return new byte[]{0x08, 0x01, ip[0], ip[1], ip[2], ip[3], (byte) (PORT >> 8), (byte) PORT};
    }

    private byte[] deviceDib() {
        byte[] dib = new byte[54];
        dib[0] = 54;
        dib[1] = 0x01;
        dib[2] = 0x02; // TP1
        dib[4] = (byte) (INDIVIDUAL_ADDRESS >> 8);
        dib[5] = (byte) INDIVIDUAL_ADDRESS;
        dib[8] = (byte) (manufacturerId >> 8);
        dib[9] = (byte) manufacturerId;
        System.arraycopy(group.getAddress(), 0, dib, 14, 4);
        byte[] name = deviceName.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(name, 0, dib, 24, Math.min(name.length, 29));
        return dib;
    }

    private static byte[] serviceFamiliesDib() {
        // Core, device management and tunnelling, each at version 1.
        return new byte[]{0x08, 0x02, 0x02, 0x01, 0x03, 0x01, 0x04, 0x01};
    }

    private byte[] manufacturerDib() {
        return new byte[]{0x04, (byte) 0xFE, (byte) (manufacturerId >> 8), (byte) manufacturerId};
    }

    private static String serviceName(int service) {
        switch (service) {
            case 0x0201: return "SEARCH_REQUEST";
            case 0x0202: return "SEARCH_RESPONSE";
            case 0x0203: return "DESCRIPTION_REQUEST";
            case 0x0204: return "DESCRIPTION_RESPONSE";
            case 0x0205: return "CONNECT_REQUEST";
            case 0x0206: return "CONNECT_RESPONSE";
            case 0x0207: return "CONNECTIONSTATE_REQUEST";
            case 0x0208: return "CONNECTIONSTATE_RESPONSE";
            case 0x0209: return "DISCONNECT_REQUEST";
            case 0x020A: return "DISCONNECT_RESPONSE";
            case 0x0420: return "TUNNELLING_REQUEST";
            case 0x0421: return "TUNNELLING_ACK";
            default: return String.format("SERVICE_%04X", service);
        }
    }

    private static int u16(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }
}
