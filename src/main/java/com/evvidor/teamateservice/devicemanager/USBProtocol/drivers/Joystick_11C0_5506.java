/*
 * Decodes an input report from the BETOP controller with product ID 21766 into the IJoyStick view,
 * and is the base class for the 21765 variant. parseSourceData checks the length and stores the
 * array reference. It then copies the four stick bytes and the two analog trigger bytes as 0-255
 * ints. Buttons and the pad are read later, straight from the stored array, so a parse must come
 * before any accessor.
 */
package com.evvidor.teamateservice.devicemanager.USBProtocol.drivers;

import com.evvidor.teamateservice.devicemanager.USBProtocol.IJoyStick;
import com.evvidor.teamateservice.exception.DataFormatException;

/**
 * BETOP CONTROLLER
 * */
@SuppressWarnings("unused")
public class Joystick_11C0_5506 implements IJoyStick {


    public static final String NAME = "BETOP CONTROLLER";
    public static final int VENDER_ID = 4544;
    public static final int PRODUCT_ID = 21766;

    /**
     * Report from the last parse, held by reference: byte 0 carries the face, shoulder and trigger
     * buttons, byte 1 the system and stick-click bits, and byte 2 the pad code.
     */
    private byte[] mSrcData;

    private int leftStickX; //0~255
    private int leftStickY; //0~255

    private int rightStickX; //0~255
    private int rightStickY; //0~255

    private int L2; //0~255
    private int R2; //0~255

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
        // The report must reach bytes 17 and 18 (L2, R2); a shorter one is rejected.
        if (data.length < length || length < 19)
            throw new DataFormatException();

        mSrcData = data;

        // & 0xFF turns each signed byte into 0-255, so raw 0x80 becomes 128, not -128.
        leftStickX = mSrcData[3] & 0xFF;
        leftStickY = mSrcData[4] & 0xFF;
        rightStickX = mSrcData[5] & 0xFF;
        rightStickY = mSrcData[6] & 0xFF;

        L2 = mSrcData[17] & 0xFF;
        R2 = mSrcData[18] & 0xFF;

    }


    @Override
    public boolean isPressed_Logo() {
        return false;
    }

    @Override
    public boolean isPressed_Home() {
        return 16 == (mSrcData[1] & 16);
    }

    @Override
    public boolean isPressed_Start() {
        return 2 == (mSrcData[1] & 2);
    }

    @Override
    public boolean isPressed_Select() {
        return 1 == (mSrcData[1] & 1);
    }

    @Override
    public int getDirection() {
        int dir = DIRECTION_NONE;
        // Pad codes 0-7 step clockwise from up. Any other value, including a negative one from a
        // high byte such as 0xFF, falls to default and stays DIRECTION_NONE.
        int src = mSrcData[2];
        switch (src)
        {
            case 0:
                dir = DIRECTION_UP;
                break;
            case 1:
                dir = DIRECTION_UP_RIGHT;
                break;
            case 2:
                dir = DIRECTION_RIGHT;
                break;
            case 3:
                dir = DIRECTION_DOWN_RIGHT;
                break;
            case 4:
                dir = DIRECTION_DOWN;
                break;
            case 5:
                dir = DIRECTION_DOWN_LEFT;
                break;
            case 6:
                dir = DIRECTION_LEFT;
                break;
            case 7:
                dir = DIRECTION_UP_LEFT;
                break;
            default:
                break;
        }
        return dir;
    }

    @Override
    public boolean isPressed_A() {
        return 4 == (mSrcData[0] & 4);
    }

    @Override
    public boolean isPressed_B() {
        return 2 == (mSrcData[0] & 2);
    }

    @Override
    public boolean isPressed_X() {
        return 8 == (mSrcData[0] & 8);
    }

    @Override
    public boolean isPressed_Y() {
        return 1 == (mSrcData[0] & 1);
    }

    @Override
    public boolean isPressed_L1() {
        return 16 == (mSrcData[0] & 16);
    }

    @Override
    public boolean isPressed_R1() {
        return 32 == (mSrcData[0] & 32);
    }

    /**
     * Digital L2 flag in byte 0, separate from the analog value at byte 17 that getL2_value
     * scales.
     */
    @Override
    public boolean isPressed_L2() {
        return 64 == (mSrcData[0] & 64);
    }

    @Override
    public boolean isPressed_R2() {
        return 128 == (mSrcData[0] & 128);
    }

    @Override
    public boolean isPressed_Stick1() {
        return 4 == (mSrcData[1] & 4);
    }

    @Override
    public boolean isPressed_Stick2() {
        return 8 == (mSrcData[1] & 8);
    }

    /**
     * Maps 0-255 onto -1..1: 0 gives -1.0, 255 gives 1.0, and 128 gives about 0.0039, so no raw
     * value lands exactly on zero.
     */
    @Override
    public float getStick1_value_x() {
        return leftStickX / 127.5f - 1f;
    }

    /**
     * Y keeps the raw direction; no sign flip is applied.
     */
    @Override
    public float getStick1_value_y() {
        return leftStickY / 127.5f - 1f;
    }

    @Override
    public float getStick2_value_x() {
        return rightStickX / 127.5f - 1f;
    }

    @Override
    public float getStick2_value_y() {
        return rightStickY / 127.5f - 1f;
    }

    /**
     * Analog trigger from byte 17 scaled to 0-1, so 51 gives 0.2.
     */
    @Override
    public float getL2_value() {
        return L2 / 255f;
    }

    @Override
    public float getR2_value() {
        return R2 / 255f;
    }
}
