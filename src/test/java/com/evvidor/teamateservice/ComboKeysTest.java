package com.evvidor.teamateservice;

import static com.evvidor.teamateservice.DeviceHost.feed;
import static com.evvidor.teamateservice.ServiceHost.waitFor;
import static com.evvidor.teamateservice.DeviceHost.xbox;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.usb.UsbDevice;

import com.evvidor.teamateservice.inject.handler.JoystickConfigMgr;
import com.evvidor.teamateservice.inject.handler.device.DeviceLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 8: L2+R2 combos on a pad: with X the next config, with Up mode 12 to 6. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DeviceHost.Request.class, DeviceHost.Connection.class, DeviceHost.TextToast.class })
public class ComboKeysTest {
	@Test
	public void l2R2WithXSwitchesConfigAndWithUpSwitchesMode() throws Exception {
		UsbDevice pad = DeviceHost.plugPad(0x045E, 0x028E, false);
		DeviceLog log = new DeviceLog();
		ServiceHost.start();
		String first = JoystickConfigMgr.msInstance.getCurrentJoystickName();
		int joystick = log.idOf(first);

		// L2+R2+X: the pad's joystick is closed and opened again under the next config
		feed(pad, xbox(0x4000, 255, 255));
		waitFor(() -> log.lines().contains("destroy " + joystick));
		String next = JoystickConfigMgr.msInstance.getCurrentJoystickName();
		assertNotEquals(first, next);
		assertTrue(log.idOf(next) > joystick);

		// combos are looked at no sooner than 1 s after the last look
		feed(pad, xbox(0, 0, 0));
		Thread.sleep(1100);
		feed(pad, xbox(0x01, 255, 255));
		waitFor(() -> Global.TEA_MODE == 6);
	}
}
