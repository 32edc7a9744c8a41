package com.pelvotec.knxcore.model;

/**
 * This enumerator lists the data types that can be written to a group address
 */

public enum DataType {
    /**
     * One bit value (0 or 1)
     */
    BOLEAN,
    /**
     * One byte value (0 to 255)
     */
    BYTE
}
