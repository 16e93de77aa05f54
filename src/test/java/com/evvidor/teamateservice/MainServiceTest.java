/*
 * Robolectric tests of the service's lifecycle and of its debug overlay. The first test starts
 * MainService while UDP port 1235 is already bound and checks that the foreground notification and
 * the overlay are in place. It then connects a phone client and destroys the service, and expects
 * four results: the overlay is detached, foreground is stopped, the phone's stream ends and the
 * TCP port can be bound again, all without any uncaught exception. The second test draws a
 * MainOverlayView onto a bitmap canvas before and after DebugInfoShow's switch and compares the
 * text the canvas recorded.
 */
package com.evvidor.teamateservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.evvidor.teamateservice.show.DebugInfoShow;
import com.evvidor.teamateservice.show.MainOverlayView;

import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
	@Test
	public void startAndStop() throws Exception {
		List<Throwable> uncaught = new ArrayList<Throwable>();
		// Collects exceptions from every thread, so a crash in a service thread fails the final
		// assertion instead of passing unseen; the handler stays installed after the test.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
		// Binding the discovery port first makes the service start with that port unavailable, and
		// startup must still reach the authorized state.
		DatagramSocket busy = new DatagramSocket(1235); // TMA discovery's port is taken
		ServiceController<MainService> sc = ServiceHost.start();
		MainService service = sc.get();
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		assertNotNull(MainOverlayView.msInstance.getParent());
		Socket phone = ServiceHost.tmaClient();

		sc.destroy();
		assertNull(MainOverlayView.msInstance.getParent());
		assertTrue(shadowOf(service).isForegroundStopped());
		// the TMA threads end: the phone is let go, the port is free
		assertEquals(-1, phone.getInputStream().read());
		// Binding the TMA port again and closing it at once shows the service released its server
		// socket; a listener still open would make this throw.
		new ServerSocket(Global.SERVER_TCP_PORT).close();
		busy.close();
		// Comparing with an empty list prints the collected throwables if any arrived.
		assertEquals(new ArrayList<Throwable>(), uncaught);
	}

	@Test
	public void debugOverlayDrawsTheDebugLinesOnlyWhileShown() {
		MainOverlayView view = new MainOverlayView(RuntimeEnvironment.getApplication());
		DebugInfoShow.msInstance.addScrollDebugInfo("line one");
		DebugInfoShow.msInstance.setKeyValueDebugInfo("pad", "on");

		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		// While the debug info is hidden, nothing is drawn as text, even though a scroll line and
		// a key/value pair are queued.
		assertEquals(0, shadowOf(canvas).getTextHistoryCount());

		// Turning the display on makes the next draw record the scroll line and, as the last text,
		// the pair as "pad: on".
		DebugInfoShow.msInstance.switchDebugInfo();
		view.draw(canvas);
		List<String> drawn = new ArrayList<String>();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
			drawn.add(shadowOf(canvas).getDrawnTextEvent(i).text);
		assertTrue(drawn.contains("line one"));
		assertEquals("pad: on", drawn.get(drawn.size() - 1));
	}
}
