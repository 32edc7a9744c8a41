/*
 * Builds outgoing request packets as hex strings and recognises incoming ones by their first four
 * bytes. Each builder joins a shared identifier, a service code from KnxValues, a per-packet
 * header constant and a body. Bodies that name a return address use the cached local IP and
 * receive port in hex. getInstance fills that cache from the Connection passed in, so the
 * connection's current IP and receive port must be set before the first call, as SearchState
 * relies on before sending its search request.
 */
package com.pelvotec.knxcore.support;

import com.pelvotec.knxcore.config.KnxValues;
import com.pelvotec.knxcore.connection.Connection;
import com.pelvotec.knxcore.model.Data;

import java.lang.ref.WeakReference;

public class KnxUtils {

    private static final String SEARCH_HEADER = "000E";
    private static final String DESCRIPTION_HEADER = "000E";
    private static final String CONNECT_HEADER = "001A";
    private static final String CONNECTION_HEADER = "0010";
    private static final String TUNELLING_HEADER = "000A";
    private static final String SEND_BOOLEAN_DATA_HEADER = "0015";
    private static final String SEND_BYTE_DATA_HEADER = "0016";
    private static final String DISCONNECT_HEADER = "0010";

    private static final String TUNELLING_BODY_START = "04";
    private static final String TUNELLING_BODY_END = "00";
    private static final String CONNECTION_BODY = "00";
    private static final String DISCONNECT_BODY = "00";
    private static final String SEND_BODY_START = "04";

    private static final String CRI = "04040200";
    private static final String SEND_BODY = "001100BC" + "E00000";
    private static final String SEND_BOOLEAN_DATA_BODY = "0100" + "8";
    private static final String SEND_BYTE_DATA_BODY = "0200" + "80";

    private static KnxUtils instance;
    /**
     * Held weakly so the cache does not keep a Connection alive. Once that connection is
     * collected, get() returns null and the next getInstance call rebuilds the cache.
     */
    private static WeakReference<Connection> myConnection = new WeakReference<>(null);
    /**
     * These fields are static, so every KnxUtils object, including one fetched before a later
     * connection replaced the cache, builds packets with the most recent IP and port.
     */
    private static String myIP = "";
    private static String myPortToReceive = "";

    /**
     * Local IP and receive port are captured on the first call for each connection, so a new
     * connection's requests name the port its own receiver listens on.
     */
    public static KnxUtils getInstance(Connection connection) {
        // Compared by identity, so a different Connection object always rebuilds the cache even if
        // it has the same IP and port.
        if(instance == null || connection != myConnection.get()) {
            instance = new KnxUtils();
            myConnection = new WeakReference<>(connection);
            myIP = IpUtils.getInstance().getMyIP(connection);
            myPortToReceive = IpUtils.getInstance().getMyPortToReceive(connection);
        }
        return instance;
    }

    /**
     * Each check expects the first eight hex characters of a packet, as SearchState takes with
     * substring(0, 8) of byteArrayToHexString output. equals is case-sensitive, so the input must
     * be uppercase like that output; lowercase hex never matches.
     */
    public boolean isSearchResponsePacket(String substringPackRetrieved){
        return "06100202".equals(substringPackRetrieved);
    }

    public boolean isDescriptionResponsePacket(String substringPackRetrieved){
        return "06100204".equals(substringPackRetrieved);
    }

    public boolean isConnectResponsePacket(String substringPackRetrieved){
        return "06100206".equals(substringPackRetrieved);
    }

    public boolean isConnectionResponsePacket(String substringPackRetrieved){
        return "06100208".equals(substringPackRetrieved);
    }

    public boolean isTunellingPacket(String substringPackRetrieved){
        return "06100420".equals(substringPackRetrieved);
    }

    public boolean isACKResponsePacket(String substringPackRetrieved){
        return "06100421".equals(substringPackRetrieved);
    }

    public boolean isDisconnectResponsePacket(String substringPackRetrieved){
        return "0610020A".equals(substringPackRetrieved);
    }

    public String getSearchStatePacket(){
        // The HPAI body is the local IP as eight hex digits followed by the unpadded receive port,
        // so its length depends on the port's hex width.
        String searchRequestHPAIBody = KnxValues.KNX_HEADER_HPAI + myIP + myPortToReceive;
        return KnxValues.KNX_IDENTIFIER + KnxValues.KNX_SEARCH_REQUEST + SEARCH_HEADER + searchRequestHPAIBody;
    }

    public String getDescriptionStatePacket(){
        String descriptionRequestHPAIBody = KnxValues.KNX_HEADER_HPAI + myIP + myPortToReceive;
        return KnxValues.KNX_IDENTIFIER + KnxValues.KNX_DESCRIPTION_REQUEST + DESCRIPTION_HEADER + descriptionRequestHPAIBody;
    }

    public String getConnectStatePacket(){
        String receptorHPAIBody = KnxValues.KNX_HEADER_HPAI + myIP + myPortToReceive;
        String transmitterHPAIBody = KnxValues.KNX_HEADER_HPAI + myIP + myPortToReceive;
        // Both endpoint blocks are built from the same cached IP and port, and CRI closes the
        // body.
        String connectRequestBody = receptorHPAIBody + transmitterHPAIBody + CRI;
        return KnxValues.KNX_IDENTIFIER + KnxValues.KNX_CONNECT_REQUEST + CONNECT_HEADER + connectRequestBody;
    }

    public String getConnectionStatePacket(String connectionChannel) {
        // The channel string is inserted as given, with no padding, so the caller must supply it
        // already in hex form. CONNECTION_BODY and the local HPAI follow it.
        String connectionRequestBody = connectionChannel + CONNECTION_BODY + KnxValues.KNX_HEADER_HPAI + myIP + myPortToReceive;
        return KnxValues.KNX_IDENTIFIER + KnxValues.KNX_CONNECTIONSTATE_REQUEST + CONNECTION_HEADER + connectionRequestBody;
    }

    public String getACKPacket(String connectionChannel, String sequence) {
        // Channel and sequence are inserted verbatim. Convert.sequenceInString produces a
        // two-digit sequence, e.g. 5 becomes "05".
        String tunellingAckBody = TUNELLING_BODY_START + connectionChannel + sequence + TUNELLING_BODY_END;
        return KnxValues.KNX_IDENTIFIER + KnxValues.KNX_ACK + TUNELLING_HEADER + tunellingAckBody;
    }

    public String getDisconnectStatePacket(String connectionChannel) {
        // Same layout as the connection-state request: the channel, a fixed body byte, then the
        // local HPAI.
        String disconnectRequestBody = connectionChannel + DISCONNECT_BODY + KnxValues.KNX_HEADER_HPAI + myIP + myPortToReceive;
        return KnxValues.KNX_IDENTIFIER + KnxValues.KNX_DISCONNECT_REQUEST + DISCONNECT_HEADER + disconnectRequestBody;
    }

    public String getBooleanDataPacket(Data data, String connectionChannel, String sequence) {
        // The group address is padded to four lowercase hex digits (2563 gives "0a03"). The single
        // '0' or '1' from getStringBooleanFromInt joins the trailing "8" of
        // SEND_BOOLEAN_DATA_BODY, so the packet ends in "80" or "81".
        String tunellingBody = SEND_BODY_START + connectionChannel + sequence + SEND_BODY + Convert.getInstance().intToHexStringFourDigit(data.getGroupAddress()) + SEND_BOOLEAN_DATA_BODY + Convert.getInstance().getStringBooleanFromInt(data.getValue());
        return KnxValues.KNX_IDENTIFIER + KnxValues.KNX_TUNNELLING + SEND_BOOLEAN_DATA_HEADER + tunellingBody;
    }

    public String getByteDataPacket(Data data, String connectionChannel, String sequence) {
        // Here the value gets its own two hex digits after SEND_BYTE_DATA_BODY, e.g. 200 gives
        // "c8". A value above 255 adds a third digit.
        String tunellingBody = SEND_BODY_START + connectionChannel + sequence + SEND_BODY + Convert.getInstance().intToHexStringFourDigit(data.getGroupAddress()) + SEND_BYTE_DATA_BODY + Convert.getInstance().getStringByteFromInt(data.getValue());
        return KnxValues.KNX_IDENTIFIER + KnxValues.KNX_TUNNELLING + SEND_BYTE_DATA_HEADER + tunellingBody;
    }
}
