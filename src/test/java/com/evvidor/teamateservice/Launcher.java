package com.evvidor.teamateservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import stubs.AccountServer;
import stubs.AdvertServer;

import java.util.List;
import java.util.Map;

/**
 * The program's start (see README), kept out of the normal test run. Robolectric is the Android
 * host: it starts MainService (create + start command) and keeps it running for -Dlaunch.seconds,
 * idling the main looper and printing the service's log lines (the debug lines among them); or, with -Dlaunch.activity=<class>, starts
 * that Activity with the -Dlaunch.extra.<name>=<value> String extras and prints its visible views.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.setProperty("teamate.advert.url", new AdvertServer().url());
		System.setProperty("teamate.acc.url", new AccountServer().url());
		long seconds = Long.getLong("launch.seconds", 10);
		String activity = System.getProperty("launch.activity");
		if (activity != null) {
			Intent intent = new Intent(app, Class.forName(activity));
			for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
				String key = e.getKey().toString();
				if (key.startsWith("launch.extra."))
					intent.putExtra(key.substring("launch.extra.".length()), e.getValue().toString());
			}
			Activity a = Robolectric.buildActivity(Class.forName(activity).asSubclass(Activity.class), intent).setup().get();
			runFor(seconds);
			printViews(a.getWindow().getDecorView());
			return;
		}
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
		// The host's part: bindService on the service's action hands out MainService's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.evvidor.teamateservice.MainService").setPackage(app.getPackageName()),
				new ComponentName(app, MainService.class), service.get().onBind(null));
		service.startCommand(0, 1);
		runFor(seconds);
		System.out.println("SERVICE_AUTHORIZED=" + Global.SERVICE_AUTHORIZED);
		service.destroy();
		System.out.println("MainService destroyed");
	}

	private static void runFor(long seconds) throws InterruptedException {
		int printed = 0;
		long end = System.currentTimeMillis() + seconds * 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag(Global.LOG_TAG);
			for (ShadowLog.LogItem line : lines.subList(printed, lines.size()))
				System.out.println("debug: " + line.msg);
			printed = lines.size();
			Thread.sleep(50);
		}
	}

	private static void printViews(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v.getId() != View.NO_ID || v instanceof TextView) {
			String id = v.getId() != View.NO_ID && v.getId() > 0x7f000000 ? v.getResources().getResourceEntryName(v.getId()) : "-";
			System.out.println("view: " + v.getClass().getSimpleName() + " id=" + id
					+ (v instanceof TextView ? " text=\"" + ((TextView) v).getText() + "\"" : ""));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printViews(((ViewGroup) v).getChildAt(i));
	}
}
