/*
 * Network helpers on one shared instance: they check whether a string names a multicast address,
 * find this device's first non-loopback IPv4 address, pick a random port from a fixed upper range,
 * and render a Connection's local and gateway addresses as hex through Convert. They also validate
 * group addresses written in one-, two- or three-part slash form. The hex helpers read the
 * Connection's current values on each call, so they reflect whatever IP and port were set
 * beforehand. For non-null input the validators return false rather than throw, because the length
 * and digit checks run before any Integer.valueOf.
 */
package com.pelvotec.knxcore.support;

import android.util.Log;

import com.pelvotec.knxcore.connection.Connection;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Random;

public class IpUtils {

    private static String TAG = IpUtils.class.getCanonicalName();

    private static final int MIN = 49152;
    /**
     * RANGE is 16383, and nextInt(RANGE) yields 0 to 16382, so getRandomPort returns 49152 to
     * 65534.
     */
    private static final int RANGE = 65535 - MIN;

    private static IpUtils instance;

    public static IpUtils getInstance() {
        if(instance == null) {
            instance = new IpUtils();
        }
        return instance;
    }

    public boolean isValidAndMulticastIP(String ip){
        boolean isMulticast = false;
        try {
            // getByName may resolve a host name through DNS rather than only parse a literal. Any
            // failure, including an unresolvable name, is logged and reported as false.
            isMulticast = InetAddress.getByName(ip).isMulticastAddress();
        }catch (Exception e){
            Log.e(TAG, "isValidAndMulticastIP: ",e);
        }
        return isMulticast;
    }

    public String getMyCurrentIP(){
        String ipAddress = null;
        try {
            // Returns the first non-loopback IPv4 address in the order the interfaces and their
            // addresses are enumerated. It returns null if none is found or if enumeration throws
            // SocketException.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            ipAddress = inetAddress.getHostAddress();
                            Log.i(TAG, "IP: "+ipAddress);
                            return ipAddress;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, "getIpAddress - Error: ", ex);
        }
        return ipAddress;
    }

    public int getRandomPort() {
        return new Random().nextInt(RANGE) + MIN;
    }

    String getMyIP(Connection connection) {
        return Convert.getInstance().ipToHex(connection.getCurrentIp());
    }

    String getMyPortToReceive(Connection connection) {
        // The hex is not padded: a port of 49152 gives the four digits "c000", but a port below
        // 4096 would give fewer, which shortens every HPAI body built from it.
        return Convert.getInstance().decimalStringToHexString(connection.getReceivePort());
    }

    public String getGatewayIp(Connection connection) {
        return Convert.getInstance().ipToHex(connection.getGatewayIp());
    }

    public boolean isValidFreeAddressGroup(String addressGroup){
        boolean retorno = false;
        // The -1 limit keeps trailing empty parts, so "12/" splits into two parts and is rejected
        // instead of passing as "12".
        String[] addressGroupArray = addressGroup.split("/", -1);
        // Allows up to five digits. "65535" passes and "65536" fails the value check below, and
        // leading zeros such as "00012" are accepted.
        if (addressGroup.length()>=1 && addressGroup.length()<=5 && addressGroupArray.length==1) {
            retorno = true;
            for(int i = 0; i<addressGroupArray[0].length();i++){
                if (addressGroupArray[0].charAt(i) < '0' || addressGroupArray[0].charAt(i) > '9') {
                    retorno = false;
                    break;
                }
            }
            // El valor solo se evalúa cuando todos los caracteres son dígitos
            if(retorno && Integer.valueOf(addressGroupArray[0]) > 65535){
                retorno = false;
            }
        }
        return retorno;

    }

    public boolean isValidTwoLevelAddressGroup(String addressGroup){
        String[] addressGroupArray = addressGroup.split("/", -1);
        // Lengths 3 to 7 cover "0/0" up to "31/2047". The first part must be 0 to 31 and the
        // second 0 to 2047, which matches the 2048 multiplier in Convert's two-level conversion.
        if (addressGroup.length()>=3 && addressGroup.length()<=7 && addressGroupArray.length==2) {
            for(int j = 0; j<addressGroupArray.length;j++){
                if (addressGroupArray[j].isEmpty()) {
                    return false;
                }
                for(int i = 0; i<addressGroupArray[j].length();i++){
                    if (addressGroupArray[j].charAt(i) < '0' || addressGroupArray[j].charAt(i) > '9') {
                        return false;
                    }
                }
                if(j==0){
                    if(Integer.valueOf(addressGroupArray[j]) > 31){
                        return false;
                    }
                }else if(Integer.valueOf(addressGroupArray[j]) > 2047){
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean isValidThreeLevelAddressGroup(String addressGroup){
        String[] addressGroupArray = addressGroup.split("/", -1);
        // Lengths 5 to 8 cover "0/0/0" up to "31/7/255". The limits of 31, 7 and 255 keep each
        // part inside its slot under the 2048 and 256 multipliers of threeLevelAddressGroupToHex.
        if (addressGroup.length()>=5 && addressGroup.length()<=8 && addressGroupArray.length==3) {
            for(int j = 0; j<addressGroupArray.length;j++){
                if (addressGroupArray[j].isEmpty()) {
                    return false;
                }
                for(int i = 0; i<addressGroupArray[j].length();i++){
                    if (addressGroupArray[j].charAt(i) < '0' || addressGroupArray[j].charAt(i) > '9') {
                        return false;
                    }
                }
                if(j==0){
                    if(Integer.valueOf(addressGroupArray[j]) > 31){
                        return false;
                    }
                }else if(j==1){
                    if(Integer.valueOf(addressGroupArray[j]) > 7){
                        return false;
                    }
                }else if(Integer.valueOf(addressGroupArray[j]) > 255){
                    return false;
                }
            }
            return true;
        }
        return false;
    }

}
