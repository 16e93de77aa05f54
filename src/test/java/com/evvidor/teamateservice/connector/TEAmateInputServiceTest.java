/*
 * Robolectric test of the game-side connector client, TEAmateInputService, against a MainService
 * binder. It starts the service and makes the shadow application resolve the bind intent to that
 * binder. The client then connects with a listener that records device states, the thread each
 * state arrives on, and any input callbacks. The test covers debug info, cursor icons, and the
 * device list and state for a USB pad. It also covers the refused licence path, where the pad's
 * input is dispatched to a local JoystickHandler and read back from DeviceLog, and detach. It ends
 * by disconnecting, checking unbind counts and trying a service that cannot be bound.
 */
package com.evvidor.teamateservice.connector;

import static com.evvidor.teamateservice.ServiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.evvidor.teamateservice.DeviceHost;
import com.evvidor.teamateservice.Global;
import com.evvidor.teamateservice.License;
import com.evvidor.teamateservice.MainBinder;
import com.evvidor.teamateservice.MainService;
import com.evvidor.teamateservice.ServiceHost;
import com.evvidor.teamateservice.inject.handler.JoystickConfigMgr;
import com.evvidor.teamateservice.inject.handler.JoystickHandler;
import com.evvidor.teamateservice.inject.handler.device.DeviceLog;
import com.evvidor.teamateservice.show.DebugInfoShow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TEAmateInputServiceTest {
	/**
	 * Device states in arrival order; synchronized because they arrive on a thread other than the
	 * test's, as asserted near the end.
	 */
	final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
	/**
	 * The thread that delivered each state, paired by index with states, so the test can check
	 * that one thread delivered them all.
	 */
	final List<Thread> stateThreads = Collections.synchronizedList(new ArrayList<Thread>());
	/**
	 * Names of input callbacks received; the test expects none, since the pad's input goes to a
	 * local handler instead.
	 */
	final List<String> inputs = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Set by the listener when the bind completes; read only after the main looper has been idled.
	 */
	boolean connected;

	JoystickInputListener listener = new JoystickInputListener() {
		public void onServiceConnected() { connected = true; }
		public void onServiceDisconnect() {}
		public void onDeviceStateEvent(TEAInputDevice dev, int state) { stateThreads.add(Thread.currentThread()); states.add(state); }
		public void onKeyEvent(TEAInputDevice dev, int keyCode, int action) { inputs.add("key"); }
		public void onStickEvent(TEAInputDevice dev, int stick, float x, float y) { inputs.add("stick"); }
		public void onKeyPressureEvent(TEAInputDevice dev, int keyCode, float value) { inputs.add("pressure"); }
	};

	/** Sends a solid square icon and reads the cursor window's picture: its last pixel, once its side checks. */
	private static int cursorIconPixel(TEAmateInputService client, int side, int color) throws Exception {
		// A solid square makes every pixel equal to the sent color, so checking the width and then
		// the bottom-right pixel confirms both the size and the content that reached the cursor
		// window.
		Bitmap icon = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		icon.eraseColor(color);
		client.setCursorIcon(icon);
		// Runs queued main-looper work so the cursor view's background reflects the new icon
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap shown = ((BitmapDrawable) ServiceHost.window("CursorView").getBackground()).getBitmap();
		assertEquals(side, shown.getWidth());
		return shown.getPixel(side - 1, side - 1);
	}

	/** Jobs 15 and 16: a game's connector client against the running service and a USB pad. */
	@Test
	public void gameClientThroughTheConnector() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<MainService> sc = ServiceHost.start();
		// The host's part: the bind intent hands out MainService's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.evvidor.teamateservice.MainService").setPackage(app.getPackageName()),
				new ComponentName(app, MainService.class), sc.get().onBind(null));
		// connect returns true when the bind is accepted; onServiceConnected only runs once the
		// looper is idled.
		TEAmateInputService client = new TEAmateInputService();
		assertTrue(client.connect(app, listener));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(connected);

		client.enableDebugInfo(true);
		assertTrue(DebugInfoShow.msInstance.showDebug);
		client.enableDebugInfo(false);
		assertFalse(DebugInfoShow.msInstance.showDebug);
		// Shows the cursor view directly on the service so ServiceHost.window can find it by its
		// title.
		sc.get().postShowCursorView(true);
		assertEquals(Color.RED, cursorIconPixel(client, 32, Color.RED));
		// A second, smaller icon shows the bitmap is replaced, not kept at the first size of 32.
		assertEquals(Color.BLUE, cursorIconPixel(client, 16, Color.BLUE));

		UsbDevice usb = DeviceHost.plugPad(0x045E, 0x028E, false);   // the service hears of it by the broadcast below
		TEAInputDevice pad = new TEAInputDevice(usb.getDeviceId(), Constants.TEA_DEVICE_TYPE_USB, 0x045E, 0x028E);
		// Before the attach broadcast the client sees no devices, and the pad's state is 0.
		assertTrue(client.getDeviceList().isEmpty());
		assertEquals(0, client.getDeviceState(pad));

		app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, usb));
		shadowOf(Looper.getMainLooper()).idle();
		// State 4 is the first state the listener receives once the attached pad has been opened.
		waitFor(() -> states.contains(4));
		// The binder returns an array of 16 entries with only one pad present, while the client's
		// list holds just that pad.
		assertEquals(16, MainBinder.msInstance.getDeviceList().length);
		assertEquals(Collections.singletonList(pad), client.getDeviceList());
		assertEquals(4, client.getDeviceState(pad));
		// A device that differs from the pad only in its id, one higher, reports 0, so the state
		// lookup depends on the id.
		assertEquals(0, client.getDeviceState(new TEAInputDevice(pad.deviceId + 1, 1, 0x045E, 0x028E)));
		assertEquals(Global.TEA_MODE, client.getCurrentMode());

		// The licence request is queued and asked of the connector licence host, which refuses.
		assertTrue(client.setJoystickDevice(pad));
		// Waits for a log line from the HTTP connector, showing the queued licence request went
		// out; the direct check then returns false.
		waitFor(() -> ShadowLog.getLogsForTag(Global.LOG_TAG).stream().anyMatch(l -> l.msg.startsWith("HTTP Connector:")));
		assertFalse(License.msInstance.checkConnectorLicense(1, 0x045E, 0x028E, Constants.TEA_CONNECTOR_INTERNAL_VERSION));

		// So the pad's input goes to the local virtual joystick, as the USB reader dispatches it.
		DeviceLog log = new DeviceLog();
		JoystickHandler local = new JoystickHandler();
		// Sends A down, a half-pressed L2 and a half-deflected left stick through the binder;
		// since the licence was refused, they reach this handler and not the client, so inputs
		// stays empty.
		MainBinder.msInstance.dispatchKeyEvent(local, pad, Constants.TEA_KEYCODE_A, Constants.TEA_KEY_ACTION_DOWN);
		MainBinder.msInstance.dispatchKeyPressureEvent(local, pad, Constants.TEA_KEYCODE_L2, 0.5f, true);
		MainBinder.msInstance.dispatchStickEvent(local, pad, Constants.TEA_STICK_LEFT, 0.5f, -0.5f, true);
		List<String> keysAndAxes = new ArrayList<String>();   // "type code", without SYN and MSC events
		for (String e : log.events(log.idOf(JoystickConfigMgr.msInstance.getCurrentJoystickName())))
			if (!e.startsWith("0 ") && !e.startsWith("4 "))
				keysAndAxes.add(e.substring(0, e.lastIndexOf(' ')));
		// Expects one key event with any code, then axis 10 for L2, then axes 0 and 1 for the
		// stick's x and y; for example "3 10 127" was cut at its last space to "3 10".
		assertTrue(String.join(",", keysAndAxes).matches("1 \\d+,3 10,3 0,3 1"));

		DeviceHost.unplugPad(usb);
		shadowOf(Looper.getMainLooper()).idle();
		// Three states are expected: 4 from the attach, then 6 and 7 from the detach.
		waitFor(() -> states.size() == 3);
		assertEquals(List.of(4, 6, 7), states);
		assertTrue(inputs.isEmpty());
		// 4 came from the USB manager's thread, 6 and 7 from this one: all reach the connector's worker.
		assertEquals(Collections.nCopies(3, stateThreads.get(0)), stateThreads);
		// The delivering thread is not the test thread, even for 6 and 7, which the test's own
		// unplug triggered.
		assertNotSame(Thread.currentThread(), stateThreads.get(0));

		client.disconnect();
		// After disconnect the binder holds no listener, so a state callback returns false.
		assertFalse(MainBinder.msInstance.callbackTmaDeviceStateEvent(pad, 4));
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		// Exactly one connection was unbound by disconnect.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		sc.destroy();

		// the service cannot be bound: disconnect before it ever connected still unbinds
		shadowOf(app).declareActionUnbindable("com.evvidor.teamateservice.MainService");
		TEAmateInputService unbound = new TEAmateInputService();
		assertFalse(unbound.connect(app, listener));
		unbound.disconnect();
		// Disconnect still unbinds, raising the unbound count to 2.
		assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
	}
}
