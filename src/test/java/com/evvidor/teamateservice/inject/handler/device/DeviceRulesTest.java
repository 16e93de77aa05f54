/*
 * Tests JoystickConfig parsing, and the event rules of Joystick and Remoter, directly against the
 * DeviceLog. A config with an unknown button name and configs with missing parts show how load
 * behaves. Out-of-range axis values show the clamping, and unknown keys are dropped.
 */
package com.evvidor.teamateservice.inject.handler.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.evvidor.teamateservice.inject.handler.device.driver.LinuxInputConst;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {

	/**
	 * The brace and btnStickRight are left off, so each test can decide whether the JSON is
	 * complete.
	 */
	private static final String CFG = "{\"venderId\":1,\"productId\":2,\"deviceName\":\"Pad\",\"btnA\":\"BTN_NOPE\",\"btnB\":\"BTN_B\","
			+ "\"btnX\":\"BTN_X\",\"btnY\":\"BTN_Y\",\"btnL1\":\"BTN_TL\",\"btnR1\":\"BTN_TR\",\"btnL2\":\"BTN_TL2\",\"btnR2\":\"BTN_TR2\","
			+ "\"btnSelect\":\"BTN_SELECT\",\"btnStart\":\"BTN_START\",\"btnStickLeft\":\"BTN_THUMBL\"";

	@Test
	public void configNamesAndBadJson() throws Exception {
		JoystickConfig cfg = new JoystickConfig();
		cfg.load(CFG + ",\"btnStickRight\":\"BTN_THUMBR\"}");
		// An unknown button name leaves 0.
		assertEquals(0, cfg.btnA); // unknown name
		assertEquals(LinuxInputConst.BTN_THUMBR, cfg.btnStickRight);
		DeviceLog log = new DeviceLog();
		new Joystick().open(cfg);
		// Button code 0 is left out of the declared bits, so the list starts at BTN_B.
		assertTrue(log.lines().get(0).contains("bits=1:305,")); // 0 is not declared

		// Without the closing brace the JSON fails to parse, and every field keeps its earlier
		// value.
		cfg.load(CFG.replace("Pad", "Other")); // cut off: nothing is read
		assertEquals("Pad", cfg.deviceName);
		// Valid JSON that lacks btnStickRight still updates the fields present; btnStickRight
		// keeps the BTN_THUMBR read before.
		cfg.load(CFG.replace("Pad", "Other") + "}"); // btnStickRight missing: the fields before it are read
		assertEquals("Other", cfg.deviceName);
		assertEquals(LinuxInputConst.BTN_THUMBL, cfg.btnStickLeft);
		assertEquals(LinuxInputConst.BTN_THUMBR, cfg.btnStickRight);
	}

	@Test
	public void joystickScanCodesAndAxisLimits() throws Exception {
		JoystickConfig cfg = new JoystickConfig();
		cfg.load(CFG + ",\"btnStickRight\":\"BTN_THUMBR\"}");
		DeviceLog log = new DeviceLog();
		Joystick joystick = new Joystick();
		joystick.open(cfg);
		// With scan code 0, only the key event and sync are logged, with no MSC_SCAN line.
		joystick.sendKeyUp(LinuxInputConst.BTN_B, 0); // scan code 0 is not sent
		// x 1.5 is clamped to 32767 and y -2 to -32767 on axes 2 and 5. L2 at -0.2 is clamped to 0
		// on axis 10. The left cross gives -1 on axis 16, then 0 when released.
		joystick.sendJoystickRight(1.5f, -2f);
		joystick.sendJoystickL2(-0.2f);
		joystick.sendJoystickCrossLeft(true);
		joystick.sendJoystickCrossLeft(false);
		assertEquals(Arrays.asList("1 305 0", "0 0 0", "3 2 32767", "3 5 -32767", "0 0 0", "3 10 0", "0 0 0",
				"3 16 -1", "0 0 0", "3 16 0", "0 0 0"), log.events(log.idOf("Pad")));
	}

	@Test
	public void remoterKeys() throws Exception {
		DeviceLog log = new DeviceLog();
		Remoter remoter = new Remoter();
		remoter.open(RuntimeEnvironment.getApplication());
		// A key the remoter has no mapping for produces no event.
		remoter.injectKeyEvent(KeyEvent.KEYCODE_VOLUME_UP); // unknown: dropped
		remoter.injectKeyEvent(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_DOWN);
		// KEY_HOMEPAGE, which Android's key layout maps to HOME (KEY_HOME is MOVE_HOME there)
		assertEquals(Arrays.asList("1 172 1", "0 0 0"), log.events(log.idOf("TEAmate Remoter")));
	}
}
