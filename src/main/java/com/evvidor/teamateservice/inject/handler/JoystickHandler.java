/*
 * Listens for TEA device events and replays them on a virtual Joystick, using the configuration
 * that is current in JoystickConfigMgr. Buttons become Linux key codes from the configuration,
 * each paired with a fixed scan code. D-pad keys become cross-direction presses, triggers carry
 * analog pressure, and sticks pass their x and y through unchanged. JoystickConfigMgr.msInstance
 * must exist before construction.
 */
package com.evvidor.teamateservice.inject.handler;

import com.evvidor.teamateservice.connector.Constants;
import com.evvidor.teamateservice.connector.JoystickInputListener;
import com.evvidor.teamateservice.connector.TEAInputDevice;
import com.evvidor.teamateservice.inject.handler.device.Joystick;
import com.evvidor.teamateservice.inject.handler.device.JoystickConfig;

public class JoystickHandler implements JoystickInputListener {

	Joystick mDevJoystick = new Joystick();
	/**
	 * This default object is replaced in the constructor by the manager's current configuration.
	 */
	JoystickConfig mCfg = new JoystickConfig();

	public JoystickHandler() {
		mCfg = JoystickConfigMgr.msInstance.getCurrentJoystickConfig();
		mDevJoystick.open(mCfg);
	}

	/**
	 * Call after JoystickConfigMgr switches configuration; it re-reads the current configuration
	 * and reopens the device so the new key mapping applies.
	 */
	public void switchJoystickConfig() {
		mCfg = JoystickConfigMgr.msInstance.getCurrentJoystickConfig();
		mDevJoystick.reOpen(mCfg);
	}

	public void destroy() {
		mDevJoystick.close();
	}

	@Override
	public void onDeviceStateEvent(TEAInputDevice dev, int event) {
	}

	@Override
	public void onKeyEvent(TEAInputDevice dev, int keyCode, int action) {

		// Both values are set by every mapped button case; unmapped keys return before they are
		// used.
		int keyScanCode = 0;
		int linuxKeyCode = 0;

		// Each button case pairs the key code from the configuration with its own constant scan
		// code, which is passed with every down and up.
		switch (keyCode) {
		case ITMAInject.TEA_KEYCODE_A:
			linuxKeyCode = mCfg.btnA;
			keyScanCode = 0x00090001;
			break;
		case ITMAInject.TEA_KEYCODE_B:
			linuxKeyCode = mCfg.btnB;
			keyScanCode = 0x00090002;
			break;
		case ITMAInject.TEA_KEYCODE_X:
			linuxKeyCode = mCfg.btnX;
			keyScanCode = 0x00090004;
			break;
		case ITMAInject.TEA_KEYCODE_Y:
			linuxKeyCode = mCfg.btnY;
			keyScanCode = 0x00090005;
			break;
		case ITMAInject.TEA_KEYCODE_L1:
			linuxKeyCode = mCfg.btnL1;
			keyScanCode = 0x00090007;
			break;
		case ITMAInject.TEA_KEYCODE_R1:
			linuxKeyCode = mCfg.btnR1;
			keyScanCode = 0x00090008;
			break;
		case ITMAInject.TEA_KEYCODE_L2:
			linuxKeyCode = mCfg.btnL2;
			keyScanCode = 0x00090009;
			break;
		case ITMAInject.TEA_KEYCODE_R2:
			linuxKeyCode = mCfg.btnR2;
			keyScanCode = 0x0009000A;
			break;
		case ITMAInject.TEA_KEYCODE_SELECT:
			linuxKeyCode = mCfg.btnSelect;
			keyScanCode = 0x0009000B;
			break;
		case ITMAInject.TEA_KEYCODE_START:
			linuxKeyCode = mCfg.btnStart;
			keyScanCode = 0x0009000C;
			break;
		case ITMAInject.TEA_KEYCODE_THUMB_LEFT:
			linuxKeyCode = mCfg.btnStickLeft;
			keyScanCode = 0x0009000E;
			break;
		case ITMAInject.TEA_KEYCODE_THUMB_RIGHT:
			linuxKeyCode = mCfg.btnStickRight;
			keyScanCode = 0x0009000F;
			break;
		// D-pad keys bypass the action switch below: DOWN means pressed, and any other action
		// counts as released.
		case ITMAInject.TEA_KEYCODE_DOWN:
			mDevJoystick.sendJoystickCrossDown(action == Constants.TEA_KEY_ACTION_DOWN);
			return;
		case ITMAInject.TEA_KEYCODE_UP:
			mDevJoystick.sendJoystickCrossUp(action == Constants.TEA_KEY_ACTION_DOWN);
			return;
		case ITMAInject.TEA_KEYCODE_LEFT:
			mDevJoystick.sendJoystickCrossLeft(action == Constants.TEA_KEY_ACTION_DOWN);
			return;
		case ITMAInject.TEA_KEYCODE_RIGHT:
			mDevJoystick.sendJoystickCrossRight(action == Constants.TEA_KEY_ACTION_DOWN);
			return;
		// Keys not listed here, HOME and LOGO among them, send nothing.
		default:
			return;
		}

		// Actions other than DOWN and UP send nothing for buttons.
		switch (action) {
		case Constants.TEA_KEY_ACTION_DOWN:
			mDevJoystick.sendKeyDown(linuxKeyCode, keyScanCode);
			break;
		case Constants.TEA_KEY_ACTION_UP:
			mDevJoystick.sendKeyUp(linuxKeyCode, keyScanCode);
			break;
		}
	}

	@Override
	public void onKeyPressureEvent(TEAInputDevice dev, int keyCode, float pressure) {
		switch (keyCode) {
		case ITMAInject.TEA_KEYCODE_L2:
			mDevJoystick.sendJoystickL2(pressure);
			break;
		case ITMAInject.TEA_KEYCODE_R2:
			mDevJoystick.sendJoystickR2(pressure);
			break;
		}
	}

	@Override
	public void onStickEvent(TEAInputDevice dev, int key, float x, float y) {
		switch (key) {
		case Constants.TEA_STICK_LEFT:
			mDevJoystick.sendJoystickLeft(x, y);
			break;
		case Constants.TEA_STICK_RIGHT:
			mDevJoystick.sendJoystickRight(x, y);
			break;
		}
	}

	@Override
	public void onServiceConnected() {
	}

	@Override
	public void onServiceDisconnect() {
	}
}
