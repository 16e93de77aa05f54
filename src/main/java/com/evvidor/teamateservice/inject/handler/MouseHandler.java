/*
 * Turns TEA controller input into mouse actions on a MouseTouch device that it opens at
 * construction. While Global.mouseEffecting() holds, L1 and R1 act as the left and right mouse
 * buttons, and releasing the right thumb button clears Global.TEA_MOUSE_ACTIVED. Stick motion on
 * the stick chosen by Global.TEA_STICK_MOUSE moves the pointer whenever mouse support is on.
 */
package com.evvidor.teamateservice.inject.handler;

import com.evvidor.teamateservice.Global;
import com.evvidor.teamateservice.connector.Constants;
import com.evvidor.teamateservice.connector.JoystickInputListener;
import com.evvidor.teamateservice.connector.TEAInputDevice;
import com.evvidor.teamateservice.inject.handler.device.MouseTouch;

public class MouseHandler implements JoystickInputListener {

	MouseTouch mMouse = new MouseTouch();
	
	public MouseHandler() {
		mMouse.open();
	}

	/**
	 * Reopens the underlying mouse device without creating a new one.
	 */
	public void reOpen() {
		mMouse.reOpen();
	}
	
	@Override
	public void onDeviceStateEvent(TEAInputDevice dev, int msg) {

	}

	@Override
	public void onKeyEvent(TEAInputDevice dev, int keyCode, int action) {
		// Button events are ignored unless Global reports mouse mode as in effect.
		if (Global.mouseEffecting()) {
			switch (keyCode) {
			case ITMAInject.TEA_KEYCODE_L1:
				if (action == Constants.TEA_KEY_ACTION_DOWN) {
					mMouse.sendMouseLeftKeyDown();
				} else if (action == Constants.TEA_KEY_ACTION_UP) {
					mMouse.sendMouseLeftKeyUp();
				}
				break;
			case ITMAInject.TEA_KEYCODE_R1:
				if (action == Constants.TEA_KEY_ACTION_DOWN) {
					mMouse.sendMouseRightKeyDown();
				} else if (action == Constants.TEA_KEY_ACTION_UP) {
					mMouse.sendMouseRightKeyUp();
				}
				break;
			case ITMAInject.TEA_KEYCODE_THUMB_RIGHT:
				// Only the release clears the shared flag; the press does nothing.
				if (action == Constants.TEA_KEY_ACTION_UP) {
					Global.TEA_MOUSE_ACTIVED = false;
				}
				break;
			}
		}
	}

	@Override
	public void onKeyPressureEvent(TEAInputDevice dev, int keyCode, float pressure) {

	}

	@Override
	public void onStickEvent(TEAInputDevice dev, int key, float x, float y) {
		// Movement is gated only by TEA_MOUSE_SUPPORTED, not by mouseEffecting().
		if (Global.TEA_MOUSE_SUPPORTED) {
			// right stick moves the mouse
			if (key == Global.TEA_STICK_MOUSE) {
				// A centred stick sends no move. The cast truncates toward zero: with a factor of
				// 10, x = 0.25 gives 2, and small deflections can give a move of 0.
				if (Float.compare(x, 0.0f) != 0 || Float.compare(y, 0.0f) != 0) {
					int relX = (int) (Global.TEA_MOUSE_MOVING_SENSITIVITY_FACTOR * x);
					int relY = (int) (Global.TEA_MOUSE_MOVING_SENSITIVITY_FACTOR * y);
					mMouse.sendMouseMove(relX, relY);
				}
			}
		}
	}

	@Override
	public void onServiceConnected() {

	}

	@Override
	public void onServiceDisconnect() {

	}
}
