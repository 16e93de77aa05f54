/*
 * Checks that RemoterHandler maps the up key, B and a strong left-stick push to key events on the
 * TEAmate Remoter device, read from the DeviceLog.
 */
package com.evvidor.teamateservice.inject.handler;

import static org.junit.Assert.assertEquals;

import com.evvidor.teamateservice.inject.handler.device.DeviceLog;
import com.evvidor.teamateservice.inject.handler.device.Remoter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoterHandlerTest {

	@Test
	public void dpadBackAndLeftStickBecomeKeysOnTheRemoter() throws Exception {
		DeviceLog log = new DeviceLog();
		// The remoter device has to be opened first, or the handler has nowhere to send.
		new Remoter().open(RuntimeEnvironment.getApplication()); // as the service's worker thread does
		RemoterHandler handler = new RemoterHandler();
		handler.onKeyEvent(null, ITMAInject.TEA_KEYCODE_UP, 1);
		handler.onKeyEvent(null, ITMAInject.TEA_KEYCODE_UP, 2);
		handler.onKeyEvent(null, ITMAInject.TEA_KEYCODE_B, 1);
		// A push of 0.96 to the right gives a single tap: KEY_RIGHT down and then up.
		handler.onStickEvent(null, 1, 0.96f, 0f);

		assertEquals(Arrays.asList("1 103 1", "0 0 0", "1 103 0", "0 0 0", // KEY_UP
				"1 158 1", "0 0 0", // KEY_BACK
				"1 106 1", "0 0 0", "1 106 0", "0 0 0"), log.events(log.idOf("TEAmate Remoter"))); // KEY_RIGHT
	}
}
