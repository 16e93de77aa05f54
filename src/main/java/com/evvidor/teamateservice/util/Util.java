/*
 * Static helpers: a hex dump of a byte range, byte-array equality, and a message dialog posted to
 * the UI thread.
 */
package com.evvidor.teamateservice.util;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.Arrays;

public class Util {
	public static String bytesHexString(byte[] data, int offset, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = offset; i < offset + length; ++i) {
			// The & 0xFF keeps a negative byte positive, so -1 prints as FF rather than FFFFFFFF;
			// bytes {0x0A, 0xFF} give "0A FF " with a trailing space.
			sb.append(String.format("%02X ", data[i] & 0xFF));
		}
		return sb.toString();
	}

	public static boolean isEquals(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	/** Shows a message dialog; callable from any thread. */
	public static void messageDialogAsyn(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setMessage(msg)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}
}
