/*
 * Decodes a BETOP controller report (product ID 21760) of at least nine bytes into the IJoyStick
 * view. parseSourceData checks the length and keeps a reference to the array. It copies stick
 * bytes 3-6 and trigger bytes 7-8 as 0-255 ints. Buttons and the pad are read afterwards from the
 * stored array, so a parse must come before any accessor, and those readings follow the caller's
 * array until the next parse.
 */
package com.evvidor.teamateservice.devicemanager.USBProtocol.drivers;

import com.evvidor.teamateservice.devicemanager.USBProtocol.IJoyStick;
import com.evvidor.teamateservice.exception.DataFormatException;

/**
 * BETOP CONTROLLER
 * */
@SuppressWarnings("unused")
public class Joystick_20BC_5500 implements IJoyStick {

    public static final String NAME = "BETOP CONTROLLER";
    public static final int VENDER_ID = 8380;
    public static final int PRODUCT_ID = 21760;

    /**
     * Last parsed report, held by reference. Byte 0 holds A, B, X, Y, L1 and R1; byte 1 holds the
     * L2/R2 flags, Select, Start, Home and the stick clicks; byte 2 holds the pad code.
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

    /**
     * Rejects an array or stated length under nine bytes, since the last index read is 8.
     */
    @Override
    public void parseSourceData(byte[] data, int length) throws DataFormatException {
        if(data.length < 9 || length < 9)
            throw new DataFormatException();
        mSrcData = data;

        // & 0xFF maps signed bytes to 0-255, so raw -1 (0xFF) becomes 255.
        leftStickX = mSrcData[3]&0xFF;
        leftStickY = mSrcData[4]&0xFF;
        rightStickX = mSrcData[5]&0xFF;
        rightStickY = mSrcData[6]&0xFF;
        L2 = mSrcData[7]&0xFF;
        R2 = mSrcData[8]&0xFF;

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
        return 8 == (mSrcData[1] & 8);
    }

    @Override
    public boolean isPressed_Select() {
        return 4 == (mSrcData[1] & 4);
    }

    @Override
    public int getDirection() {
        int dir = DIRECTION_NONE;
        // The signed byte is used as is. Codes 0-7 step clockwise from up; any other value, such
        // as a neutral code or a negative value, leaves DIRECTION_NONE.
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
        return 1 == (mSrcData[0] & 1);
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
        return 16 == (mSrcData[0] & 16);
    }

    @Override
    public boolean isPressed_L1() {
        return 64 == (mSrcData[0] & 64);
    }

    @Override
    public boolean isPressed_R1() {
        return 128 == (mSrcData[0] & 128);
        }

    /**
     * Digital L2 flag in byte 1, separate from analog byte 7 behind getL2_value.
     */
    @Override
    public boolean isPressed_L2() {
        return 1 == (mSrcData[1] & 1);
        }

    @Override
    public boolean isPressed_R2() {
        return 2 == (mSrcData[1] & 2);
        }

    @Override
    public boolean isPressed_Stick1() {
        return 32 == (mSrcData[1] & 32);
        }

    @Override
    public boolean isPressed_Stick2() {
        return 64 == (mSrcData[1] & 64);
        }

    /**
     * 0 gives -1.0, 255 gives 1.0 and 191 gives about 0.498; the Y getters are not sign-flipped.
     */
    @Override
    public float getStick1_value_x() {
        return leftStickX/127.5f - 1f;
    }

    @Override
    public float getStick1_value_y() {
        return leftStickY/127.5f - 1f;
    }

    @Override
    public float getStick2_value_x() {
        return rightStickX/127.5f - 1f;
    }

    @Override
    public float getStick2_value_y() {
        return rightStickY/127.5f - 1f;
    }

    /**
     * Byte 7 scaled to 0-1, so 204 gives 0.8.
     */
    @Override
    public float getL2_value() {
        return L2/255f;
    }

    @Override
    public float getR2_value() {
        return R2/255f;
    }
}
