/*
 * Checks the two table screens against the server TvRoomRule runs: the type column and entry row
 * they build from its answers, how focus and D-pad RIGHT move from a type to its entries, and that
 * clicking an entry starts DBActivity with that entry's mrid and ctype DB. Each screen is started
 * with ctype and mrid extras, and as answers come from a worker thread, TvRoomRule.await drives
 * the main looper until the views fill. The last test stops the server to check the network toast
 * and that a missing mrid finishes each screen.
 */
package com.norveren.tv.room.activity;

import static com.norveren.tv.room.TvRoomRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveren.tv.room.R;
import com.norveren.tv.room.TvRoomRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DBTableActivityTest {
	@Rule
	public TvRoomRule tvRoom = new TvRoomRule();

	/**
	 * Runs the activity through Robolectric's setup, so it is created, started and resumed before
	 * the test reads its views.
	 */
	private static <T extends Activity> T start(Class<T> screen, String ctype, String mrid) {
		Intent intent = new Intent().putExtra("ctype", ctype).putExtra("mrid", mrid);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The clickable view of the row's entry i. */
	private static ViewGroup entry(RecyclerView row, int i) {
		// Each row child is a ViewGroup whose first child is the clickable block holding
		// R.id.name.
		return (ViewGroup) ((ViewGroup) row.getChildAt(i)).getChildAt(0);
	}

	private static String text(ViewGroup block) {
		return ((TextView) block.findViewById(R.id.name)).getText().toString();
	}

	private static void assertOpensPlayer(Activity screen, String mrid, String ctype) {
		// getNextStartedActivity takes the next started intent off the shadow, so each call checks
		// one start.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.norveren.tv.room.activity.DBActivity", next.getComponent().getClassName());
		assertEquals(mrid, next.getStringExtra("mrid"));
		assertEquals(ctype, next.getStringExtra("ctype"));
	}

	@Test
	public void typeColumnFocusLoadsEntriesAndClickOpensPlayer() throws Exception {
		DBTableActivity screen = start(DBTableActivity.class, "DBT", "100");
		LinearLayout column = screen.findViewById(R.id.type_linearlayout);
		RecyclerView row = screen.findViewById(R.id.recyclerView);
		// For mrid 100 the server gives four types and three entries for the first type.
		await(() -> column.getChildCount() == 4 && row.getChildCount() == 3);
		assertEquals("Films", text((ViewGroup) column.getChildAt(0)));
		assertEquals("Cartoons", text((ViewGroup) column.getChildAt(2)));
		assertEquals("Room 1103", text(entry(row, 2)));

		// A type with no entries empties the row; RIGHT pressed on the next type before its
		// entries come still reaches them once they have come.
		((ViewGroup) column.getChildAt(3)).getChildAt(0).requestFocus();
		// The fourth type has no entries, so the row is emptied.
		await(() -> row.getChildCount() == 0);
		View type = ((ViewGroup) column.getChildAt(1)).getChildAt(0);
		KeyEvent right = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		type.requestFocus();
		// RIGHT is sent at once, before the second type's entries have come.
		type.dispatchKeyEvent(right);
		await(() -> row.getChildCount() == 2);
		assertEquals("Room 1201", text(entry(row, 0)));
		type.dispatchKeyEvent(right);
		// Once the entries are in, RIGHT from the type leads to the first entry.
		assertEquals(entry(row, 0), type.focusSearch(View.FOCUS_RIGHT));

		entry(row, 1).performClick();
		// The second entry of that type is 1202, next to 1201 at index 0.
		assertOpensPlayer(screen, "1202", "DB");
	}

	@Test
	public void simpleScreenShowsTitleAndEntries() throws Exception {
		// For mrid 120 the simple screen shows a title and two entries.
		DBTableSimpleActivity screen = start(DBTableSimpleActivity.class, "DBT", "120");
		RecyclerView row = screen.findViewById(R.id.recyclerView);
		await(() -> row.getChildCount() == 2);
		TextView title = screen.findViewById(R.id.title);
		assertEquals("Documentaries", title.getText());
		assertTrue(title.isShown());

		entry(row, 0).performClick();
		assertOpensPlayer(screen, "1201", "DB");
	}

	@Test
	public void serverDownShowsNetworkMessageAndMissingMridFinishes() throws Exception {
		// Stopped before any screen starts, so the first request of each screen fails; the toast
		// count goes up by one per screen.
		tvRoom.server.stop();
		String noNetwork = "当前网络不稳定，请稍后重试。客服电话：400-0000-000";
		start(DBTableActivity.class, "DBT", "100");
		await(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
		start(DBTableSimpleActivity.class, "DBT", "120");
		await(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());

		// With a null mrid the screen is already finishing after setup.
		assertTrue(start(DBTableActivity.class, "DBT", null).isFinishing());
		assertTrue(start(DBTableSimpleActivity.class, "DBT", null).isFinishing());
	}
}
