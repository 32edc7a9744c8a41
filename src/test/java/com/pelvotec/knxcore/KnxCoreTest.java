/*
 * Checks the knxcore helpers directly. Robolectric only supplies the Context that Manufacturers
 * needs for its string resource. Conversions are checked in both directions on the same values,
 * and validation is checked at the edges of each address style.
 */
package com.pelvotec.knxcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelvotec.knxcore.support.Convert;
import com.pelvotec.knxcore.support.IpUtils;
import com.pelvotec.knxcore.support.Manufacturers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The knxcore rules that connecting and sending rest on. */
@RunWith(RobolectricTestRunner.class)
public class KnxCoreTest {
    private final Convert convert = Convert.getInstance();
    private final IpUtils ipUtils = IpUtils.getInstance();

    @Test
    public void groupAddressesConvertBothWays() {
        // Three levels pack into 5, 3 and 8 bits. 1/2/3 gives 1*2048 + 2*256 + 3 = 2563 = 0x0A03,
        // and 31/7/255 fills all 16 bits, giving 65535.
        assertEquals(0x0A03, convert.threeLevelAddressGroupToHex("1/2/3"));
        assertEquals("1/2/3", convert.intAddressGroupToThreeLevel(0x0A03));
        assertEquals(65535, convert.threeLevelAddressGroupToHex("31/7/255"));
        assertEquals("31/7/255", convert.intAddressGroupToThreeLevel(65535));
        // Two levels pack into 5 and 11 bits. 1/5 gives 1*2048 + 5 = 2053, and 31/2047 gives
        // 31*2048 + 2047 = 65535.
        assertEquals(2053, convert.twoLevelAddressGroupToHex("1/5"));
        assertEquals("1/5", convert.intAddressGroupToTwoLevel(2053));
        assertEquals(65535, convert.twoLevelAddressGroupToHex("31/2047"));
        // The free style is the plain 16-bit number, written in decimal.
        assertEquals(300, convert.freeAddressGroupToHex("300"));
        assertEquals("300", convert.intAddressGroupToFree(300));
    }

    @Test
    public void hexConvertsBothWays() {
        byte[] frame = convert.hexStringToByteArray("0610020a00ff");
        assertArrayEquals(new byte[]{0x06, 0x10, 0x02, 0x0A, 0x00, (byte) 0xFF}, frame);
        assertEquals("0610020A00FF", convert.byteArrayToHexString(frame));
        assertEquals(255, convert.hexStringToDecimal("FF"));
        // The sequence is always written as two digits, zero-padded.
        assertEquals("05", convert.sequenceInString(5));
        assertEquals("KNX", convert.hexStringToAscii("4B4E58"));
        // An odd number of digits cannot form whole bytes, so it is rejected.
        assertThrows(IllegalArgumentException.class, () -> convert.hexStringToByteArray("061"));
    }

    @Test
    public void groupAddressesAreCheckedAgainstTheirStyle() {
        // The free style takes digits only, from 0 to 65535.
        assertTrue(ipUtils.isValidFreeAddressGroup("0"));
        assertTrue(ipUtils.isValidFreeAddressGroup("65535"));
        assertFalse(ipUtils.isValidFreeAddressGroup("65536"));
        assertFalse(ipUtils.isValidFreeAddressGroup("12a"));
        assertFalse(ipUtils.isValidFreeAddressGroup("1/2"));

        // Two levels allow 0..31 and 0..2047. A wrong part count, a non-digit or an empty part is
        // rejected.
        assertTrue(ipUtils.isValidTwoLevelAddressGroup("0/0"));
        assertTrue(ipUtils.isValidTwoLevelAddressGroup("31/2047"));
        assertFalse(ipUtils.isValidTwoLevelAddressGroup("32/0"));
        assertFalse(ipUtils.isValidTwoLevelAddressGroup("1/2048"));
        assertFalse(ipUtils.isValidTwoLevelAddressGroup("a/1"));
        assertFalse(ipUtils.isValidTwoLevelAddressGroup("1/2/3"));
        assertFalse(ipUtils.isValidTwoLevelAddressGroup("/123"));

        // Three levels allow 0..31, 0..7 and 0..255. A single number or an empty middle part is
        // rejected.
        assertTrue(ipUtils.isValidThreeLevelAddressGroup("0/0/0"));
        assertTrue(ipUtils.isValidThreeLevelAddressGroup("31/7/255"));
        assertFalse(ipUtils.isValidThreeLevelAddressGroup("32/0/0"));
        assertFalse(ipUtils.isValidThreeLevelAddressGroup("1/8/0"));
        assertFalse(ipUtils.isValidThreeLevelAddressGroup("1/2/256"));
        assertFalse(ipUtils.isValidThreeLevelAddressGroup("1/x/3"));
        assertFalse(ipUtils.isValidThreeLevelAddressGroup("12345"));
        assertFalse(ipUtils.isValidThreeLevelAddressGroup("1//34"));
    }

    @Test
    public void onlyMulticastAddressesPass() {
        assertTrue(ipUtils.isValidAndMulticastIP("224.0.23.12"));
        assertTrue(ipUtils.isValidAndMulticastIP("239.255.255.255"));
        assertFalse(ipUtils.isValidAndMulticastIP("223.255.255.255"));
        assertFalse(ipUtils.isValidAndMulticastIP("192.168.1.20"));
    }

    @Test
    public void manufacturerIdsMapToNames() {
        Context context = RuntimeEnvironment.getApplication();
        String unknown = context.getString(R.string.NO_MANUFACTURER_NAME);
        // Id 0 and ids above 350 fall back to the NO_MANUFACTURER_NAME string.
        assertEquals(unknown, Manufacturers.getInstance().getManufacturerName(context, 0));
        assertEquals("Siemens", Manufacturers.getInstance().getManufacturerName(context, 1));
        assertEquals("ABB", Manufacturers.getInstance().getManufacturerName(context, 2));
        assertEquals("ECE Wurmitzer", Manufacturers.getInstance().getManufacturerName(context, 350));
        assertEquals(unknown, Manufacturers.getInstance().getManufacturerName(context, 351));
    }
}
