package com.evvidor.teamateservice.inject.handler.device;

import com.evvidor.teamateservice.Global;
import com.evvidor.teamateservice.MainService;
import com.evvidor.teamateservice.inject.handler.device.driver.LinuxInputConst;
import com.evvidor.teamateservice.inject.handler.device.driver.UInputDevice;

/**
 * A virtual relative mouse with left and right buttons. It keeps its own pointer position within
 * the screen, starting at the centre on open, and hands each new position to MainService so the
 * cursor overlay follows. Shared through msInstance, so calls are serialised.
 */
public class MouseTouch {

	public static MouseTouch msInstance = null;

	private UInputDevice mDev = new UInputDevice();
	private int mX = 0;
	private int mY = 0;

	public MouseTouch() {
		msInstance = this;
	}

	public synchronized void open() {
		mDev.setBit(LinuxInputConst.EV_KEY, LinuxInputConst.BTN_LEFT);
		mDev.setBit(LinuxInputConst.EV_KEY, LinuxInputConst.BTN_RIGHT);
		mDev.setBit(LinuxInputConst.EV_REL, LinuxInputConst.REL_X);
		mDev.setBit(LinuxInputConst.EV_REL, LinuxInputConst.REL_Y);
		mDev.create("TEAmate Mouse", LinuxInputConst.BUS_VIRTUAL, 0, 0);
		mX = Global.SCREEN_WIDTH / 2;
		mY = Global.SCREEN_HEIGHT / 2;
	}

	/**
	 * Makes the device again, e.g. after the screen resolution changed.
	 */
	public synchronized void reOpen() {
		mDev.destroy();
		open();
	}

	public synchronized void sendMouseLeftKeyDown() {
		sendKey(LinuxInputConst.BTN_LEFT, LinuxInputConst.ACTION_KEY_DOWN);
	}

	public synchronized void sendMouseLeftKeyUp() {
		sendKey(LinuxInputConst.BTN_LEFT, LinuxInputConst.ACTION_KEY_UP);
	}

	public synchronized void sendMouseRightKeyDown() {
		sendKey(LinuxInputConst.BTN_RIGHT, LinuxInputConst.ACTION_KEY_DOWN);
	}

	public synchronized void sendMouseRightKeyUp() {
		sendKey(LinuxInputConst.BTN_RIGHT, LinuxInputConst.ACTION_KEY_UP);
	}

	public synchronized void sendMouseMove(int xRel, int yRel) {
		mDev.sendEvent(LinuxInputConst.EV_REL, LinuxInputConst.REL_X, xRel);
		mDev.sendEvent(LinuxInputConst.EV_REL, LinuxInputConst.REL_Y, yRel);
		mDev.sendEvent(LinuxInputConst.EV_SYN, LinuxInputConst.SYN_REPORT, 0);
		mX = Math.max(0, Math.min(mX + xRel, Global.SCREEN_WIDTH - 1));
		mY = Math.max(0, Math.min(mY + yRel, Global.SCREEN_HEIGHT - 1));
		MainService.msInstance.postCursorViewPosition(mX, mY);
	}

	private void sendKey(int btn, int value) {
		mDev.sendEvent(LinuxInputConst.EV_KEY, btn, value);
		mDev.sendEvent(LinuxInputConst.EV_SYN, LinuxInputConst.SYN_REPORT, 0);
	}
}
