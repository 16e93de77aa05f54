/*
 * Exercises the sign-in and pay-record popups against TvRoomRule's server. XboxAddPopWindow,
 * filled with the given account's phone, shows a message popup for a blank or short number; for a
 * valid number it closes and XboxLoginNextPopWindow opens, where the code the server issued for
 * that phone signs in, sets Main.userAccount and closes it. XboxConsumeRecordListPopUpWindow loads
 * the records of Main.userAccount into a grid, or shows the empty text when there are none. The
 * latest popup is looked up through the shadow application.
 */
package com.norveren.tv.room.popupwindow;

import static com.norveren.tv.room.TvRoomRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norveren.sdk.model.TEAAccount;
import com.norveren.tv.room.Main;
import com.norveren.tv.room.R;
import com.norveren.tv.room.TvRoomRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XboxPopWindowTest {
	@Rule
	public TvRoomRule tvRoom = new TvRoomRule();

	/**
	 * Each test instance builds its own activity, and its decor view is the parent for every
	 * popup.
	 */
	private View parent = Robolectric.buildActivity(Activity.class).setup().get().getWindow()
			.getDecorView();

	private static PopupWindow latestPopup() {
		// The latest popup shown anywhere in the app is where the message popups and the next
		// sign-in step appear.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String text(PopupWindow popup, int id) {
		return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
	}

	@Test
	public void phoneThenSmsCodeSignsIn() throws Exception {
		// Cleared so the await further down only passes once this sign-in has set it.
		Main.userAccount = null;
		XboxAddPopWindow add = new XboxAddPopWindow(parent.getContext(), parent,
				new TEAAccount("13800000009"));
		add.showAtLocation(parent, Gravity.CENTER, 0, 0);
		EditText phone = add.getContentView().findViewById(R.id.phone);
		View next = add.getContentView().findViewById(R.id.next_layout);
		assertEquals("13800000009", phone.getText().toString());

		// Two spaces get the empty-number message, the same as no input.
		phone.setText("  ");
		next.performClick();
		assertEquals("手机号不能为空，请输入正确手机号。", text(latestPopup(), R.id.message));
		// A seven-digit number gets the format message.
		phone.setText("1380000");
		next.performClick();
		assertEquals("手机号格式不正确", text(latestPopup(), R.id.message));

		phone.setText("13800000009");
		next.performClick();
		// The sign-in step opens after the server answers, so the test waits for it.
		await(() -> latestPopup() instanceof XboxLoginNextPopWindow);
		assertFalse(add.isShowing());
		PopupWindow login = latestPopup();
		((EditText) login.getContentView().findViewById(R.id.phone))
				.setText(tvRoom.server.smsCode("13800000009"));
		login.getContentView().findViewById(R.id.next_layout).performClick();
		await(() -> Main.userAccount != null);
		assertEquals("13800000009", Main.userAccount.getUserid());
		assertFalse(login.isShowing());
	}

	@Test
	public void payRecordsFillGridOrShowEmptyText() throws Exception {
		// This user has records: the grid fills with four children, the second named Room 1101.
		Main.userAccount = new TEAAccount("13800000001");
		PopupWindow records = new XboxConsumeRecordListPopUpWindow(parent.getContext(), parent);
		GridLayout grid = records.getContentView().findViewById(R.id.gridlayout);
		await(() -> grid.getChildCount() == 4);
		assertEquals("Room 1101", ((TextView) grid.getChildAt(1).findViewById(R.id.name)).getText());

		// This user has none, so the empty layout is shown and the grid has no children.
		Main.userAccount = new TEAAccount("13800000002");
		PopupWindow none = new XboxConsumeRecordListPopUpWindow(parent.getContext(), parent);
		View empty = none.getContentView().findViewById(R.id.empty_layout);
		await(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("您还没有消费记录", text(none, R.id.empty_text));
		assertEquals(0, ((ViewGroup) none.getContentView().findViewById(R.id.gridlayout)).getChildCount());
	}
}
