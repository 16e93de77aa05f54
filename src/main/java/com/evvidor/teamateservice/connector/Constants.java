/*
 * Shared codes for the connector: mode bits, key actions, stick ids, device states and types,
 * button key codes and the ranges of analog values, all passed as plain ints or floats through
 * JoystickInputListener and TEAmateInputService.
 */
package com.evvidor.teamateservice.connector;

public class Constants {

    /**
     * Sent by TEAmateInputService.setJoystickDevice as its last argument, after the four device
     * identity fields.
     */
    public static final int TEA_CONNECTOR_INTERNAL_VERSION = 1;

    /**
     * Each mode is a separate bit (1, 2, 4, 8), so an int holding modes can be tested with a
     * bitwise AND; for example 0x0A & TEA_MODE_JOYSTICK gives 0x08.
     */
    public static final int TEA_MODE_GLOBAL_MENU   = 0x01;
    public static final int TEA_MODE_REMOTER       = 0x02;
    public static final int TEA_MODE_KEYMOUSE      = 0x04;
    public static final int TEA_MODE_JOYSTICK      = 0x08;

    public static final int TEA_KEY_ACTION_DOWN = 1;
    public static final int TEA_KEY_ACTION_UP   = 2;

    public static final int TEA_STICK_LEFT  = 1;
    public static final int TEA_STICK_RIGHT = 2;

    /**
     * TEAmateInputService passes state ints from the remote side to listeners unchanged, so a
     * number outside this list arrives as it is.
     */
    public static final int TEA_DEVICE_STATE_UNKNOWN      = 0;
    public static final int TEA_DEVICE_STATE_CONNECTING   = 1;
    public static final int TEA_DEVICE_STATE_CONNECTED    = 2;
    public static final int TEA_DEVICE_STATE_RECOGNIZING  = 3;
    public static final int TEA_DEVICE_STATE_RECOGNIZED   = 4;
    public static final int TEA_DEVICE_STATE_UNAVAILABLE  = 5;
    public static final int TEA_DEVICE_STATE_DISCONNECTING= 6;
    public static final int TEA_DEVICE_STATE_DISCONNECTED = 7;

    /**
     * TEAInputDevice.toString names only USB and Bluetooth, so a TMA device prints as its number,
     * 3.
     */
    public static final int TEA_DEVICE_TYPE_USB       = 1;
    public static final int TEA_DEVICE_TYPE_BLUETOOTH = 2;
    public static final int TEA_DEVICE_TYPE_TMA       = 3;

    public static final int TEA_KEYCODE_A = 0x61;
    public static final int TEA_KEYCODE_B = 0x60;
    public static final int TEA_KEYCODE_X = 0x64;
    public static final int TEA_KEYCODE_Y = 0x63;
    public static final int TEA_KEYCODE_L1= 0x66;
    public static final int TEA_KEYCODE_L2= 0x68;
    public static final int TEA_KEYCODE_R1= 0x67;
    public static final int TEA_KEYCODE_R2= 0x69;
    public static final int TEA_KEYCODE_THUMB_LEFT = 0x6a;
    public static final int TEA_KEYCODE_THUMB_RIGHT= 0x6b;
    public static final int TEA_KEYCODE_START     = 0x6c;
    public static final int TEA_KEYCODE_SELECT    = 0x6d;
    public static final int TEA_KEYCODE_HOME      = 3;
    public static final int TEA_KEYCODE_LOGO      = 170;
    public static final int TEA_KEYCODE_UP        = 19;
    public static final int TEA_KEYCODE_DOWN      = 20;
    public static final int TEA_KEYCODE_LEFT      = 21;
    public static final int TEA_KEYCODE_RIGHT     = 22;

    /**
     * Ranges of each stick axis given to onStickEvent and of the value given to
     * onKeyPressureEvent; the connector forwards both without clamping.
     */
    public static final float TEA_STICK_VALUE_MIN      = -1.0f;
    public static final float TEA_STICK_VALUE_MAX      = 1.0f;
    public static final float TEA_KEY_PRESSURE_VALUE_MIN = 0.0f;
    public static final float TEA_KEY_PRESSURE_VALUE_MAX = 1.0f;
}
