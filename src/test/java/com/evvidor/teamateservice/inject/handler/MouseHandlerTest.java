/*
 * Starts the service host and sends inputs through MainBinder. The toggle key shows a cursor
 * window, which the right stick then moves while relative events go to the TEAmate Mouse device.
 * L1 and R1 become the two mouse buttons. Repeated full deflections check that the cursor is
 * clamped to the screen's edges.
 */
package com.evvidor.teamateservice.inject.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;

import com.evvidor.teamateservice.Global;
import com.evvidor.teamateservice.MainBinder;
import com.evvidor.teamateservice.ServiceHost;
import com.evvidor.teamateservice.inject.handler.device.DeviceLog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MouseHandlerTest {

	@Test
	public void rightStickMovesTheCursorWithinTheScreenAndL1R1AreTheButtons() throws Exception {
		DeviceLog log = new DeviceLog();
		ServiceHost.start();
		MainBinder binder = MainBinder.msInstance;
		binder.dispatchKeyEvent(null, null, 107, 1); // the mouse toggle shows the cursor
		// A full right deflection with -0.5 up moves the cursor from the screen centre by +10 and
		// -5. This shows a step of 10 pixels per full deflection, logged as relative events "2 0
		// 10" and "2 1 -5".
		binder.dispatchStickEvent(null, null, 2, 1f, -0.5f, true);
		// The cursor's layout change is posted, so the looper must idle before reading it.
		shadowOf(Looper.getMainLooper()).idle();
		WindowManager.LayoutParams cursor = cursorParams();
		assertEquals(Global.SCREEN_WIDTH / 2 + 10, cursor.x);
		assertEquals(Global.SCREEN_HEIGHT / 2 - 5, cursor.y);

		// Action 1 presses button 272 (value 1) and action 2 releases 273 (value 0).
		binder.dispatchKeyEvent(null, null, ITMAInject.TEA_KEYCODE_L1, 1);
		binder.dispatchKeyEvent(null, null, ITMAInject.TEA_KEYCODE_R1, 2);
		assertEquals(Arrays.asList("2 0 10", "2 1 -5", "0 0 0", "1 272 1", "0 0 0", "1 273 0", "0 0 0"),
				log.events(log.idOf("TEAmate Mouse")));

		// the pointer stops at the screen's edges
		for (int i = 0; i < 200; i++)
			binder.dispatchStickEvent(null, null, 2, 1f, 1f, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Global.SCREEN_WIDTH - 1, cursorParams().x);
		assertEquals(Global.SCREEN_HEIGHT - 1, cursorParams().y);
		for (int i = 0; i < 200; i++)
			binder.dispatchStickEvent(null, null, 2, -1f, -1f, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, cursorParams().x);
		assertEquals(0, cursorParams().y);
	}

	private static WindowManager.LayoutParams cursorParams() {
		return (WindowManager.LayoutParams) ServiceHost.window("CursorView").getLayoutParams();
	}
}
