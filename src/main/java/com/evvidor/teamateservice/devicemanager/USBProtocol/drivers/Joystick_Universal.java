/*
 * Holds a controller description that callers fill in through setters: a name, vendor and product
 * IDs, a base byte array, and up to 19 segments indexed by the BTN_IDX and ABS_IDX constants. The
 * setters only store what they are given. parseSourceData reads nothing from the report. The
 * IJoyStick accessors return fixed values whatever has been stored: false for buttons, 0 for
 * direction, and 0 for every axis and trigger.
 */
package com.evvidor.teamateservice.devicemanager.USBProtocol.drivers;

import com.evvidor.teamateservice.devicemanager.USBProtocol.IJoyStick;
import com.evvidor.teamateservice.exception.DataFormatException;

/**
 * 描述手柄参数的类
 * */
public class Joystick_Universal implements IJoyStick {


    /**
     * Slot numbers into mSegments: buttons take 0-14 and the four analog inputs take 15-18, so the
     * top index 18 fits the 19-slot array.
     */
    public static final int BTN_IDX_A = 0;
    public static final int BTN_IDX_B = 1;
    public static final int BTN_IDX_X = 2;
    public static final int BTN_IDX_Y = 3;

    public static final int BTN_IDX_UP = 4;
    public static final int BTN_IDX_DOWN = 5;
    public static final int BTN_IDX_LEFT = 6;
    public static final int BTN_IDX_RIGHT = 7;

    public static final int BTN_IDX_THUMBL = 8;
    public static final int BTN_IDX_THUMBR = 9;
    public static final int BTN_IDX_L1 = 10;
    public static final int BTN_IDX_R1 = 11;

    public static final int BTN_IDX_HOME = 12;
    public static final int BTN_IDX_START = 13;
    public static final int BTN_IDX_BACK = 14;

    public static final int ABS_IDX_LEFT_STICK = 15;
    public static final int ABS_IDX_RIGHT_STICK = 16;
    public static final int ABS_IDX_L2 = 17;
    public static final int ABS_IDX_R2 = 18;


    private int mVenderId;
    private int mProductId;
    private String mName;

    /**
     * One slot per index constant. A slot stays null until a setter fills it, and a later call for
     * the same index replaces it.
     */
    private Segment[] mSegments = new Segment[19];
    /**
     * Stored as the caller's array reference, not a copy.
     */
    private byte[] mBaseValue;


    public Joystick_Universal()
    {
        // The name defaults to an empty string, and both IDs default to 0 until their setters run.
        mName = "";
    }

    public void setBaseValue(byte[] buf)
    {
        mBaseValue = buf;
    }

    /**
     * Describes a button: begin and end as given, with minVal and maxVal both set to the one
     * value. An index outside 0-18 is ignored without error.
     */
    public void setBtnSegment(int idx, int begin, int end, long value)
    {
        if(idx<0 || idx>=mSegments.length)
            return;
        Segment s = new Segment();
        s.begin = begin;
        s.end = end;
        s.minVal = value;
        s.maxVal = value;
        mSegments[idx] = s;
    }

    /**
     * Describes an analog input with a value range; the parameters take maxVal before minVal.
     * Out-of-range indexes are ignored, as in setBtnSegment.
     */
    public void setAbsSegment(int idx, int begin, int end, long maxVal, long minVal)
    {
        if(idx<0 || idx>=mSegments.length)
            return;
        Segment s = new Segment();
        s.begin = begin;
        s.end = end;
        s.maxVal = maxVal;
        s.minVal = minVal;
        mSegments[idx] = s;
    }


    public void setName(String name)
    {
        this.mName = name;
    }

    public void setVenderId(int value)
    {
        mVenderId = value;
    }

    public void setProductId(int value)
    {
        mProductId = value;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int getVenderId() {
        return mVenderId;
    }

    @Override
    public int getProductId() {
        return mProductId;
    }

    /**
     * Accepts any data without reading or checking it and never throws, so nothing from the report
     * reaches the accessors.
     */
    @Override
    public void parseSourceData(byte[] data, int length) throws DataFormatException {

    }

    @Override
    public boolean isPressed_Logo() {
        return false;
    }

    @Override
    public boolean isPressed_Home() {
        return false;
    }

    @Override
    public boolean isPressed_Start() {
        return false;
    }

    @Override
    public boolean isPressed_Select() {
        return false;
    }

    /**
     * Returns 0 whatever has been configured.
     */
    @Override
    public int getDirection() {
        return 0;
    }

    @Override
    public boolean isPressed_A() {
        return false;
    }

    @Override
    public boolean isPressed_B() {
        return false;
    }

    @Override
    public boolean isPressed_X() {
        return false;
    }

    @Override
    public boolean isPressed_Y() {
        return false;
    }

    @Override
    public boolean isPressed_L1() {
        return false;
    }

    @Override
    public boolean isPressed_R1() {
        return false;
    }

    @Override
    public boolean isPressed_L2() {
        return false;
    }

    @Override
    public boolean isPressed_R2() {
        return false;
    }

    @Override
    public boolean isPressed_Stick1() {
        return false;
    }

    @Override
    public boolean isPressed_Stick2() {
        return false;
    }

    @Override
    public float getStick1_value_x() {
        return 0;
    }

    @Override
    public float getStick1_value_y() {
        return 0;
    }

    @Override
    public float getStick2_value_x() {
        return 0;
    }

    @Override
    public float getStick2_value_y() {
        return 0;
    }

    @Override
    public float getL2_value() {
        return 0;
    }

    @Override
    public float getR2_value() {
        return 0;
    }

    /**
     * One configured region: begin and end bounds plus a value range. Segments made by
     * setBtnSegment have equal minVal and maxVal.
     */
    class Segment
    {
        int begin;
        int end;

        long maxVal;
        long minVal;

    }
}
