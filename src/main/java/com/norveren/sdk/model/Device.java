package com.norveren.sdk.model;

import android.content.Context;
import android.provider.Settings;

/** The box the TV room runs on, as the TV-room server knows it. */
public class Device {
	private String deviceid;

	public Device(Context context) {
		deviceid = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public String getDeviceid() {
		return deviceid;
	}
}
