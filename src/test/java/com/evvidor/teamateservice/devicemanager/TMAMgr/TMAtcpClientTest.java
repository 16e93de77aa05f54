/*
 * Robolectric test of the phone-controller path over the network, run with the service started and
 * a 32x24 screen size set. UDP discovery on port 1235 must answer with one JSON reply for each
 * non-loopback IPv4 address. A client then connects on the TMA TCP port, writes framed requests
 * and reads the typed answers through ServiceHost.tmaAnswer. Mode changes and screen capture are
 * checked directly, user calls for joystick, mouse and remoter through DeviceLog lines, MainTimer
 * game commands through the answers they cause, and teardown through the TMA device count. A
 * malformed message and a client cut mid-body must each end only that client and raise no uncaught
 * exception.
 */
package com.evvidor.teamateservice.devicemanager.TMAMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.KeyEvent;

import com.evvidor.teamateservice.Global;
import com.evvidor.teamateservice.MainTimer;
import com.evvidor.teamateservice.ServiceHost;
import com.evvidor.teamateservice.inject.handler.ITMAInject;
import com.evvidor.teamateservice.inject.handler.device.DeviceLog;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TMAtcpClientTest {
	@Test
	public void phoneControllerOverTheNetwork() throws Exception {
		// Created before the service starts, so the mouse and remoter made at start can be looked
		// up by name in it.
		DeviceLog log = new DeviceLog();
		// The capture size the frame is checked against below: 32 * 24 * 4 = 3072 bytes.
		System.setProperty("teamate.screen.size", "32x24");
		ServiceHost.start();

		// discovery answers once per non-loopback IPv4 address (none on a loopback-only machine)
		Set<String> ips = new HashSet<String>();
		// The addresses expected to answer; on a loopback-only machine this set is empty and the
		// discovery loop does not run at all.
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			for (InetAddress a : Collections.list(ni.getInetAddresses()))
				if (!ni.isLoopback() && a instanceof Inet4Address)
					ips.add(a.getHostAddress());
		DatagramSocket udp = new DatagramSocket();
		udp.setSoTimeout(500);
		byte[] find = "FIND_CIBN_REMOTE_SERVER".getBytes();
		DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
		Set<String> answered = new HashSet<String>();
		// Up to ten rounds, since UDP may drop a request; each round sends once and drains replies
		// until a 500 ms timeout, and the loop stops once every address has answered.
		for (int i = 0; i < 10 && answered.size() < ips.size(); i++) {
			udp.send(new DatagramPacket(find, find.length, InetAddress.getLoopbackAddress(), 1235));
			try {
				while (true) {
					udp.receive(p);
					JSONObject ans = new JSONObject(new String(p.getData(), 0, p.getLength()));
					assertEquals("CIBN_REMOTE_SERVER", ans.getString("ans_type"));
					assertEquals(Build.MODEL, ans.getString("name"));
					// The mac field must be six upper-case hex pairs joined by colons.
					assertTrue(ans.getString("mac").matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
					answered.add(ans.getString("ip"));
				}
			} catch (SocketTimeoutException e) {
			}
		}
		assertEquals(ips, answered);

		// A second log started now, so the pad created for this phone connection can be found by
		// name in it.
		DeviceLog logConnect = new DeviceLog();
		Socket s = ServiceHost.tmaClient();
		DataInputStream in = new DataInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		assertEquals(1, Global.DEVICE_CNT_TMA);
		out.write(TMAProtocol.packReqConn());
		ServiceHost.tmaAnswer(in, TMAProtocol.TYPE_ANS_CONN);

		// a change of mode whose body comes in two parts is made only once the body is whole
		int modeBefore = Global.TEA_MODE;
		// Sends the first 10 bytes of the mode request and pauses 300 ms to show that a partial
		// body leaves the mode unchanged.
		byte[] mode = TMAProtocol.packReqChangeMode(2);
		out.write(mode, 0, 10);
		Thread.sleep(300);
		assertEquals(modeBefore, Global.TEA_MODE);
		out.write(mode, 10, 2);
		// The capture answer gives a point after which the completed mode change can be checked.
		out.write(TMAProtocol.packReqCapScreen());
		byte[] frame = ServiceHost.tmaAnswer(in, TMAProtocol.TYPE_ANS_CAP_SCREEN);
		assertEquals(2, Global.TEA_MODE);
		assertEquals(32 * 24 * 4, frame.length);
		// For a grey frame byte 1 is 0x80 in both ARGB and RGBA order, so the check holds either
		// way.
		assertEquals(0x80, frame[1] & 0xFF); // the grey frame, in ARGB or RGBA byte order

		// Each user call is a 4-byte call id followed by its arguments, wrapped into a request by
		// userData.
		out.write(userData(ByteBuffer.allocate(8).putInt(TMAProtocol.USER_CALL_JOYSTICK_KEY_DOWN).putInt(ITMAInject.TEA_KEYCODE_A)));
		out.write(userData(ByteBuffer.allocate(12).putInt(TMAProtocol.USER_CALL_JOYSTICK_THUMB_LEFT).putFloat(0.5f).putFloat(-1f)));
		out.write(userData(ByteBuffer.allocate(12).putInt(TMAProtocol.USER_CALL_MOUSE_MOVE).putInt(3).putInt(-2)));
		out.write(userData(ByteBuffer.allocate(8).putInt(TMAProtocol.USER_CALL_REMOTER_KEY_DOWN).putInt(KeyEvent.KEYCODE_DPAD_UP)));
		// Waiting for this answer before reading the logs gives the preceding user calls time to
		// be handled.
		out.write(TMAProtocol.packReqConn());
		ServiceHost.tmaAnswer(in, TMAProtocol.TYPE_ANS_CONN);
		int pad = logConnect.idOf("Microsoft X-Box 360 pad");
		List<String> lines = log.lines();
		int mouse = log.idOf("TEAmate Mouse"), remoter = log.idOf("TEAmate Remoter");
		// Key A arrives as type 1 code 304, stick x 0.5 as 16384 and y -1 as -32767, the mouse
		// move as relative axes 0 and 1, and DPAD_UP on the remoter as code 103.
		assertTrue(lines.containsAll(Arrays.asList("event " + pad + " 1 304 1", "event " + pad + " 3 0 16384",
				"event " + pad + " 3 1 -32767", "event " + mouse + " 2 0 3", "event " + mouse + " 2 1 -2",
				"event " + remoter + " 1 103 1")));

		// Game start and stop commands given to MainTimer reach the connected phone with the
		// package name as the body.
		MainTimer.msInstance.appendCommand(MainTimer.CMD_GAME_STARTED, "com.example.game");
		assertEquals("com.example.game", new String(ServiceHost.tmaAnswer(in, TMAProtocol.TYPE_ANS_GAME_STARTED)));
		MainTimer.msInstance.appendCommand(MainTimer.CMD_GAME_STOPPED, "com.example.game");
		assertEquals("com.example.game", new String(ServiceHost.tmaAnswer(in, TMAProtocol.TYPE_ANS_GAME_STOPPED)));

		out.write(TMAProtocol.packReqBye());
		// A bye request makes the service close the socket, which the client sees as end of
		// stream.
		assertEquals(-1, in.read());
		waitRemoved();
		assertTrue(logConnect.lines().contains("destroy " + pad));

		// a malformed message ends its client only (on Android an uncaught exception ends the
		// service); a client gone in the middle of a body is removed and its message not acted on
		final List<Throwable> uncaught = new ArrayList<Throwable>();
		// Installed before the bad clients so any exception escaping a TMA thread is recorded.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
		Socket bad = ServiceHost.tmaClient();
		// A mouse-move call carrying only its 4-byte id and no coordinates.
		bad.getOutputStream().write(userData(ByteBuffer.allocate(4).putInt(TMAProtocol.USER_CALL_MOUSE_MOVE)));
		assertEquals(-1, bad.getInputStream().read());
		waitRemoved();
		Socket cut = ServiceHost.tmaClient();
		// Only the first 10 bytes of a mode-8 request are sent before closing, so the mode must
		// stay 2.
		cut.getOutputStream().write(TMAProtocol.packReqChangeMode(8), 0, 10);
		cut.close();
		waitRemoved();
		assertEquals(2, Global.TEA_MODE);
		assertEquals(new ArrayList<Throwable>(), uncaught);
	}

	/**
	 * Waits until the service counts no phone clients.
	 */
	private static void waitRemoved() throws InterruptedException {
		ServiceHost.waitFor(() -> Global.DEVICE_CNT_TMA == 0);
	}

	/**
	 * Wraps only the bytes written so far, up to the buffer's position, as a user-data request.
	 */
	private static byte[] userData(ByteBuffer call) {
		return TMAProtocol.packReqUserData(call.array(), 0, call.position());
	}
}
