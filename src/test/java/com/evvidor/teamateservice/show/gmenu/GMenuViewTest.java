/*
 * Drives the global menu through the pad's menu key under the running service host, with the
 * ActivityManager shadow given memory figures and one background process. The menu is opened three
 * times with different help types, checking which help icons show and that pad keys are forwarded
 * to the remoter. It then exercises Return, Stop game, the setting switches, clear now, the memory
 * text and BACK. Each of the three closing paths is checked to detach the window, and where
 * checked, TEA_MODE goes from 1 while shown to 12 after closing.
 */
package com.evvidor.teamateservice.show.gmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evvidor.teamateservice.Global;
import com.evvidor.teamateservice.MainBinder;
import com.evvidor.teamateservice.MainService;
import com.evvidor.teamateservice.R;
import com.evvidor.teamateservice.ServiceHost;
import com.evvidor.teamateservice.connector.TEAInputDevice;
import com.evvidor.teamateservice.inject.handler.ITMAInject;
import com.evvidor.teamateservice.inject.handler.device.DeviceLog;
import com.evvidor.teamateservice.show.DebugInfoShow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class GMenuViewTest {
	// the help key icons mX1..mX20
	private static final int[] KEYS = { R.id.textView2, R.id.tvProduct, R.id.tableRow2, R.id.textView3,
			R.id.tvAmount, R.id.tvAmountUnit, R.id.layoutPayMethods, R.id.btnWalletPay, R.id.btnPurchase,
			R.id.type_scroll, R.id.type_layout, R.id.type_linearlayout, R.id.app_post, R.id.appname_layout,
			R.id.name, R.id.main, R.id.menu_frame, R.id.content_frame, R.id.nav_layout, R.id.current_download };

	/**
	 * Every dispatch in the test comes from this one pad device.
	 */
	private final TEAInputDevice pad = new TEAInputDevice(1, 1, 0x11c0, 0x5505);
	private MainService service;

	@Test
	public void menuKeyOpensTheMenuAndItsItemsWork() throws Exception {
		DeviceLog log = new DeviceLog();
		service = ServiceHost.start().get();
		ShadowActivityManager am = shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE));
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		// 512 MiB free of 2048 MiB, shifted into bytes; the menu later shows this as "512/2048".
		mem.availMem = 512L << 20;
		mem.totalMem = 2048L << 20;
		am.setMemoryInfo(mem);
		// The one background process, which clear now must kill.
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.other", 7, new String[] { "com.other" });
		other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		am.setProcesses(Collections.singletonList(other));

		// help by type; the focused first item is yellow, the others white
		Global.GLOBAL_MENU_HELP_TYPE = Global.GLOBAL_MENU_HELP_TYPE__RESERVED_APP;
		View menu = pressMenuKey();
		assertEquals(1, Global.TEA_MODE);
		assertEquals("[1, 5, 6, 7, 8, 9, 10, 11, 12, 16, 17, 18, 19]", shownKeys(menu));
		assertEquals(Color.YELLOW, text(menu, R.id.imageViewQR2).getCurrentTextColor());
		assertEquals(Color.WHITE, text(menu, R.id.tableRow0).getCurrentTextColor());
		// keys from the pad reach the menu as remote keys (Android's input turns them into focus moves)
		MainBinder.msInstance.dispatchKeyEvent(null, pad, ITMAInject.TEA_KEYCODE_DOWN, 1);
		MainBinder.msInstance.dispatchKeyEvent(null, pad, ITMAInject.TEA_KEYCODE_DOWN, 2);
		int remoter = log.idOf("TEAmate Remoter");
		assertTrue(Collections.indexOfSubList(log.lines(), Arrays.asList("event " + remoter + " 1 108 1",
				"event " + remoter + " 0 0 0", "event " + remoter + " 1 108 0")) >= 0);
		menu.findViewById(R.id.textViewQR1).performClick(); // Return
		idle();
		assertFalse(menu.isAttachedToWindow());
		assertEquals(12, Global.TEA_MODE);

		Global.GLOBAL_MENU_HELP_TYPE = Global.GLOBAL_MENU_HELP_TYPE__OTHER_APP;
		menu = pressMenuKey();
		assertEquals("[1, 5, 6, 7, 8, 9, 10, 11, 12, 17, 18]", shownKeys(menu));
		// Stop game
		Global.CURRENT_GAME_PACKAGE_NAME = "com.some.game";
		menu.findViewById(R.id.textViewQR2).performClick();
		idle();
		assertFalse(menu.isAttachedToWindow());
		assertTrue(am.isPackageForceStopped("com.some.game"));
		assertEquals("", Global.CURRENT_GAME_PACKAGE_NAME);
		ServiceHost.waitFor(() -> DebugInfoShow.msInstance.getLines().contains("TMA: game stopped: com.some.game"));

		Global.GLOBAL_MENU_HELP_TYPE = Global.GLOBAL_MENU_HELP_TYPE__REPACKER_GAME;
		// With a control JSON, the labels come from its entries: Back's value fills list_layout
		// and LStickUp's fills selection_menu.
		Global.CURRENT_GAME_CONTROL_JSON = "{\"Back\":\"menu\",\"LStickUp\":\"jump\",\"LStickLeft\":\"run\",\"Start\":\"pause\",\"RStick\":\"look\"}";
		menu = pressMenuKey();
		assertEquals("[1, 2, 5, 6, 13, 20]", shownKeys(menu));
		assertEquals("menu", text(menu, R.id.list_layout).getText().toString());
		assertEquals("jump", text(menu, R.id.selection_menu).getText().toString());
		// the settings: switches, clear now, memory bar
		menu.findViewById(R.id.textView4).requestFocus();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.update).getVisibility());
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.tvBalanceUnit).getVisibility());
		assertEquals(Color.WHITE, text(menu, R.id.imageViewQR2).getCurrentTextColor());
		// Each click flips one flag, so the first round sets all three and the second clears them
		// again.
		for (int id : new int[] { R.id.start, R.id.factory_two, R.id.desc_scroll })
			menu.findViewById(id).performClick();
		assertTrue(Global.FORCE_REMOER_MODE && Global.CLEAR_MEMORY_WHILE_GAME && DebugInfoShow.msInstance.showDebug);
		for (int id : new int[] { R.id.start, R.id.factory_two, R.id.desc_scroll })
			menu.findViewById(id).performClick();
		assertFalse(Global.FORCE_REMOER_MODE || Global.CLEAR_MEMORY_WHILE_GAME || DebugInfoShow.msInstance.showDebug);
		menu.findViewById(R.id.recommend_title).performClick(); // clear now
		ServiceHost.waitFor(() -> DebugInfoShow.msInstance.getLines().contains("Kill: com.other"));
		assertEquals("com.other", am.getBackgroundPackage());
		// Over a second of real time passes before idling, so the memory text has been refreshed
		// when it is read.
		Thread.sleep(1200);
		idle();
		assertEquals("512/2048", text(menu, R.id.poster).getText().toString());
		// BACK
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(menu.isAttachedToWindow());
		assertFalse(Global.GLOBAL_MENU_SHOWING);
		assertEquals(12, Global.TEA_MODE);
	}

	/** A press of the pad's menu key (3, handled as 170); returns the attached menu window. */
	private View pressMenuKey() {
		// Key 3 with action 1. The menu window is then found as the attached view that contains
		// btnRegister.
		MainBinder.msInstance.dispatchKeyEvent(null, pad, 3, 1);
		idle();
		assertTrue(Global.GLOBAL_MENU_SHOWING);
		WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			if (v.findViewById(R.id.btnRegister) != null && v.isAttachedToWindow())
				return v;
		throw new AssertionError("no menu window");
	}

	private static String shownKeys(View menu) {
		List<Integer> shown = new ArrayList<Integer>();
		for (int i = 0; i < KEYS.length; i++)
			if (menu.findViewById(KEYS[i]).getVisibility() == View.VISIBLE)
				shown.add(i + 1);
		return shown.toString();
	}

	private static TextView text(View menu, int id) {
		return (TextView) menu.findViewById(id);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
