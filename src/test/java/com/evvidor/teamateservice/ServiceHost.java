package com.evvidor.teamateservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.evvidor.teamateservice.env.ENVProtocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The host's part for tests that need the running service (once per test class): starts MainService
 * and talks to its env channel (UDP 7748) and TMA port (TCP 1236) as outside processes would.
 */
public final class ServiceHost {
	public static ServiceController<MainService> start() throws InterruptedException {
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
		waitFor(() -> Global.SERVICE_AUTHORIZED);
		return service;
	}

	// runs the main looper's Handlers while waiting
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The overlay window the service added with this title, or null. */
	public static View window(String title) {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			if (title.contentEquals(((WindowManager.LayoutParams) v.getLayoutParams()).getTitle()))
				return v;
		return null;
	}

	/** A client of the env channel whose hello was answered. */
	public static DatagramSocket envClient() throws Exception {
		DatagramSocket s = new DatagramSocket();
		s.setSoTimeout(500);
		for (int i = 0; i < 20; i++) {
			send(s, ENVProtocol.TYPE_FIND_SERVICE_REQ, "test");
			try {
				if (receive(s)[0].equals(ENVProtocol.TYPE_FIND_SERVICE_ANS))
					return s;
			} catch (SocketTimeoutException e) {
			}
		}
		throw new AssertionError("env channel does not answer hello");
	}

	public static void send(DatagramSocket s, String type, String value) throws IOException {
		byte[] data = ENVProtocol.makeProtocolJson(type, value).getBytes("UTF-8");
		s.send(new DatagramPacket(data, data.length, new InetSocketAddress(ENVProtocol.LOCAL_IP, ENVProtocol.UDP_PORT_TEAmateService)));
	}

	public static String[] receive(DatagramSocket s) throws IOException {
		DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
		s.receive(p);
		return ENVProtocol.parseProtocolJson(new String(p.getData(), 0, p.getLength(), "UTF-8"));
	}

	/** Sends a CFG as the repack SDK builds it and waits for its acknowledgement. */
	public static void cfg(DatagramSocket s, String method, Object body) throws Exception {
		send(s, ENVProtocol.TYPE_CFG, new JSONObject().put("interface_version", "1").put("method", method).put("body", body).toString());
		s.setSoTimeout(5000);
		String[] ack = receive(s);
		assertTrue(ack[0].equals(ENVProtocol.TYPE_CFG) && ack[1].equals(method));
	}

	/** A phone controller connected on TCP 1236. */
	public static Socket tmaClient() throws Exception {
		for (int i = 0; ; i++) {
			try {
				Socket s = new Socket("127.0.0.1", Global.SERVER_TCP_PORT);
				s.setSoTimeout(5000);
				waitFor(() -> Global.DEVICE_CNT_TMA == 1);
				return s;
			} catch (IOException e) {
				if (i == 20)
					throw e;
				Thread.sleep(250);
			}
		}
	}

	/** Reads the next TMAProtocol message from the service, which must be of that type; returns its body. */
	public static byte[] tmaAnswer(DataInputStream in, int type) throws IOException {
		assertEquals(type, in.readInt());
		byte[] body = new byte[in.readInt()];
		in.readFully(body);
		return body;
	}
}
