/*
 * Constructs the learning view by passing the Context to UsbLearningViewAmplitude.
 */
package com.evvidor.teamateservice.show;

import android.content.Context;

/**
 * Usb摇杆学习界面
 */
public class UsbLearningViewImpl extends UsbLearningViewAmplitude
{
	public UsbLearningViewImpl(Context ctx) {
		super(ctx);
	}
}
