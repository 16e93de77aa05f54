package com.norveren.tv.room.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/** Shows a failed request's message to the user. */
public class HttpUtil {
	private static final String TAG = "HttpUtil";

	/** duration is a Toast duration (1 = LENGTH_LONG). */
	public static void showHttpError(Context context, int status, String msg, int duration) {
		Log.e(TAG, "status " + status + ": " + msg);
		Toast.makeText(context, msg, duration).show();
	}
}
