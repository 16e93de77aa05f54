/*
 * Decodes an HJC Game controller report of at least nine bytes into the IJoyStick view.
 * parseSourceData hands the array to the inner SourceInputData, which copies each of the first
 * nine bytes into its own int field as 0-255. Every accessor then reads those fields through bit
 * masks, pad codes or the scaling constant declared in that inner class. Because the values are
 * copied, later changes to the caller's array do not affect readings until the next parse. One
 * SourceInputData instance is overwritten on each parse.
 */
package com.evvidor.teamateservice.devicemanager.USBProtocol.drivers;

import com.evvidor.teamateservice.devicemanager.USBProtocol.IJoyStick;
import com.evvidor.teamateservice.exception.DataFormatException;

/**
 * HJC Game
 * */
@SuppressWarnings("unused")
public class Joystick_11CC_2014 implements IJoyStick {


    public static final String NAME = "HJC Game";
    public static final int VENDER_ID = 4556;
    public static final int PRODUCT_ID = 8212;

    /**
     * Report layout:
     * byte 0: A/B/X/Y/L1/R1 buttons
     * byte 1: L2/R2/Select/Start/Home/Stick1/Stick2 buttons
     * byte 2: direction pad
     * bytes 3-6: XS1, YS1, XS2, YS2
     * bytes 7-8: L2, R2
     * */
    class SourceInputData
    {
        /**
         * Copies of report bytes 0-8 in order, each masked to 0-255 by parseData.
         */
        public int keyABXYL1R1;
        public int keyStick12L2R2;
        public int keyLeftRightUpDown;
        public int xValStick1;
        public int yValStick1;
        public int xValStick2;
        public int yValStick2;
        public int valL2;
        public int valR2;
        public int unused;

        /**
         * Masks for byte 0; a button reads as pressed when its bit is set, so 0x18 means X and Y
         * are both held.
         */
        public static final int KEY_A = 0x01;
        public static final int KEY_B = 0x02;
        public static final int KEY_X = 0x08;
        public static final int KEY_Y = 0x10;
        public static final int KEY_L1 = 0x40;
        public static final int KEY_R1 = 0x80;

        /**
         * Masks for byte 1, which mixes the digital L2 and R2 flags with Select, Start, Home and
         * the stick clicks; 0x0C means Select and Start.
         */
        public static final int KEY_L2 = 0x01;
        public static final int KEY_R2 = 0x02;
        public static final int KEY_SELECT = 0x04;
        public static final int KEY_START = 0x08;
        public static final int KEY_STICK1 = 0x20;
        public static final int KEY_STICK2 = 0x40;
        public static final int KEY_HOME = 0x10;

        /**
         * Pad codes for byte 2, stepping clockwise from up. getDirection matches them exactly, so
         * code 15 and any other value fall to DIRECTION_NONE.
         */
        public static final int KEY_UP = 0;
        public static final int KEY_UP_RIGHT = 1;
        public static final int KEY_RIGHT = 2;
        public static final int KEY_DOWN_RIGHT = 3;
        public static final int KEY_DOWN = 4;
        public static final int KEY_DOWN_LEFT = 5;
        public static final int KEY_LEFT = 6;
        public static final int KEY_UP_LEFT = 7;

        public static final int KEY_LeftRightUpDown_NONE = 15;

        public static final int KEY_Stick12L2R2_NONE = 0;
        public static final int KEY_ABXYL1R1_NONE = 0;

        /**
         * A stick value of 128 normalizes to 128/127.5 - 1, about 0.0039, the reading nearest
         * centre.
         */
        public static final int STICK_VAL_DEFAULT = 128;
        public static final int L2R2_VAL_DEFAULT = 0;

        /**
         * Half of 255, so value / 127.5 - 1 maps 0-255 onto -1..1.
         */
        public static final float DIV_FACTOR_STICK = 127.5f;

        /**
         * Requires at least nine bytes in both the array and the stated length. It throws before
         * touching any field, so a rejected report leaves the previous values in place.
         */
        public void parseData(byte []data, int length) throws DataFormatException {
            if(data.length < 9 || length < 9)
                throw new DataFormatException();

            this.keyABXYL1R1 = data[0]&0xFF;
            this.keyStick12L2R2 = data[1]&0xFF;
            this.keyLeftRightUpDown = data[2]&0xFF;
            this.xValStick1 = data[3]&0xFF;
            this.yValStick1 = data[4]&0xFF;
            this.xValStick2 = data[5]&0xFF;
            this.yValStick2 = data[6]&0xFF;
            this.valL2 = data[7]&0xFF;
            this.valR2 = data[8]&0xFF;
        }
    }

    /**
     * Created once with all-zero fields, so before the first parse the pad reads as up (code 0)
     * and each stick reads as -1.
     */
    private SourceInputData m_sourceData = new SourceInputData();

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getVenderId() {
        return VENDER_ID;
    }

    @Override
    public int getProductId() {
        return PRODUCT_ID;
    }

    @Override
    public void parseSourceData(byte[] data, int length) throws DataFormatException {
        // length is passed through unchanged; parseData does the length check.
        m_sourceData.parseData(data, length);
    }

    @Override
    public boolean isPressed_Logo() {
        return false;
    }

    @Override
    public boolean isPressed_Home() {
        return SourceInputData.KEY_HOME == (m_sourceData.keyStick12L2R2 & SourceInputData.KEY_HOME);
    }

    @Override
    public boolean isPressed_Select() {
        return SourceInputData.KEY_SELECT == (m_sourceData.keyStick12L2R2 & SourceInputData.KEY_SELECT);
    }

    @Override
    public boolean isPressed_Start() {
        return SourceInputData.KEY_START == (m_sourceData.keyStick12L2R2 & SourceInputData.KEY_START);
    }

    @Override
    public int getDirection() {
        int ret = DIRECTION_NONE;
        // Exact match on the pad code; the field is already 0-255, so no negative value reaches
        // the switch.
        switch (m_sourceData.keyLeftRightUpDown)
        {
            case SourceInputData.KEY_UP:
                ret = DIRECTION_UP;
                break;
            case SourceInputData.KEY_UP_RIGHT:
                ret = DIRECTION_UP_RIGHT;
                break;
            case SourceInputData.KEY_RIGHT:
                ret = DIRECTION_RIGHT;
                break;
            case SourceInputData.KEY_DOWN_RIGHT:
                ret = DIRECTION_DOWN_RIGHT;
                break;
            case SourceInputData.KEY_DOWN:
                ret = DIRECTION_DOWN;
                break;
            case SourceInputData.KEY_DOWN_LEFT:
                ret = DIRECTION_DOWN_LEFT;
                break;
            case SourceInputData.KEY_LEFT:
                ret = DIRECTION_LEFT;
                break;
            case SourceInputData.KEY_UP_LEFT:
                ret = DIRECTION_UP_LEFT;
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    public boolean isPressed_A() {
        return SourceInputData.KEY_A == (m_sourceData.keyABXYL1R1 & SourceInputData.KEY_A);
    }

    @Override
    public boolean isPressed_B() {
        return SourceInputData.KEY_B == (m_sourceData.keyABXYL1R1 & SourceInputData.KEY_B);
    }

    @Override
    public boolean isPressed_X() {
        return SourceInputData.KEY_X == (m_sourceData.keyABXYL1R1 & SourceInputData.KEY_X);
    }

    @Override
    public boolean isPressed_Y() {
        return SourceInputData.KEY_Y == (m_sourceData.keyABXYL1R1 & SourceInputData.KEY_Y);
    }

    @Override
    public boolean isPressed_L1() {
        return SourceInputData.KEY_L1 == (m_sourceData.keyABXYL1R1 & SourceInputData.KEY_L1);
    }

    @Override
    public boolean isPressed_R1() {
        return SourceInputData.KEY_R1 == (m_sourceData.keyABXYL1R1 & SourceInputData.KEY_R1);
    }

    /**
     * Digital flag from byte 1, independent of the analog valL2 used by getL2_value.
     */
    @Override
    public boolean isPressed_L2() {
        return SourceInputData.KEY_L2 == (m_sourceData.keyStick12L2R2 & SourceInputData.KEY_L2);
    }

    @Override
    public boolean isPressed_R2() {
        return SourceInputData.KEY_R2 == (m_sourceData.keyStick12L2R2 & SourceInputData.KEY_R2);
    }

    @Override
    public boolean isPressed_Stick1() {
        return SourceInputData.KEY_STICK1 == (m_sourceData.keyStick12L2R2 & SourceInputData.KEY_STICK1);
    }

    @Override
    public boolean isPressed_Stick2() {
        return SourceInputData.KEY_STICK2 == (m_sourceData.keyStick12L2R2 & SourceInputData.KEY_STICK2);
    }

    /**
     * Raw 255 gives 1.0 and raw 0 gives -1.0; none of this driver's stick getters flips the sign.
     */
    @Override
    public float getStick1_value_x() {
        return m_sourceData.xValStick1/SourceInputData.DIV_FACTOR_STICK -1f;
    }

    @Override
    public float getStick1_value_y() {
        return m_sourceData.yValStick1/SourceInputData.DIV_FACTOR_STICK -1f;
    }

    @Override
    public float getStick2_value_x() {
        return m_sourceData.xValStick2/SourceInputData.DIV_FACTOR_STICK -1f;
    }

    @Override
    public float getStick2_value_y() {
        return m_sourceData.yValStick2/SourceInputData.DIV_FACTOR_STICK -1f;
    }

    /**
     * Byte 7 scaled to 0-1, so 102 gives 0.4.
     */
    @Override
    public float getL2_value() {
        return m_sourceData.valL2/255f;
    }

    @Override
    public float getR2_value() {
        return m_sourceData.valR2/255f;
    }
}
