/*
 * Drives the Repacker SDK inside a Robolectric activity that implements its listener interfaces
 * and counts each callback, against a local AdvertServer whose URL goes into the system property
 * teamate.advert.url. Each test starts by clearing the singleton field, getting the instance for
 * the game activity and calling ini, then waits for onIniSuccess. The SDK answers on its own
 * threads, so waitFor polls the counters while moving the main looper's clock on. Tests check the
 * callback counts, the server's records, the content view's children, toasts and the account
 * provider lookup.
 */
package com.norveren.repack.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.evvidor.teamateservice.env.ProviderUtils;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.AdvertServer;

@RunWith(RobolectricTestRunner.class)
public class RepackerTest {

	/** The game's part: an Activity that embeds the SDK. */
	public static class GameActivity extends Activity implements Repacker.IniListener,
			Repacker.AdvertListener, Repacker.RequestStartCallBack, Repacker.ExitCallBack {
		/**
		 * Each callback bumps one counter; waitFor reads them from the test thread to see that the
		 * SDK's answer has arrived.
		 */
		int inis, adverts, starts, exits;
		public void onIniSuccess() { inis++; }
		public void onAdvertPause() {}
		public void onAdvertFinish() { adverts++; }
		public void afterStart() { starts++; }
		public void afterExit() { exits++; }
	}

	private AdvertServer server;
	private GameActivity game;
	private Repacker repacker;

	@Before
	public void setUp() throws Exception {
		server = new AdvertServer();
		System.setProperty("teamate.advert.url", server.url());
		// The static instance is cleared so getInstance starts from null with this test's
		// activity, not with an instance left by an earlier test.
		Repacker.msInstance = null;
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		repacker = Repacker.getInstance(game);
		repacker.ini("app1", "ch1", "cp1", "key1");
		// ini answers later on the SDK's side, so nothing else runs until onIniSuccess has been
		// counted.
		waitFor(() -> game.inis > 0);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("teamate.advert.url");
	}

	// No TV room installed, so no env channel: the calls still reach the game's callbacks and the server.
	@Test
	public void gameRunsWithoutTvRoom() throws Exception {
		repacker.init("app1");
		repacker.requestStart(); // before the game info: it waits in the queue for it
		// Real time for the SDK's threads, so the first requestStart is still waiting when the
		// game info is sent.
		Thread.sleep(300);
		repacker.sendGameInfo("partner", "1", "1.0", "");
		repacker.requestStart();
		repacker.sendControlInfo("{}");
		// Two starts: the queued call and the one made after the game info.
		waitFor(() -> game.starts == 2);
		repacker.exit("app1");
		// Two records are expected in all, one startgame and one stopgame, each with dev1 and the
		// app id.
		waitFor(() -> game.exits == 1 && server.records.size() == 2);
		assertTrue(server.records.contains("startgame dev1 app1"));
		assertTrue(server.records.contains("stopgame dev1 app1"));
	}

	@Test
	public void advertIsShownThenFinishesAlsoWhenServerIsDown() throws Exception {
		// The advert is checked as a child of the activity's content view: added while shown,
		// removed on finish.
		ViewGroup content = game.findViewById(android.R.id.content);
		repacker.requestAdvert(game, "video", "", "tip");
		waitFor(() -> content.getChildCount() == 1);
		waitFor(() -> game.adverts == 1);
		assertEquals(0, content.getChildCount());

		// With the server stopped, the advert still reaches onAdvertFinish and a toast is shown.
		server.stop();
		repacker.requestAdvert(game, "video", "", "tip");
		waitFor(() -> game.adverts == 2);
		assertNotNull(ShadowToast.getLatestToast());
	}

	@Test
	public void isLoginAlreadyReadsTvRoomAccountProvider() {
		// Before the provider is registered at the account authority the answer is false; once
		// registered it is true.
		assertFalse(repacker.isLoginAlready(game));
		Robolectric.setupContentProvider(AccountProvider.class, ProviderUtils.AUTHORITY_ACCOUNT);
		assertTrue(repacker.isLoginAlready(game));
	}

	@Test
	public void envChannelWithoutServiceFails() {
		// With no service to reach, connectLogServer returns false and setConfig fails with
		// IOException.
		TEALogClient client = new TEALogClient("tearepack", 500);
		assertFalse(client.connectLogServer());
		assertThrows(IOException.class, () -> client.setConfig("sendGameInfo", "{}"));
	}

	/** The TV room's account provider with one logged-out and one logged-in row. */
	public static class AccountProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Every query gets the same two rows whatever the uri or selection, the logged-out one
		 * first, so isLoginAlready returning true means a row other than the first was read.
		 */
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"islogin", "userid", "tokenid"});
			cursor.addRow(new Object[] {"0", "u0", "t0"});
			cursor.addRow(new Object[] {"1", "u1", "t1"});
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String sel, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
	}

	// lets the SDK's threads run and the main looper's clock go on, until done
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds, each sleeping 50 ms for the SDK's threads and moving the looper 1 s
		// on, about 5 s real and 100 s looper time; the final assert fails the test if the
		// condition never held.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertTrue(done.getAsBoolean());
	}
}
