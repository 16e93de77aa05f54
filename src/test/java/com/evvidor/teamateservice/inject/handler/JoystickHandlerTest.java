/*
 * Checks that JoystickHandler turns key, stick and pressure calls into Linux input events on a
 * virtual joystick built from JoystickConfigMgr's current config, read back through DeviceLog.
 * Before each test, MainService.msInstance is set so initConfigs can read the asset configs. The
 * second test also checks that switching configs destroys the device and creates it again under
 * the new config's ids and name.
 */
package com.evvidor.teamateservice.inject.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evvidor.teamateservice.MainService;
import com.evvidor.teamateservice.inject.handler.device.DeviceLog;
import com.evvidor.teamateservice.inject.handler.device.JoystickConfig;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoystickHandlerTest {

	// the configs come from the shipped assets, read through the service as the program does
	@Before
	public void loadConfigs() {
		// Built but not created: the service is only needed as a context for reading the assets.
		MainService.msInstance = Robolectric.buildService(MainService.class).get();
		new JoystickConfigMgr().initConfigs();
	}

	@Test
	public void keyStickAndTriggerBecomeEventsOnAJoystickNamedByTheConfig() throws Exception {
		JoystickConfig cfg = JoystickConfigMgr.msInstance.getCurrentJoystickConfig();
		DeviceLog log = new DeviceLog();
		JoystickHandler handler = new JoystickHandler();
		// Key A down, left stick (index 1) at x 0.5, y -1, and R2 fully pressed.
		handler.onKeyEvent(null, ITMAInject.TEA_KEYCODE_A, 1);
		handler.onStickEvent(null, 1, 0.5f, -1f);
		handler.onKeyPressureEvent(null, ITMAInject.TEA_KEYCODE_R2, 1f);

		int id = log.idOf(cfg.deviceName);
		String created = log.lines().get(0);
		assertTrue(created, created.startsWith("create " + id + " bus=3 vendor=" + cfg.venderId + " product="
				+ cfg.productId + " bits=1:304,1:305,1:307,1:308,1:310,1:311,1:312,1:313,1:314,1:315,1:317,1:318,4:4,3:0,"));
		// The stick is scaled by 32767: 0.5 becomes 16384 (16383.5 rounded) and -1 becomes -32767.
		// Full R2 pressure becomes 255.
		assertEquals(Arrays.asList("4 4 589825", "1 304 1", "0 0 0", // MSC_SCAN, BTN_A down
				"3 0 16384", "3 1 -32767", "0 0 0", // ABS_X, ABS_Y
				"3 9 255", "0 0 0"), log.events(id)); // ABS_GAS
	}

	@Test
	public void nextConfigReopensTheJoystickUnderItsName() throws Exception {
		JoystickConfig first = JoystickConfigMgr.msInstance.getCurrentJoystickConfig();
		JoystickHandler handler = new JoystickHandler();
		DeviceLog log = new DeviceLog();
		// It returns true only because initConfigs loaded more than one config. The handler must
		// then log exactly one destroy and one create after the mark.
		assertTrue(JoystickConfigMgr.msInstance.switchToNextConfig());
		handler.switchJoystickConfig();

		JoystickConfig next = JoystickConfigMgr.msInstance.getCurrentJoystickConfig();
		assertNotEquals(first.productId, next.productId);
		List<String> lines = log.lines();
		assertEquals(2, lines.size());
		assertTrue(lines.get(0), lines.get(0).matches("destroy \\d+"));
		assertTrue(lines.get(1), lines.get(1).matches("create \\d+ bus=3 vendor=" + next.venderId + " product="
				+ next.productId + " bits=1:304,.* name=" + next.deviceName));

		// A manager that never read any configs has nothing to switch to, so switchToNextConfig
		// returns false and the same config object is kept.
		JoystickConfigMgr none = new JoystickConfigMgr(); // no config read: the default is kept
		JoystickConfig kept = none.getCurrentJoystickConfig();
		assertFalse(none.switchToNextConfig());
		assertSame(kept, none.getCurrentJoystickConfig());
	}
}
