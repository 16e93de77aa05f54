package com.evvidor.teamateservice.inject.handler.device;

import android.util.Log;

import com.evvidor.teamateservice.Global;
import com.evvidor.teamateservice.inject.handler.device.driver.LinuxInputConst;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A virtual joystick's identity and the Linux key code of each button, read from JSON such as
 * {"venderId":1118, "productId":654, "deviceName":"Microsoft X-Box 360 pad", "btnA":"BTN_A", ...}
 * with the keys btnA, btnB, btnX, btnY, btnL1, btnR1, btnL2, btnR2, btnSelect, btnStart,
 * btnStickLeft and btnStickRight. An unknown code name gives 0.
 */
public class JoystickConfig {

	public int venderId;
	public int productId;
	public String deviceName;

	public int btnA;
	public int btnB;
	public int btnX;
	public int btnY;
	public int btnL1;
	public int btnR1;
	public int btnL2;
	public int btnR2;
	public int btnSelect;
	public int btnStart;
	public int btnStickLeft;
	public int btnStickRight;

	public void load(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = is.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		load(out.toString("UTF-8"));
	}

	/**
	 * Bad JSON is logged, and the fields read before the fault keep their new values.
	 */
	public void load(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			venderId = obj.getInt("venderId");
			productId = obj.getInt("productId");
			deviceName = obj.getString("deviceName");
			btnA = keyCode(obj, "btnA");
			btnB = keyCode(obj, "btnB");
			btnX = keyCode(obj, "btnX");
			btnY = keyCode(obj, "btnY");
			btnL1 = keyCode(obj, "btnL1");
			btnR1 = keyCode(obj, "btnR1");
			btnL2 = keyCode(obj, "btnL2");
			btnR2 = keyCode(obj, "btnR2");
			btnSelect = keyCode(obj, "btnSelect");
			btnStart = keyCode(obj, "btnStart");
			btnStickLeft = keyCode(obj, "btnStickLeft");
			btnStickRight = keyCode(obj, "btnStickRight");
		} catch (JSONException e) {
			Log.e(Global.LOG_TAG, "Bad joystick config: " + e.getMessage());
		}
	}

	private static int keyCode(JSONObject obj, String key) throws JSONException {
		return LinuxInputConst.constValueByName(obj.getString(key), 0);
	}
}
