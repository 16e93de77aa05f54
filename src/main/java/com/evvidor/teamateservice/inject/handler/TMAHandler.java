/*
 * Implements ITMAInject for one TEA device. Mouse calls go to the shared MouseTouch.msInstance,
 * and remote keys go to Remoter.msInstance when it exists. Joystick calls are first offered to
 * MainBinder callbacks, and only when a callback returns false are they injected into this
 * handler's own Joystick, using the configuration read in open(). The touch calls build and drive
 * a TMATouchScreen step by step. open() must run before any joystick button call, because mJSCfg
 * is null until then.
 */
package com.evvidor.teamateservice.inject.handler;

import android.view.KeyEvent;

import com.evvidor.teamateservice.MainBinder;
import com.evvidor.teamateservice.connector.Constants;
import com.evvidor.teamateservice.connector.TEAInputDevice;
import com.evvidor.teamateservice.inject.handler.device.Joystick;
import com.evvidor.teamateservice.inject.handler.device.JoystickConfig;
import com.evvidor.teamateservice.inject.handler.device.MouseTouch;
import com.evvidor.teamateservice.inject.handler.device.Remoter;
import com.evvidor.teamateservice.inject.handler.device.TMATouchScreen;

public class TMAHandler implements ITMAInject {
	/**
	 * Passed to every MainBinder callback so that listeners know which device the event came from.
	 */
	TEAInputDevice mTeaDevice;

	TMATouchScreen mTouchScreen = new TMATouchScreen();
	Joystick mJoystick = new Joystick();

	/**
	 * Null until open() or switchJoystickModel() reads the manager's current configuration.
	 */
	JoystickConfig mJSCfg;

	public TMAHandler(TEAInputDevice teaDev) {
		mTeaDevice = teaDev;
	}

	public void open() {
		mJSCfg = JoystickConfigMgr.msInstance.getCurrentJoystickConfig();
		mJoystick.open(mJSCfg);
	}

	/**
	 * Closes the touch screen too, so touchClose() is not needed before close().
	 */
	public void close() {
		mJoystick.close();
		mTouchScreen.close();
	}

	/**
	 * Call after JoystickConfigMgr changes the current configuration; reopening the joystick
	 * applies the new key mapping.
	 */
	public void switchJoystickModel() {
		mJSCfg = JoystickConfigMgr.msInstance.getCurrentJoystickConfig();
		mJoystick.reOpen(mJSCfg);
	}

	/**
	 * The mouse methods use the shared MouseTouch instance, not a device owned by this handler.
	 */
	@Override
	public void mouseLeftDown() {
		MouseTouch.msInstance.sendMouseLeftKeyDown();
	}

	@Override
	public void mouseLeftUp() {
		MouseTouch.msInstance.sendMouseLeftKeyUp();
	}

	@Override
	public void mouseRightDown() {
		MouseTouch.msInstance.sendMouseRightKeyDown();
	}

	@Override
	public void mouseRightUp() {
		MouseTouch.msInstance.sendMouseRightKeyUp();
	}

	@Override
	public void mouseMove(int xRel, int yRel) {
		MouseTouch.msInstance.sendMouseMove(xRel, yRel);
	}

	@Override
	public void remoterKeyDown(int key) {
		// Remote keys are dropped silently while no Remoter instance exists.
		if (Remoter.msInstance != null) {
			Remoter.msInstance.injectKeyEvent(key, KeyEvent.ACTION_DOWN);
		}
	}

	@Override
	public void remoterKeyUp(int key) {
		if (Remoter.msInstance != null) {
			Remoter.msInstance.injectKeyEvent(key, KeyEvent.ACTION_UP);
		}
	}

	private void joystickKeyAction(int teaKeyCode, int teaKeyAction) {
		// A true result means a listener consumed the event, so nothing is injected locally.
		if (!MainBinder.msInstance.callbackTmaJsKeyEvent(mTeaDevice, teaKeyCode, teaKeyAction)) {
			int linuxJsKeyCode = 0;
			switch (teaKeyCode) {
			case TEA_KEYCODE_A:
				linuxJsKeyCode = mJSCfg.btnA;
				break;
			case TEA_KEYCODE_B:
				linuxJsKeyCode = mJSCfg.btnB;
				break;
			case TEA_KEYCODE_X:
				linuxJsKeyCode = mJSCfg.btnX;
				break;
			case TEA_KEYCODE_Y:
				linuxJsKeyCode = mJSCfg.btnY;
				break;
			case TEA_KEYCODE_L1:
				linuxJsKeyCode = mJSCfg.btnL1;
				break;
			case TEA_KEYCODE_R1:
				linuxJsKeyCode = mJSCfg.btnR1;
				break;
			case TEA_KEYCODE_L2:
				linuxJsKeyCode = mJSCfg.btnL2;
				break;
			case TEA_KEYCODE_R2:
				linuxJsKeyCode = mJSCfg.btnR2;
				break;
			case TEA_KEYCODE_SELECT:
				linuxJsKeyCode = mJSCfg.btnSelect;
				break;
			case TEA_KEYCODE_START:
				linuxJsKeyCode = mJSCfg.btnStart;
				break;
			case TEA_KEYCODE_THUMB_LEFT:
				linuxJsKeyCode = mJSCfg.btnStickLeft;
				break;
			case TEA_KEYCODE_THUMB_RIGHT:
				linuxJsKeyCode = mJSCfg.btnStickRight;
				break;
			// D-pad keys return here: DOWN means pressed, and any other action means released.
			case TEA_KEYCODE_DOWN:
				mJoystick.sendJoystickCrossDown(teaKeyAction == Constants.TEA_KEY_ACTION_DOWN);
				return;
			case TEA_KEYCODE_UP:
				mJoystick.sendJoystickCrossUp(teaKeyAction == Constants.TEA_KEY_ACTION_DOWN);
				return;
			case TEA_KEYCODE_LEFT:
				mJoystick.sendJoystickCrossLeft(teaKeyAction == Constants.TEA_KEY_ACTION_DOWN);
				return;
			case TEA_KEYCODE_RIGHT:
				mJoystick.sendJoystickCrossRight(teaKeyAction == Constants.TEA_KEY_ACTION_DOWN);
				return;
			}

			// A key outside the switch, or a button configured as 0, leaves the code at 0 and
			// sends nothing. Any action other than DOWN sends a key up, and the scan code is
			// always 0.
			if (linuxJsKeyCode != 0) {
				if (teaKeyAction == Constants.TEA_KEY_ACTION_DOWN) {
					mJoystick.sendKeyDown(linuxJsKeyCode, 0);
				} else {
					mJoystick.sendKeyUp(linuxJsKeyCode, 0);
				}
			}
		}
	}

	@Override
	public void joystickKeyDown(int key) {
		joystickKeyAction(key, Constants.TEA_KEY_ACTION_DOWN);
	}

	@Override
	public void joystickKeyUp(int key) {
		joystickKeyAction(key, Constants.TEA_KEY_ACTION_UP);
	}

	@Override
	public void joystickTriggerL2(float pressure) {
		// Trigger pressure is injected only if no listener consumes it.
		if (!MainBinder.msInstance.callbackTmaJsKeyPressureEvent(mTeaDevice, TEA_KEYCODE_L2, pressure)) {
			mJoystick.sendJoystickL2(pressure);
		}
	}

	@Override
	public void joystickTriggerR2(float pressure) {
		if (!MainBinder.msInstance.callbackTmaJsKeyPressureEvent(mTeaDevice, TEA_KEYCODE_R2, pressure)) {
			mJoystick.sendJoystickR2(pressure);
		}
	}

	@Override
	public void joystickThumbLeft(float x, float y) {
		// Stick values reach the joystick unscaled, and only when the callback returns false.
		if (!MainBinder.msInstance.callbackTmaJsStickEvent(mTeaDevice, Constants.TEA_STICK_LEFT, x, y)) {
			mJoystick.sendJoystickLeft(x, y);
		}
	}

	@Override
	public void joystickThumbRight(float x, float y) {
		if (!MainBinder.msInstance.callbackTmaJsStickEvent(mTeaDevice, Constants.TEA_STICK_RIGHT, x, y)) {
			mJoystick.sendJoystickRight(x, y);
		}
	}

	@Override
	public void touchInit() {
		// Opening is the first touch step; keys, axes and ranges are declared before
		// touchCreateDevice(), and events are sent after it.
		mTouchScreen.open();
	}

	@Override
	public void touchSupportKey(int keybit) {
		mTouchScreen.supportKey(keybit);
	}

	@Override
	public void touchSupportAbs(int absbit) {
		mTouchScreen.supportAbs(absbit);
	}

	@Override
	public void touchSetAbsRange(int absbit, int minVal, int maxVal, int fuzzVal, int flatVal) {
		mTouchScreen.setAbsRange(absbit, minVal, maxVal, fuzzVal, flatVal);
	}

	@Override
	public void touchCreateDevice() {
		mTouchScreen.createKernelDevice();
	}

	@Override
	public void touchSendEvent(int type, int code, int val) {
		mTouchScreen.sendEvent(type, code, val);
	}

	@Override
	public void touchClose() {
		mTouchScreen.close();
	}

	/**
	 * Sensor data and remote input-method messages are accepted and ignored.
	 */
	@Override
	public void sensor(int type, float x, float y, float z) {

	}

	@Override
	public void remoteIM(String msg) {

	}

}
