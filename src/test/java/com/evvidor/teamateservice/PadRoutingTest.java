package com.evvidor.teamateservice;

import static com.evvidor.teamateservice.DeviceHost.feed;
import static com.evvidor.teamateservice.ServiceHost.waitFor;
import static com.evvidor.teamateservice.ServiceHost.window;
import static com.evvidor.teamateservice.DeviceHost.xbox;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.usb.UsbDevice;

import com.evvidor.teamateservice.inject.handler.JoystickConfigMgr;
import com.evvidor.teamateservice.inject.handler.device.DeviceLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 4: a pad's keys routed by mode: mouse toggle 107, remoter in mode 6, the menu key. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DeviceHost.Request.class, DeviceHost.Connection.class, DeviceHost.TextToast.class })
public class PadRoutingTest {
	@Test
	public void padKeysGoWhereTheModeSendsThem() throws Exception {
		UsbDevice pad = DeviceHost.plugPad(0x045E, 0x028E, false);
		DeviceLog log = new DeviceLog();
		ServiceHost.start();
		int remoter = log.idOf("TEAmate Remoter");
		int joystick = log.idOf(JoystickConfigMgr.msInstance.getCurrentJoystickName());

		// right thumb (107) toggles the mouse and its cursor view, press after press
		feed(pad, xbox(0x80, 0, 0));
		waitFor(() -> Global.TEA_MOUSE_ACTIVED && window("CursorView") != null);
		feed(pad, xbox(0, 0, 0));
		feed(pad, xbox(0x80, 0, 0));
		waitFor(() -> !Global.TEA_MOUSE_ACTIVED && window("CursorView") == null);
		feed(pad, xbox(0, 0, 0));

		// mode 6: A reaches the remoter as DPAD_CENTER (KEY_CENTER), not the joystick
		Global.TEA_MODE = 6;
		feed(pad, xbox(0x1000, 0, 0));
		waitFor(() -> log.events(remoter).contains("1 232 1"));
		assertFalse(log.events(joystick).contains("1 304 1"));

		// the menu key (Home) asks MainService to show the global menu (message 1001) and switches
		// to mode 1; the menu window (GMenuView) is the global menu's job: the looper is not run here
		feed(pad, xbox(0x0400, 0, 0));
		for (int i = 0; i < 200 && Global.TEA_MODE != 1; i++)
			Thread.sleep(50);
		assertEquals(1, Global.TEA_MODE);
		assertEquals(6, Global.TEA_MODE_PREV);
		assertTrue(MainService.msInstance.mHandler.hasMessages(1001));
	}
}
