package com.norveren.tv.room;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norveren.tv.room.net.http.CustomRestClient;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import stubs.TvRoomServer;

/** Runs the TV-room server stand-in for a test and points the app at it. */
public class TvRoomRule extends ExternalResource {
	public TvRoomServer server;

	@Override
	protected void before() throws Exception {
		server = TvRoomServer.start();
		System.setProperty(CustomRestClient.URL_PROPERTY, server.url());
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Runs the main looper until the condition holds: answers come from a worker thread. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
