package com.norveren.sdk.util;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales views laid out in pixels of a 1920x1080 screen to the real screen (SDKConstants rates).
 */
public class DensityUtil {

	/** Finds the view by id and scales its size and margins; old is the caller's field. */
	public static View setView(Activity activity, int id, View old) {
		return scale(activity.findViewById(id));
	}

	public static View setView(View parent, int id, View old) {
		return scale(parent.findViewById(id));
	}

	private static View scale(View v) {
		setLocalPxSize(v);
		setLocalPxMargin(v);
		return v;
	}

	public static void setTextSize(TextView tv, float size) {
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * SDKConstants.rateWidth);
	}

	public static void setLocalPxSize(View v) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp == null) {
			return;
		}
		if (lp.width > 0) {
			lp.width = (int) (lp.width * SDKConstants.rateWidth);
		}
		if (lp.height > 0) {
			lp.height = (int) (lp.height * SDKConstants.rateHeight);
		}
		v.setLayoutParams(lp);
	}

	public static void setLocalPxMargin(View v) {
		if (!(v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
			return;
		}
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		lp.leftMargin = (int) (lp.leftMargin * SDKConstants.rateWidth);
		lp.rightMargin = (int) (lp.rightMargin * SDKConstants.rateWidth);
		lp.topMargin = (int) (lp.topMargin * SDKConstants.rateHeight);
		lp.bottomMargin = (int) (lp.bottomMargin * SDKConstants.rateHeight);
		v.setLayoutParams(lp);
	}
}
