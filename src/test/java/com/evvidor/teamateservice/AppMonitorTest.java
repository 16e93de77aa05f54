/*
 * Drives the service through Robolectric: activity-creation events go into the shadow event log,
 * game info arrives over the env datagram channel, and the test watches Global fields, the TMA
 * client's stream and the shadow activity manager. The service reacts on its own threads, so each
 * mode or help-type change is awaited with waitFor before the related checks. The steps build on
 * each other: the game must be started and in front before another app can make the service stop
 * it.
 */
package com.evvidor.teamateservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.util.EventLog;

import com.evvidor.teamateservice.devicemanager.TMAMgr.TMAProtocol;

import java.io.DataInputStream;
import java.net.DatagramSocket;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEventLog;

@RunWith(RobolectricTestRunner.class)
public class AppMonitorTest {
	// Job 10: the env channel's game info starts a game; activity events switch mode and help type;
	// another app in front kills the game; the main timer tells the TMA clients and clears memory.
	@Test
	public void activityEventsSwitchModeAndStopTheGame() throws Exception {
		ServiceHost.start();
		ShadowActivityManager am = shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE));
		DataInputStream tma = new DataInputStream(ServiceHost.tmaClient().getInputStream());
		DatagramSocket env = ServiceHost.envClient();

		activityEvent("com.norveren.tv.room/.MainActivity");
		// The app's own main activity in front: wait until the mode reads 6, then expect the
		// reserved-app help type.
		ServiceHost.waitFor(() -> Global.TEA_MODE == 6);
		assertEquals(Global.GLOBAL_MENU_HELP_TYPE__RESERVED_APP, Global.GLOBAL_MENU_HELP_TYPE);

		ServiceHost.cfg(env, "sendGameInfo", new JSONObject().put("packagename", "com.game.one"));
		assertEquals("com.game.one", Global.CURRENT_GAME_PACKAGE_NAME);
		// The TMA client receives a game-started answer whose payload is the package name in
		// UTF-8.
		assertEquals("com.game.one", new String(ServiceHost.tmaAnswer(tma, TMAProtocol.TYPE_ANS_GAME_STARTED), "UTF-8"));

		// The started game in front switches the help type to the repack-game one while the mode
		// stays 6 and the game keeps running.
		activityEvent("com.game.one/.GameActivity");
		ServiceHost.waitFor(() -> Global.GLOBAL_MENU_HELP_TYPE == Global.GLOBAL_MENU_HELP_TYPE__REPACKER_GAME);
		assertEquals(6, Global.TEA_MODE);
		assertFalse(am.isPackageForceStopped("com.game.one"));

		// Any other app in front sets mode 12, force-stops the game, clears the current package
		// and sends a game-stopped answer carrying the stopped package name.
		activityEvent("com.other.app/.MainActivity");
		ServiceHost.waitFor(() -> Global.TEA_MODE == 12);
		assertEquals(Global.GLOBAL_MENU_HELP_TYPE__OTHER_APP, Global.GLOBAL_MENU_HELP_TYPE);
		assertTrue(am.isPackageForceStopped("com.game.one"));
		assertEquals("", Global.CURRENT_GAME_PACKAGE_NAME);
		assertEquals("com.game.one", new String(ServiceHost.tmaAnswer(tma, TMAProtocol.TYPE_ANS_GAME_STOPPED), "UTF-8"));

		// With one background process listed, the clear-memory command on the main timer should
		// have the service kill that package's background processes, which the shadow records as
		// its background package.
		RunningAppProcessInfo background = new RunningAppProcessInfo("com.bg.app", 1, new String[] {"com.bg.app"});
		background.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		am.setProcesses(Collections.singletonList(background));
		MainTimer.msInstance.appendCommand(MainTimer.CMD_CLEAR_MEMORY, "");
		ServiceHost.waitFor(() -> "com.bg.app".equals(am.getBackgroundPackage()));
	}

	// The host's part: the system's am_create_activity line (component name at index 3), logged now.
	private static void activityEvent(String component) {
		// Milliseconds times 1000000 give the nanosecond timestamp the event log uses, so 1000 ms
		// becomes 1000000000 ns.
		ShadowEventLog.addEvent(new ShadowEventLog.EventBuilder(EventLog.getTagCode("am_create_activity"),
				new Object[] {0, 1, 2, component}).setTimeNanos(System.currentTimeMillis() * 1000000L).build());
	}
}
