/*
 * Plays streams in DBActivity and CartoonActivity against TvRoomRule's server and a local
 * AdvertServer, checking player controls, the resume prompt, duration logs sent to the server,
 * saved places in TeaSDK.localDB, the historyvideo table in teasdk.db, and the result each screen
 * hands back. VideoView playback is driven by hand: prepare waits until a screen has set a URI,
 * gives it a 60 s duration and fires its prepared listener with a new MediaPlayer kept in a static
 * field for later info events. Youku list playback runs on YoukuVideoPlayer's main-looper timers,
 * so idleFor moves time on to pass through items.
 */
package com.norveren.tv.room.activity;

import static com.norveren.tv.room.TvRoomRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.norveren.repack.sdk.Repacker;
import com.norveren.sdk.TeaSDK;
import com.norveren.sdk.model.Video;
import com.norveren.tv.room.R;
import com.norveren.tv.room.TvRoomRule;
import com.youku.player.YoukuVideoPlayer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import stubs.AdvertServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
	private static final String RESUMED = "继续您之前的观看进度播放";

	@Rule
	public TvRoomRule tvRoom = new TvRoomRule();
	private AdvertServer adverts;
	/**
	 * Static because prepare is static; tests later send it buffering events through its shadow.
	 */
	private static MediaPlayer player;

	@Before
	public void setUp() throws Exception {
		adverts = new AdvertServer();
		System.setProperty("teamate.advert.url", adverts.url());
		// Cleared so each test starts from a null Repacker instance.
		Repacker.msInstance = null;
	}

	@After
	public void tearDown() {
		adverts.stop();
	}

	/** The host's part: once the player has set the stream, the media player prepares it. */
	private static ShadowVideoView prepare(VideoView video) throws InterruptedException {
		ShadowVideoView host = shadowOf(video);
		// The screen sets the URI after a server answer on a worker thread, so this waits for it.
		await(() -> host.getVideoURIString() != null);
		host.setDuration(60000);
		// The assignment inside the call keeps the MediaPlayer for invokeInfoListener.
		host.getOnPreparedListener().onPrepared(player = new MediaPlayer());
		return host;
	}

	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void roomStreamPlaysPausesLeavesWithLogAndHistoryThenResumes() throws Exception {
		Intent intent = new Intent().putExtra("mrid", "1101").putExtra("ctype", "DB")
				.putExtra("savectype", "DBT").putExtra("savegtypeid", "110");
		ActivityController<DBActivity> run = Robolectric.buildActivity(DBActivity.class, intent).setup();
		DBActivity screen = run.get();
		VideoView video = screen.findViewById(R.id.video);
		ShadowVideoView host = prepare(video);
		assertEquals("http://media.tvroom.example/hls/1101.m3u8", host.getVideoURIString());
		// The 60000 ms duration given in prepare reads 00:01:00.
		assertEquals("00:01:00", ((TextView) screen.findViewById(R.id.totaltime)).getText());
		video.seekTo(7000);
		// One looper second lets the progress tick show 7 s.
		idleFor(1);
		assertEquals("00:00:07/", ((TextView) screen.findViewById(R.id.currenttime)).getText());

		// A click on the seek bar pauses playing, and the middle image shows the play drawable.
		screen.findViewById(R.id.seekbar).performClick();
		assertEquals(ShadowVideoView.PAUSE, host.getCurrentVideoState());
		ImageView middle = screen.findViewById(R.id.middleimage);
		assertEquals(R.drawable.play, shadowOf(middle.getDrawable()).getCreatedFromResId());
		// Buffering end must not restart a paused video.
		shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertEquals(ShadowVideoView.PAUSE, host.getCurrentVideoState());

		// The first BACK leaves the screen open; only the second finishes it.
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		run.pause().stop();
		// Pausing and stopping sends one duration log for room 1101, posted from a worker thread.
		await(() -> tvRoom.server.durationLogs.size() == 1);
		assertTrue(tvRoom.server.durationLogs.get(0).contains("roomid=1101"));
		// The saved place is the position left at, 7000 ms.
		assertEquals(7000, TeaSDK.localDB.getVideoById("1101").getDuration());
		try (Cursor history = RuntimeEnvironment.getApplication().openOrCreateDatabase("teasdk.db", 0, null)
				.rawQuery("select roomname, ctype, gtypeid from historyvideo where roomid=?", new String[] {"1101"})) {
			assertTrue(history.moveToFirst());
			// ctype and gtypeid come from the savectype DBT and savegtypeid 110 extras, so the row
			// reads Room 1101 DBT 110.
			assertEquals("Room 1101 DBT 110", history.getString(0) + " " + history.getString(1) + " " + history.getString(2));
		}

		// Opened again it goes on at 7 s; at the end the saved place is dropped and it leaves at once.
		screen = Robolectric.buildActivity(DBActivity.class, intent).setup().get();
		video = screen.findViewById(R.id.video);
		host = prepare(video);
		// The saved 7000 ms is where playing goes on, and the resume prompt is shown.
		assertEquals(7000, video.getCurrentPosition());
		assertEquals(RESUMED, ShadowToast.getTextOfLatestToast());
		// At completion the screen finishes at once with isFinish true and drops the saved place.
		host.getOnCompletionListener().onCompletion(null);
		assertTrue(screen.isFinishing());
		assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isFinish", false));
		assertNull(TeaSDK.localDB.getVideoById("1101"));
		// Half a second of real time for the second log to be posted; exactly two are expected.
		Thread.sleep(500);
		assertEquals(2, tvRoom.server.durationLogs.size());

		// Closed without BACK, its progress tick stops.
		run = Robolectric.buildActivity(DBActivity.class, intent).setup();
		video = run.get().findViewById(R.id.video);
		prepare(video);
		// Destroyed without BACK; the seek and looper second after it must leave the seek bar at
		// 0.
		run.pause().stop().destroy();
		video.seekTo(9000);
		idleFor(1);
		assertEquals(0, ((SeekBar) run.get().findViewById(R.id.seekbar)).getProgress());
	}

	@Test
	public void cartoonPlaysYoukuListFromSavedPlaceAndReturnsLastVid() throws Exception {
		// A saved place of 4000 ms for v1, the first vid played.
		TeaSDK.localDB.saveVideo(new Video("v1", 4000));
		// The extras go by the keys romid, videoid and videoarr; the list ends on v3, the vid
		// handed back at the end.
		Intent intent = new Intent().putExtra("romid", "1301").putExtra("videoid", "v1")
				.putExtra("videoarr", "v2;;v3;");
		CartoonActivity screen = Robolectric.buildActivity(CartoonActivity.class, intent).setup().get();
		SeekBar bar = screen.findViewById(R.id.seekbar);
		// The seek bar's max becomes ITEM_DURATION once the first item plays.
		await(() -> bar.getMax() == YoukuVideoPlayer.ITEM_DURATION);
		assertEquals(RESUMED, ShadowToast.getTextOfLatestToast());
		idleFor(1);
		// 4000 saved plus one second played gives 5000.
		assertEquals(5000, bar.getProgress());
		// The next item starts at 0, with no prompt.
		idleFor(7);
		assertEquals(1000, bar.getProgress());
		// Still one toast: the next item shows no resume prompt.
		assertEquals(1, ShadowToast.shownToastCount());

		// 40 s plays out the rest of the list; the screen finishes with RESULT_OK, hands back v3
		// and drops v1's saved place.
		idleFor(40);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("v3", shadowOf(screen).getResultIntent().getStringExtra("videoid"));
		assertNull(TeaSDK.localDB.getVideoById("v1"));
		await(() -> tvRoom.server.durationLogs.size() >= 3);
		// At least three duration logs are awaited, the first with ctype DM.
		assertTrue(tvRoom.server.durationLogs.get(0).contains("ctype=DM"));
	}

	@Test
	public void cartoonPlaysUrlInVideoView() throws Exception {
		String url = "http://media.tvroom.example/hls/1301.m3u8";
		// A videourl extra plays in the VideoView, with the Youku screen container left invisible.
		Intent intent = new Intent().putExtra("romid", "1301").putExtra("videourl", url);
		ActivityController<CartoonActivity> run = Robolectric.buildActivity(CartoonActivity.class, intent).setup();
		CartoonActivity screen = run.get();
		VideoView video = screen.findViewById(R.id.video);
		ShadowVideoView host = prepare(video);
		assertEquals(url, host.getVideoURIString());
		assertEquals(ShadowVideoView.START, host.getCurrentVideoState());
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.screen_container).getVisibility());
		// No saved place, so playing starts at 0 with no prompt.
		assertEquals(0, video.getCurrentPosition());
		assertEquals(0, ShadowToast.shownToastCount());
		// Paused, it stays paused when buffering ends, and goes on when played.
		screen.findViewById(R.id.seekbar).performClick();
		shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertEquals(ShadowVideoView.PAUSE, host.getCurrentVideoState());
		screen.findViewById(R.id.seekbar).performClick();
		assertEquals(ShadowVideoView.START, host.getCurrentVideoState());

		// Left at 6 s with BACK twice, it goes on from there when opened again.
		video.seekTo(6000);
		idleFor(1);
		screen.onBackPressed();
		screen.onBackPressed();
		run.pause().stop();
		run = Robolectric.buildActivity(CartoonActivity.class, intent).setup();
		video = run.get().findViewById(R.id.video);
		prepare(video);
		assertEquals(6000, video.getCurrentPosition());
		assertEquals(RESUMED, ShadowToast.getTextOfLatestToast());
		// Closed without BACK, its progress tick stops.
		run.pause().stop().destroy();
		video.seekTo(9000);
		idleFor(1);
		assertEquals(0, ((SeekBar) run.get().findViewById(R.id.seekbar)).getProgress());
	}
}
