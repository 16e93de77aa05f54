/*
 * Decodes a Microsoft X-Box 360 pad input report of at least 20 bytes into the IJoyStick view.
 * parseSourceData checks the length and reads the four little-endian stick axes into fields. It
 * also keeps a reference to the report array. Every button, pad and trigger accessor reads bits or
 * bytes from that stored array, so parseSourceData must run before any accessor, and each reading
 * reflects the last report parsed.
 */
package com.evvidor.teamateservice.devicemanager.USBProtocol.drivers;

import com.evvidor.teamateservice.devicemanager.USBProtocol.IJoyStick;
import com.evvidor.teamateservice.exception.DataFormatException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Microsoft X-Box 360 pad
 * */
@SuppressWarnings("unused")
public class Joystick_045E_028E implements IJoyStick {


    public static final String NAME = "Microsoft X-Box 360 pad";
    public static final int VENDER_ID = 1118;
    public static final int PRODUCT_ID = 654;

    /**
     * Reference to the caller's array from the last parse, not a copy; bytes 2 and 3 hold the
     * button bits, and bytes 4 and 5 hold the triggers.
     */
    private byte[] mSrcData;

    private short leftStickX;
    private short leftStickY;

    private short rightStickX;
    private short rightStickY;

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
     * Rejects a report whose array or stated length is under 20 bytes. The buffer wraps only the
     * first length bytes, and the four shorts read from offsets 6-13 always fit inside it.
     */
    @Override
    public void parseSourceData(byte[] data, int length) throws DataFormatException {
        if (data.length < 20 || length < 20)
            throw new DataFormatException();
        ByteBuffer bb = ByteBuffer.wrap(data, 0, length);

        bb.order(ByteOrder.LITTLE_ENDIAN);

        // Offsets 6-7, 8-9, 10-11 and 12-13 hold left X, left Y, right X and right Y as signed
        // 16-bit little-endian values; bytes 0x00 0x40 give 16384.
        bb.position(6);
        leftStickX = bb.getShort();
        leftStickY = bb.getShort();

        rightStickX = bb.getShort();
        rightStickY = bb.getShort();

        mSrcData = data;
    }

    @Override
    public boolean isPressed_Logo() {
        return false;
    }

    @Override
    public boolean isPressed_Home() {
        return 4 == (mSrcData[3] & 4);
    }

    @Override
    public boolean isPressed_Start() {
        return 16 == (mSrcData[2] & 16);
    }

    @Override
    public boolean isPressed_Select() {
        return 32 == (mSrcData[2] & 32);
    }

    @Override
    public int getDirection() {
        int dir = DIRECTION_NONE;
        // Each set bit in the low nibble of byte 2 adds its direction with OR, so pressing two pad
        // directions sets both flags in the result.
        int src = mSrcData[2];
        if (1 == (src & 1))
            dir |= DIRECTION_UP;
        if (2 == (src & 2))
            dir |= DIRECTION_DOWN;
        if (4 == (src & 4))
            dir |= DIRECTION_LEFT;
        if (8 == (src & 8))
            dir |= DIRECTION_RIGHT;
        return dir;
    }

    @Override
    public boolean isPressed_A() {
        return 16 == (mSrcData[3] & 16);
    }

    @Override
    public boolean isPressed_B() {
        return 32 == (mSrcData[3] & 32);
    }

    @Override
    public boolean isPressed_X() {
        return 64 == (mSrcData[3] & 64);
    }

    @Override
    public boolean isPressed_Y() {
        return 128 == (mSrcData[3] & 128);
    }

    @Override
    public boolean isPressed_L1() {
        return 1 == (mSrcData[3] & 1);
    }

    @Override
    public boolean isPressed_R1() {
        return 2 == (mSrcData[3] & 2);
    }

    /**
     * Pressed whenever the analog trigger byte is non-zero; & 255 turns the signed byte into 0-255
     * first.
     */
    @Override
    public boolean isPressed_L2() {
        return (mSrcData[4] & 255) > 0;
    }

    @Override
    public boolean isPressed_R2() {
        return (mSrcData[5] & 255) > 0;
    }

    @Override
    public boolean isPressed_Stick1() {
        return 64 == (mSrcData[2] & 64);
    }

    @Override
    public boolean isPressed_Stick2() {
        return 128 == (mSrcData[2] & 128);
    }

    @Override
    public float getStick1_value_x() {
        return (leftStickX) / 32767f;
    }

    /**
     * Y is negated, so raw 32767 gives -1.0 and raw -32767 gives 1.0; the X getters keep the raw
     * sign.
     */
    @Override
    public float getStick1_value_y() {
        return 0f - (leftStickY) / 32767f;
    }

    @Override
    public float getStick2_value_x() {
        return (rightStickX) / 32767f;
    }

    @Override
    public float getStick2_value_y() {
        return 0f - (rightStickY) / 32767f;
    }

    /**
     * Trigger byte 4 scaled to 0-1: a raw 0xFF (-1 as a signed byte) & 255 gives 255, which gives
     * 1.0.
     */
    @Override
    public float getL2_value() {
        return (mSrcData[4] & 255) / 255f;
    }

    @Override
    public float getR2_value() {
        return (mSrcData[5] & 255) / 255f;
    }

}
