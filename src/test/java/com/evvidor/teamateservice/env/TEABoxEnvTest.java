/*
 * Robolectric test of the env channel, the local UDP protocol that games and other processes use
 * to reach the service. A game client says hello and sends a joystick config from the app's
 * assets, and the test waits for the matching virtual device to be created. The client then sends
 * a non-JSON datagram and a LOG message, and the channel must still answer and write the log line.
 * A second client places a purchase order, which starts PurchaseRootActivity; its verify button
 * sends the pay answer back. Finally, messages are relayed both ways between that client and a
 * socket on the TV room port.
 */
package com.evvidor.teamateservice.env;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evvidor.teamateservice.Global;
import com.evvidor.teamateservice.R;
import com.evvidor.teamateservice.ServiceHost;
import com.evvidor.teamateservice.env.account.PurchaseRootActivity;
import com.evvidor.teamateservice.inject.handler.device.DeviceLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TEABoxEnvTest {
	// Job 13: hello, LOG, joystick info, a purchase order and its answer, the relay; garbage is ignored.
	@Test
	public void envChannelServesGamesAndTvRoom() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServiceHost.start();
		DatagramSocket game = ServiceHost.envClient();
		Socket tma = ServiceHost.tmaClient();   // its virtual joystick is reopened by a config switch
		DeviceLog deviceLog = new DeviceLog();

		// Reads the whole asset as one string, since the \A delimiter matches only at the start of
		// the input.
		String hjc = new Scanner(app.getAssets().open("cfg/11CC_2014.json"), "UTF-8").useDelimiter("\\A").next();
		ServiceHost.cfg(game, "sendJoystickInfo", hjc);
		ServiceHost.waitFor(() -> deviceLog.lines().stream().anyMatch(l -> l.startsWith("create ")
				&& l.contains("vendor=4556 product=8212") && l.endsWith("name=HJC Game")));

		// Plain text that is not JSON; the hello that follows must still be answered, so bad input
		// does not stop the channel.
		game.send(new DatagramPacket("not json".getBytes(), 8, new InetSocketAddress(ENVProtocol.LOCAL_IP, ENVProtocol.UDP_PORT_TEAmateService)));
		ServiceHost.send(game, ENVProtocol.TYPE_LOG, "level 2");
		ServiceHost.send(game, ENVProtocol.TYPE_FIND_SERVICE_REQ, "");
		assertEquals(ENVProtocol.TYPE_FIND_SERVICE_ANS, ServiceHost.receive(game)[0]);
		assertTrue(ShadowLog.getLogsForTag(Global.LOG_TAG).stream().anyMatch(l -> l.msg.equals("Env log: level 2")));

		DatagramSocket shop = ServiceHost.envClient();
		// Leaves no earlier activity queued, so the next peek sees the one the purchase starts.
		shadowOf(app).clearNextStartedActivities();   // the Bluetooth enable request of the start
		ServiceHost.send(shop, ENVProtocol.TYPE_ACC_PURCHASE, new JSONObject().put(TEAKeys.APP_ID, "app1")
				.put(TEAKeys.APP_NAME, "Game").put(TEAKeys.PRODUCT_NAME, "Coins").put(TEAKeys.AMOUNT, "6").toString());
		ServiceHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PurchaseRootActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Coins", started.getStringExtra("user_order_product_name"));
		assertEquals("6", started.getStringExtra("user_order_amount"));
		// Clicking the verify button makes the service send the pay answer to the client that
		// placed the order.
		Robolectric.buildActivity(PurchaseRootActivity.class, started).setup().get()
				.findViewById(R.id.btnVerifyCode).performClick();
		shop.setSoTimeout(5000);
		assertArrayEquals(new String[] {ENVProtocol.TYPE_ACC_PURCHASE, "{\"method\":\"pay\"}"}, ServiceHost.receive(shop));

		// Binds the TV room's local port so that messages the service relays to the room land on
		// this socket.
		DatagramSocket room = new DatagramSocket(new InetSocketAddress(ENVProtocol.LOCAL_IP, ENVProtocol.UDP_PORT_TEARoom));
		room.setSoTimeout(5000);
		ServiceHost.send(shop, ENVProtocol.TYPE_TRANS_REPACK_TVROOM, "to room");
		assertArrayEquals(new String[] {ENVProtocol.TYPE_TRANS_REPACK_TVROOM, "to room"}, ServiceHost.receive(room));
		// The reply from the room goes back to the shop client, not to the game client.
		ServiceHost.send(room, ENVProtocol.TYPE_TRANS_TVROOM_REPACK, "to game");
		assertArrayEquals(new String[] {ENVProtocol.TYPE_TRANS_TVROOM_REPACK, "to game"}, ServiceHost.receive(shop));
		// Closes the phone connection, which was kept open while the config switch reopened its
		// joystick.
		tma.close();
	}
}
