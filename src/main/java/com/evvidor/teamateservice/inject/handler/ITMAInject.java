/*
 * Contract for injecting input from a TEA device into virtual mouse, remote-control, joystick and
 * touch devices, together with the TEA key codes the handlers switch on. TMAHandler implements it
 * by routing mouse calls to a shared mouse device, remote keys to the remote-control injector and
 * joystick calls to its own joystick. The touch methods are meant to run as a sequence: init,
 * declare supported bits and ranges, create the device, send events, then close.
 */
package com.evvidor.teamateservice.inject.handler;

public interface ITMAInject {

	/**
	 * Sensor type ids passed as the first argument of sensor(); no shown handler acts on them.
	 */
	int SENSOR_ACCELEROMETER = 1;
	int SENSOR_MAGNETIC_FIELD = 2;
	int SENSOR_ORIENTATION = 3;
	int SENSOR_GRAVITY = 4;

    /**
     * TEA key codes arriving from the device; JoystickHandler and TMAHandler map each one to a
     * configured Linux key code or to a d-pad direction.
     */
    public static final int TEA_KEYCODE_A = 0x61;
	public static final int TEA_KEYCODE_B = 0x60;
	public static final int TEA_KEYCODE_X = 0x64;
	public static final int TEA_KEYCODE_Y = 0x63;
	
	public static final int TEA_KEYCODE_L1 = 0x66;
	public static final int TEA_KEYCODE_R1 = 0x67;
	public static final int TEA_KEYCODE_L2 = 0x68;
	public static final int TEA_KEYCODE_R2 = 0x69;
	public static final int TEA_KEYCODE_THUMB_LEFT = 0x6a;
	public static final int TEA_KEYCODE_THUMB_RIGHT = 0x6b;
	
	public static final int TEA_KEYCODE_START = 0x6c;
	public static final int TEA_KEYCODE_SELECT = 0x6d;
	
	/**
	 * No shown handler's switch has a case for HOME or LOGO, so those keys are dropped on the
	 * joystick paths.
	 */
	public static final int TEA_KEYCODE_HOME = 3;
	
	public static final int TEA_KEYCODE_UP = 0x13;
	public static final int TEA_KEYCODE_DOWN = 0x14;
	public static final int TEA_KEYCODE_LEFT = 0x15;
	public static final int TEA_KEYCODE_RIGHT = 0x16;
	
	public static final int TEA_KEYCODE_LOGO = 0xaa;
	
	/**
	 * Mouse movement is relative: xRel and yRel are offsets from the current pointer position.
	 */
	void mouseLeftDown();
	void mouseLeftUp();
	void mouseRightDown();
	void mouseRightUp();
	void mouseMove(int xRel, int yRel);

	void remoterKeyDown(int key);
	void remoterKeyUp(int key);
	
	void joystickKeyDown(int key);
	void joystickKeyUp(int key);

	void joystickTriggerL2(float pressure);
	void joystickTriggerR2(float pressure);
	void joystickThumbLeft(float x, float y);
	void joystickThumbRight(float x, float y);
	
	void touchInit();
	void touchSupportKey(int keybit);
	void touchSupportAbs(int absbit);
	void touchSetAbsRange(int absbit, int minVal, int maxVal, int fuzzVal, int flatVal);
	void touchCreateDevice();
	void touchSendEvent(int type, int code, int val);
	void touchClose();
	
	void sensor(int type, float x, float y, float z);
	
	void remoteIM(String msg);
}
