package com.evvidor.teamateservice.inject.handler.device.driver;

import java.util.ArrayList;

/**
 * One virtual input device made through the kernel's uinput driver by the native library
 * teamate.jni. The codes the device may send and its axis ranges are collected first, create()
 * makes the device with them, and destroy() removes it and forgets them.
 */
public class UInputDevice {

	static {
		System.loadLibrary("teamate.jni");
	}

	// (event type, code) pairs
	private ArrayList<Integer> mBits = new ArrayList<Integer>();
	// (abs code, min, max, fuzz, flat) groups
	private ArrayList<Integer> mAbsRanges = new ArrayList<Integer>();
	private int mId = -1;

	public void setBit(int type, int code) {
		mBits.add(type);
		mBits.add(code);
	}

	public void setAbsRange(int absCode, int minVal, int maxVal, int fuzzVal, int flatVal) {
		mAbsRanges.add(absCode);
		mAbsRanges.add(minVal);
		mAbsRanges.add(maxVal);
		mAbsRanges.add(fuzzVal);
		mAbsRanges.add(flatVal);
	}

	public void create(String name, int bus, int vendor, int product) {
		mId = nativeCreate(name, bus, vendor, product, toArray(mBits), toArray(mAbsRanges));
	}

	/**
	 * Events for a device that is not created are dropped by the native side.
	 */
	public void sendEvent(int type, int code, int value) {
		nativeWriteEvent(mId, type, code, value);
	}

	public void destroy() {
		if (mId >= 0) {
			nativeDestroy(mId);
			mId = -1;
		}
		mBits.clear();
		mAbsRanges.clear();
	}

	private static int[] toArray(ArrayList<Integer> list) {
		int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = list.get(i);
		}
		return result;
	}

	/**
	 * Returns the new device's id, or -1 when it cannot be made.
	 */
	private static native int nativeCreate(String name, int bus, int vendor, int product, int[] bits, int[] absRanges);

	private static native boolean nativeWriteEvent(int id, int type, int code, int value);

	private static native void nativeDestroy(int id);
}
