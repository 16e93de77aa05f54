package com.evvidor.teamateservice.inject.handler.device;

import com.evvidor.teamateservice.inject.handler.device.driver.LinuxInputConst;
import com.evvidor.teamateservice.inject.handler.device.driver.UInputDevice;

/**
 * A virtual touch screen described step by step by a phone client: open, the keys and axes it
 * supports with their ranges, create, then events as they come, and close.
 */
public class TMATouchScreen {

	private UInputDevice mDev = new UInputDevice();

	// starts a new description, removing any device made before
	public void open() {
		mDev.destroy();
	}

	public void supportKey(int keybit) {
		mDev.setBit(LinuxInputConst.EV_KEY, keybit);
	}

	public void supportAbs(int absbit) {
		mDev.setBit(LinuxInputConst.EV_ABS, absbit);
	}

	public void setAbsRange(int absbit, int minVal, int maxVal, int fuzzVal, int flatVal) {
		mDev.setAbsRange(absbit, minVal, maxVal, fuzzVal, flatVal);
	}

	public void createKernelDevice() {
		mDev.create("TEAmate Touch Screen", LinuxInputConst.BUS_VIRTUAL, 0, 0);
	}

	public void sendEvent(int type, int code, int val) {
		mDev.sendEvent(type, code, val);
	}

	public void close() {
		mDev.destroy();
	}
}
