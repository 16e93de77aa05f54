/*
 * Gathers the box's identity figures: a network interface's MAC address read from its sysfs
 * address file, the build model and manufacturer, and the phone line number from the telephony
 * service.
 */
package com.norveren.repack.sdk;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DeviceUtils {

	public static String getEtherNetMacAddress(Context context) {
		return readMacAddress("eth0");
	}

	public static String getWiFiMacAddress(Context context) {
		return readMacAddress("wlan0");
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getPhone(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	// mac address of a network interface, "" when the box has none
	private static String readMacAddress(String iface) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/" + iface + "/address"));
			try {
				// Only the first line is returned, and an empty file gives null rather than "";
				// the finally closes the reader on both paths.
				return reader.readLine();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// Any read failure, including a missing interface file, becomes "" instead of an
			// exception.
			return "";
		}
	}
}
