package com.evvidor.teamateservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.AccountServer;
import stubs.AdvertServer;
import stubs.TvRoomServer;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The program's start (see README), kept out of the normal test run. Robolectric is the Android
 * host: it starts MainService (create + start command) and keeps it running for -Dlaunch.seconds,
 * idling the main looper and printing the service's log lines (the debug lines among them);
 * or, with -Dlaunch.activity=<class>, starts that Activity with the -Dlaunch.extra.<name>=<value>
 * String extras and prints its visible views.
 * With -Dlaunch.usb=<vid>:<pid> (hex) a USB pad is plugged in once the service is up and fed the
 * -Dlaunch.usb.reports=<hex>,<hex>,... reports (DeviceHost is the USB host).
 * The main looper's clock goes on with the real time, so delayed Handler messages run too; the
 * host's media player prepares the stream that the Activity's VideoView (id video) is given, as
 * -Dlaunch.video.ms long (default 60000).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DeviceHost.Request.class, DeviceHost.Connection.class, DeviceHost.TextToast.class })
public class Launcher {
	private static int sPrinted = 0;

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.setProperty("teamate.advert.url", new AdvertServer().url());
		System.setProperty("teamate.tvroom.url", TvRoomServer.start().url());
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
			runFor(seconds * 1000, a);
			printViews(a.getWindow().getDecorView());
			return;
		}
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
		// The host's part: bindService on the service's action hands out MainService's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.evvidor.teamateservice.MainService").setPackage(app.getPackageName()),
				new ComponentName(app, MainService.class), service.get().onBind(null));
		service.startCommand(0, 1);
		String usb = System.getProperty("launch.usb");
		if (usb != null)
			plugPadAndFeed(usb, System.getProperty("launch.usb.reports", ""));
		runFor(seconds * 1000, null);
		System.out.println("SERVICE_AUTHORIZED=" + Global.SERVICE_AUTHORIZED);
		// the host's view of the mode and of the overlay windows the service has added
		System.out.println("TEA_MODE=" + Global.TEA_MODE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			System.out.println("window: " + ((WindowManager.LayoutParams) v.getLayoutParams()).getTitle());
			printViews(v);
		}
		service.destroy();
		System.out.println("MainService destroyed");
	}

	private static void runFor(long millis, Activity activity) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (activity != null)
				prepareVideo(activity.findViewById(R.id.video));
			List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag(Global.LOG_TAG);
			for (ShadowLog.LogItem line : lines.subList(sPrinted, lines.size()))
				System.out.println("debug: " + line.msg);
			sPrinted = lines.size();
			// the host's part: Robolectric records the activities the app starts instead of showing them
			for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
				System.out.println("started activity: " + started + " " + started.getExtras());
			Thread.sleep(50);
		}
	}

	// The reports go 1.1 s apart: switchModes looks at the combo keys at most once a second.
	private static void plugPadAndFeed(String usb, String reports) throws InterruptedException {
		while (!Global.SERVICE_AUTHORIZED)
			runFor(50, null);
		String[] id = usb.split(":");
		UsbDevice pad = DeviceHost.plugPad(Integer.parseInt(id[0], 16), Integer.parseInt(id[1], 16), true);
		for (String report : reports.split(",")) {
			runFor(1100, null);
			if (!report.isEmpty())
				DeviceHost.feed(pad, DeviceHost.hex(report));
		}
	}

	private static void prepareVideo(View v) {
		if (!(v instanceof VideoView) || shadowOf((VideoView) v).getVideoURIString() == null || ((VideoView) v).getDuration() != 0)
			return;
		ShadowVideoView video = shadowOf((VideoView) v);
		video.setDuration(Integer.getInteger("launch.video.ms", 60000));
		video.getOnPreparedListener().onPrepared(new MediaPlayer());
		System.out.println("host: prepared " + video.getVideoURIString());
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
