/*
 * Converts between the text and numeric forms used to build and read packets: dotted IPv4 to hex,
 * hex strings to bytes and back, hex pairs to characters, and group addresses between slash
 * notation and a single int. getInstance hands out one shared instance, and it keeps no state
 * between calls, so the methods can be called in any order. Output casing differs:
 * byteArrayToHexString and ipToHex emit uppercase, while the helpers built on Integer.toHexString
 * emit lowercase.
 */
package com.pelvotec.knxcore.support;

public class Convert {

    private static String TAG = Convert.class.getCanonicalName();

    private static final String ZERO = "0";
    private static final String ONE = "1";
    private static final String HEX_ZERO = "00000000";
    private static final String HEX_FORMAT = "%01X";
    private static final String REGEX = "\\.";
    private static final String SLASH = "/";
    private static Convert instance;

    public static Convert getInstance() {
        if(instance == null)
            instance = new Convert();
        return instance;
    }

    String ipToHex(String ipString){
        String resultHEX = "";
        String[] ipArray = ipString.split(REGEX);
        if(ipArray.length < 4) {
            resultHEX = HEX_ZERO;
        }
        else {
            for (int i = 0; i < 4; i++) {
                int ipByte = Integer.parseInt(ipArray[i]);
                if (ipByte < 16) {
                    resultHEX += ZERO + String.format(HEX_FORMAT, ipByte);
                }
                else{
                    resultHEX +=  String.format(HEX_FORMAT, ipByte);
                }
            }
        }
        return resultHEX;
    }

    /**
     * Each pair of characters becomes one byte, e.g. "0A1F" gives {10, 31}, and values above 127
     * wrap to negative through the cast. Odd length is rejected first so hexData[i + 1] never runs
     * past the end. Non-hex characters throw NumberFormatException.
     */
    public byte[] hexStringToByteArray(String s) {
        int len = s.length();
        if (len % 2 != 0) {
            throw new IllegalArgumentException(
                    "Input string must contain an even number of characters");
        }
        byte[] data = new byte[len / 2];
        char[] hexData = s.toCharArray();
        for (int i = 0; i < hexData.length; i += 2) {
            data[i / 2] = (byte) Integer.parseInt(String.valueOf(hexData[i]) + hexData[i + 1], 16);
        }
        return data;
    }

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    public String byteArrayToHexString(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so both lookups index
            // hexArray with 15 and give "FF" rather than a negative index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * An odd-length input throws StringIndexOutOfBoundsException at the last substring. Each pair
     * becomes one char with a value from 0 to 255.
     */
    public String hexStringToAscii(String hexString){
        StringBuilder sb = new StringBuilder();
        //split the hex string into their pairs
        for( int i = 0 ; i < hexString.length() ; i+=2 ){
            //grab the hex in pairs
            String hexPair = hexString.substring(i, (i + 2));
            //convert the pair to a decimal
            int decimal = Integer.parseInt(hexPair, 16);
            //convert the decimal to character
            sb.append((char)decimal);
        }
        return sb.toString();
    }

    String decimalStringToHexString(int port){
        return Integer.toHexString(port);
    }

    public int hexStringToDecimal(String hexString){
        return Integer.parseInt(hexString, 16);
    }

    public String sequenceInString(int sequence){
        return intToHexStringTwoDigit(sequence);
    }

    /**
     * Returns the number before the first slash, e.g. "300" gives 300. Anything after a slash is
     * ignored.
     */
    public int freeAddressGroupToHex(String address){
        int groupLevel = Integer.valueOf(address.split(SLASH)[0]);
        return (0) + groupLevel;
    }

    public int twoLevelAddressGroupToHex(String address){
        String[] addressArray = address.split(SLASH);
        int groupLevel = Integer.valueOf(addressArray[0]);
        int lineLevel = Integer.valueOf(addressArray[1]);
        // The first part is multiplied by 2048 (8*256) and the second is added, e.g. "1/5" gives
        // 2053.
        return ((0) + (groupLevel * (8*256)) + (lineLevel));
    }

    public int threeLevelAddressGroupToHex(String address){
        String[] addressArray = address.split(SLASH);
        int groupLevel = Integer.valueOf(addressArray[0]);
        int lineLevel = Integer.valueOf(addressArray[1]);
        int memberLevel = Integer.valueOf(addressArray[2]);
        // The first part is multiplied by 2048, the middle part by 256, and the last part is
        // added: "1/2/3" gives 2048 + 512 + 3 = 2563.
        return ((0) + (groupLevel * (8*256)) + (lineLevel * 256) + (memberLevel));
    }

    String intToHexStringFourDigit(int addressGroup){
        String hexAddressStringFourDigit = decimalStringToHexString(addressGroup);
        // Pads on the left to at least four digits, e.g. 2563 gives "0a03". Longer values are not
        // truncated.
        while(hexAddressStringFourDigit.length() < 4){
            hexAddressStringFourDigit = ZERO+hexAddressStringFourDigit;
        }
        return hexAddressStringFourDigit;
    }

    private String intToHexStringTwoDigit(int addressGroup){
        String hexStringTwoDigit = decimalStringToHexString(addressGroup);
        // This two-digit form is used for sequence numbers and byte values: 5 gives "05" and 255
        // gives "ff", but 300 gives three digits, "12c".
        while(hexStringTwoDigit.length() < 2){
            hexStringTwoDigit = ZERO+hexStringTwoDigit;
        }
        return hexStringTwoDigit;
    }

    String getStringByteFromInt(int data){
        return intToHexStringTwoDigit(data);
    }

    public String intAddressGroupToFree(int freeAddress){
        return String.valueOf(freeAddress);
    }

    public String intAddressGroupToTwoLevel(int twoLevelAddress){
        int groupLevel = twoLevelAddress / (8*256);
        int lineLevel = twoLevelAddress  - (groupLevel * (8*256));
        return groupLevel+SLASH+lineLevel;
    }

    /**
     * Reverses threeLevelAddressGroupToHex: 2563 gives group 1, then (2563 - 2048) / 256 = 2, then
     * 515 - 512 = 3, so "1/2/3".
     */
    public String intAddressGroupToThreeLevel(int threeLevelAddress){
        int groupLevel = threeLevelAddress / (8*256);
        int lineLevel = (threeLevelAddress  - (groupLevel * (8*256))) / 256;
        int memberLevel = ((threeLevelAddress  - (groupLevel * (8*256))) - (lineLevel * 256));
        return groupLevel+SLASH+lineLevel+SLASH+memberLevel;
    }

    String getStringBooleanFromInt (int data){
        // Any nonzero value maps to "1"; only 0 maps to "0".
        return data == 0 ? ZERO : ONE;
    }

}
