package com.pelvotec.knxcore.model;

/**
 * A value to write to a KNX group address. The group address is the 16-bit number that the
 * tunnelling request carries, and the value is read according to the data type.
 */
public class Data {

    private String name;
    private DataType dataType;
    private int groupAddress;
    private int value;

    public Data(String name, DataType dataType, int groupAddress, int value) {
        this.name = name;
        this.dataType = dataType;
        this.groupAddress = groupAddress;
        this.value = value;
    }

    public DataType getDataType() {
        return dataType;
    }

    public int getGroupAddress() {
        return groupAddress;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Data{name=" + name + ", dataType=" + dataType + ", groupAddress=" + groupAddress + ", value=" + value + "}";
    }
}
