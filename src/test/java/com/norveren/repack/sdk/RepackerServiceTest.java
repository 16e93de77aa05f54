/*
 * Runs the Repacker SDK from a test game activity against the running service. First a launchable
 * TV room activity is registered in the shadow package manager, the service host is started, and
 * the advert URL property points at a local AdvertServer. The SDK calls are made in order: ini,
 * init, game info, requestStart and control info. The test then waits until the game has been
 * started once and the control JSON has reached Global, and checks the recorded package name and
 * time.
 */
package com.norveren.repack.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.evvidor.teamateservice.Global;
import com.evvidor.teamateservice.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdvertServer;

@RunWith(RobolectricTestRunner.class)
public class RepackerServiceTest {
	// Job 18 end to end: with the TV room installed, the SDK's queue reaches the running service.
	@Test
	public void gameCallsReachTheService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The host's part: a launchable TV room is installed.
		ComponentName room = new ComponentName("com.norveren.tv.room", "com.norveren.tv.room.MainActivity");
		// The MAIN and LAUNCHER filter makes the room show up as launchable, not only installed.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(room);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(room, launcher);
		ServiceHost.start();
		System.setProperty("teamate.advert.url", new AdvertServer().url());

		RepackerTest.GameActivity game = Robolectric.buildActivity(RepackerTest.GameActivity.class).setup().get();
		Repacker repacker = Repacker.getInstance(game);
		repacker.ini("app1", "ch1", "cp1", "key1");
		repacker.init("app1");
		repacker.sendGameInfo("partner", "1", "1.0", "");
		repacker.requestStart();
		repacker.sendControlInfo("{\"keys\":[]}");
		// The calls are delivered asynchronously, so the test waits for both effects before
		// checking the package name and start time.
		ServiceHost.waitFor(() -> game.starts == 1 && Global.CURRENT_GAME_CONTROL_JSON.equals("{\"keys\":[]}"));
		assertEquals(app.getPackageName(), Global.CURRENT_GAME_PACKAGE_NAME);
		assertTrue(Global.CURRENT_GAME_PACKAGE_TIME > 0);
	}
}
