package com.evvidor.teamateservice;

import static com.evvidor.teamateservice.DeviceHost.feed;
import static com.evvidor.teamateservice.DeviceHost.hex;
import static com.evvidor.teamateservice.ServiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.evvidor.teamateservice.aidl.IJoystickInputListener;
import com.evvidor.teamateservice.devicemanager.USBMgr.USBDeviceManager;
import com.evvidor.teamateservice.inject.handler.JoystickConfigMgr;
import com.evvidor.teamateservice.inject.handler.device.DeviceLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 3: USB pads present at start or attached later, their reports, detach. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DeviceHost.Request.class, DeviceHost.Connection.class, DeviceHost.TextToast.class })
public class UsbPadsTest {
	@Test
	public void padsAreOpenedTheirReportsBecomeEventsAndDetachStopsTheReader() throws Exception {
		UsbDevice xbox = DeviceHost.plugPad(0x045E, 0x028E, false);
		DeviceLog log = new DeviceLog();
		ServiceHost.start();
		List<String> states = new CopyOnWriteArrayList<String>();
		MainBinder.msInstance.setJoystickInputListener(new IJoystickInputListener.Stub() {
			public void onDeviceStateEvent(int deviceId, int deviceType, int venderId, int productId, int event) {
				states.add(Integer.toHexString(venderId) + ":" + event);
			}
			public void onKeyEvent(int deviceId, int deviceType, int venderId, int productId, int keyCode, int action) {
			}
			public void onKeyPressureEvent(int deviceId, int deviceType, int venderId, int productId, int keyCode, float pressure) {
			}
			public void onStickEvent(int deviceId, int deviceType, int venderId, int productId, int stickType, float x, float y) {
			}
		});
		String joystickName = JoystickConfigMgr.msInstance.getCurrentJoystickName();

		// the X-Box pad, there at start: up, A B X Y, L2 255, R2 128, left stick right, right stick up
		int xboxJoystick = log.idOf(joystickName);
		feed(xbox, hex("001401F0FF80FF7F00000000FF7F000000000000"));
		// in mode 12 they reach the virtual joystick: hat, BTN_A/B/X/Y, ABS_BRAKE, ABS_GAS, ABS_X, ABS_RZ
		List<String> expected = Arrays.asList("3 17 -1", "1 304 1", "1 305 1", "1 307 1", "1 308 1",
				"3 10 255", "3 9 128", "3 0 32767", "3 5 -32767");
		waitFor(() -> log.events(xboxJoystick).containsAll(expected));

		// a Betop pad attached later: a short report (B) is dropped, the next one (Y) still decoded
		DeviceLog betopLog = new DeviceLog();
		UsbDevice betop = DeviceHost.plugPad(0x11C0, 0x5506, true);
		waitFor(() -> states.contains("11c0:4"));
		int betopJoystick = betopLog.idOf(joystickName);
		feed(betop, hex("02000F8080808000"));
		feed(betop, hex("01000F8080808000000000000000000000000000"));
		waitFor(() -> betopLog.events(betopJoystick).contains("1 308 1"));
		assertFalse(betopLog.events(betopJoystick).contains("1 305 1"));

		// detach: states 6 and 7, the reader ends and closes its joystick, toasts for 2 attaches + 1 detach
		DeviceHost.unplugPad(betop);
		waitFor(() -> betopLog.lines().contains("destroy " + betopJoystick));
		waitFor(() -> states.containsAll(Arrays.asList("11c0:6", "11c0:7")));
		assertEquals(3, ShadowToast.shownToastCount());

		// a pad without permission whose result is handled before the manager waits for it: the next pad is still opened
		Application app = RuntimeEnvironment.getApplication();
		Field f = USBDeviceManager.class.getDeclaredField("m_grantObjUsb");
		f.setAccessible(true);
		synchronized (f.get(USBDeviceManager.msInstance)) {
			UsbDevice denied = DeviceHost.plugPad(0x11C0, 0x5505, false);
			shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).revokePermission(denied, app.getPackageName());
			app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, denied));
			waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getAction().equals("com.ukey.USB_PERMISSION")));
			shadowOf(Looper.getMainLooper()).idle();
		}
		DeviceHost.plugPad(0x20BC, 0x5500, true);
		waitFor(() -> states.contains("20bc:4"));
	}
}
