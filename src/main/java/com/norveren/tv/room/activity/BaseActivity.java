package com.norveren.tv.room.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.DisplayMetrics;

import com.norveren.repack.sdk.Repacker;
import com.norveren.sdk.util.SDKConstants;

/**
 * The TV-room screens' base: screen figures for DensityUtil and a progress dialog for requests.
 */
public class BaseActivity extends Activity implements Repacker.IniListener {
	private ProgressDialog mProgressDialog;

	/** Sets the screen width and the rates against the 1920x1080 layout size. */
	protected void initScreen() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		SDKConstants.SCREEN_WIDTH = dm.widthPixels;
		SDKConstants.rateWidth = dm.widthPixels / 1920f;
		SDKConstants.rateHeight = dm.heightPixels / 1080f;
	}

	protected void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.show();
	}

	/** Safe when no dialog is showing. */
	protected void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/** Repacker finishes an Activity that is no IniListener. */
	@Override
	public void onIniSuccess() {
	}
}
