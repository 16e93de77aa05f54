package com.evvidor.teamateservice.inject.handler.device;

import com.evvidor.teamateservice.inject.handler.device.driver.LinuxInputConst;
import com.evvidor.teamateservice.inject.handler.device.driver.UInputDevice;

/**
 * A virtual gamepad named and identified by the config it is opened with. Its keys are the
 * config's button codes; the sticks, triggers and d-pad are fixed axes: left stick ABS_X/ABS_Y,
 * right stick ABS_Z/ABS_RZ, L2 ABS_BRAKE, R2 ABS_GAS, d-pad ABS_HAT0X/ABS_HAT0Y.
 */
public class Joystick {

	private static final int STICK_MAX = 32767;
	private static final int TRIGGER_MAX = 255;

	private UInputDevice mDev = new UInputDevice();

	public void open(JoystickConfig cfg) {
		int[] keys = { cfg.btnA, cfg.btnB, cfg.btnX, cfg.btnY, cfg.btnL1, cfg.btnR1, cfg.btnL2, cfg.btnR2,
				cfg.btnSelect, cfg.btnStart, cfg.btnStickLeft, cfg.btnStickRight };
		for (int key : keys) {
			if (key != 0) {
				mDev.setBit(LinuxInputConst.EV_KEY, key);
			}
		}
		mDev.setBit(LinuxInputConst.EV_MSC, LinuxInputConst.MSC_SCAN);
		addAbs(LinuxInputConst.ABS_X, -STICK_MAX, STICK_MAX);
		addAbs(LinuxInputConst.ABS_Y, -STICK_MAX, STICK_MAX);
		addAbs(LinuxInputConst.ABS_Z, -STICK_MAX, STICK_MAX);
		addAbs(LinuxInputConst.ABS_RZ, -STICK_MAX, STICK_MAX);
		addAbs(LinuxInputConst.ABS_BRAKE, 0, TRIGGER_MAX);
		addAbs(LinuxInputConst.ABS_GAS, 0, TRIGGER_MAX);
		addAbs(LinuxInputConst.ABS_HAT0X, -1, 1);
		addAbs(LinuxInputConst.ABS_HAT0Y, -1, 1);
		mDev.create(cfg.deviceName, LinuxInputConst.BUS_USB, cfg.venderId, cfg.productId);
	}

	public void reOpen(JoystickConfig cfg) {
		close();
		open(cfg);
	}

	public void close() {
		mDev.destroy();
	}

	public void sendJoystickCrossDown(boolean pressed) {
		sendAbs(LinuxInputConst.ABS_HAT0Y, pressed ? 1 : 0);
	}

	public void sendJoystickCrossUp(boolean pressed) {
		sendAbs(LinuxInputConst.ABS_HAT0Y, pressed ? -1 : 0);
	}

	public void sendJoystickCrossLeft(boolean pressed) {
		sendAbs(LinuxInputConst.ABS_HAT0X, pressed ? -1 : 0);
	}

	public void sendJoystickCrossRight(boolean pressed) {
		sendAbs(LinuxInputConst.ABS_HAT0X, pressed ? 1 : 0);
	}

	public void sendKeyDown(int linuxKeyCode, int scanCode) {
		sendKey(linuxKeyCode, scanCode, LinuxInputConst.ACTION_KEY_DOWN);
	}

	public void sendKeyUp(int linuxKeyCode, int scanCode) {
		sendKey(linuxKeyCode, scanCode, LinuxInputConst.ACTION_KEY_UP);
	}

	// pressure 0..1
	public void sendJoystickL2(float pressure) {
		sendAbs(LinuxInputConst.ABS_BRAKE, scale(pressure, 0, TRIGGER_MAX));
	}

	public void sendJoystickR2(float pressure) {
		sendAbs(LinuxInputConst.ABS_GAS, scale(pressure, 0, TRIGGER_MAX));
	}

	// x and y -1..1
	public void sendJoystickLeft(float x, float y) {
		mDev.sendEvent(LinuxInputConst.EV_ABS, LinuxInputConst.ABS_X, scale(x, -STICK_MAX, STICK_MAX));
		sendAbs(LinuxInputConst.ABS_Y, scale(y, -STICK_MAX, STICK_MAX));
	}

	public void sendJoystickRight(float x, float y) {
		mDev.sendEvent(LinuxInputConst.EV_ABS, LinuxInputConst.ABS_Z, scale(x, -STICK_MAX, STICK_MAX));
		sendAbs(LinuxInputConst.ABS_RZ, scale(y, -STICK_MAX, STICK_MAX));
	}

	private void addAbs(int absCode, int minVal, int maxVal) {
		mDev.setBit(LinuxInputConst.EV_ABS, absCode);
		mDev.setAbsRange(absCode, minVal, maxVal, 0, 0);
	}

	private void sendKey(int linuxKeyCode, int scanCode, int value) {
		if (scanCode != 0) {
			mDev.sendEvent(LinuxInputConst.EV_MSC, LinuxInputConst.MSC_SCAN, scanCode);
		}
		mDev.sendEvent(LinuxInputConst.EV_KEY, linuxKeyCode, value);
		mDev.sendEvent(LinuxInputConst.EV_SYN, LinuxInputConst.SYN_REPORT, 0);
	}

	// sends one axis value, then the report
	private void sendAbs(int absCode, int value) {
		mDev.sendEvent(LinuxInputConst.EV_ABS, absCode, value);
		mDev.sendEvent(LinuxInputConst.EV_SYN, LinuxInputConst.SYN_REPORT, 0);
	}

	// f times maxVal, kept within minVal..maxVal
	private static int scale(float f, int minVal, int maxVal) {
		return Math.max(minVal, Math.min(maxVal, Math.round(f * maxVal)));
	}
}
