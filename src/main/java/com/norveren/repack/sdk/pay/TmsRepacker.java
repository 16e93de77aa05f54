/*
 * Overlays adverts on the game's activity and calls its AdvertListener when they end. Showings are
 * counted per advert in the teaadvert table through db, which must be set before iniAdvert runs.
 * It also shows toasts and checks the TV room's account provider for a signed-in row. Another
 * method asks TEAmateService, over the env channel, to open its global menu.
 */
package com.norveren.repack.sdk.pay;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvidor.teamateservice.env.ProviderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norveren.repack.sdk.Repacker.AdvertListener;
import com.norveren.repack.sdk.TEALogClient;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TmsRepacker {

	protected SQLiteDatabase db;

	// show the adverts over the game for totalduration seconds, then tell the AdvertListener;
	// an advert already shown max times (table teaadvert) is left out
	public void iniAdvert(final Activity ctx, JSONArray adlist, long totalduration, String postionid, int focus, int max, String tip) throws JSONException {
		// Call on the UI thread with ctx implementing AdvertListener; the Handler below binds to
		// the calling thread's looper, and the casts throw otherwise.
		final LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.BLACK);
		for (int i = 0; i < adlist.length(); i++) {
			JSONObject ad = adlist.getJSONObject(i);
			// countAdvert records the showing as soon as the advert is picked here, before its
			// image has loaded.
			if (countAdvert(ad.getString("advertid"), max)) {
				ImageView image = new ImageView(ctx);
				ImageLoader.getInstance().displayImage(ad.getString("image"), image);
				// Height 0 with weight 1 shares the height equally, so three adverts each take a
				// third.
				layout.addView(image, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			}
		}
		// When every advert is used up, the listener is told at once and nothing is added to the
		// screen.
		if (0 == layout.getChildCount()) {
			((AdvertListener) ctx).onAdvertFinish();
			return;
		}
		if (!TextUtils.isEmpty(tip)) {
			TextView text = new TextView(ctx);
			text.setText(tip);
			text.setTextColor(Color.WHITE);
			// 30 px on the 1920-wide design, so 20 px at a rate of 0.6667.
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * DensityUtil.rate);
			layout.addView(text);
		}
		ctx.addContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// totalduration is in seconds, and the long product stays exact; 15 gives 15000 ms before
		// the overlay is removed and onAdvertFinish fires.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				((ViewGroup) layout.getParent()).removeView(layout);
				((AdvertListener) ctx).onAdvertFinish();
			}
		}, totalduration * 1000);
	}

	// count one more showing of the advert; false when it was shown max times already
	private boolean countAdvert(String advertid, int max) {
		int num = 0;
		Cursor cursor = db.rawQuery("select num from teaadvert where advertid=?", new String[]{advertid});
		if (cursor.moveToFirst()) {
			num = cursor.getInt(0);
		}
		cursor.close();
		// With max 3, a stored num of 3 refuses the advert, while 2 is raised to 3 and accepted;
		// max 0 refuses every advert.
		if (num >= max) {
			return false;
		}
		db.execSQL("replace into teaadvert (advertid, num) values (?, ?)", new Object[]{advertid, num + 1});
		return true;
	}

	public void errorinfo(final Activity ctx, final String msg) {
		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// logged in when the TV room's account provider has a row with islogin 1
	public boolean isLoginAlready(Activity ctx) {
		boolean login = false;
		// A null cursor, as when no provider answers the URI, counts as not signed in; any row
		// whose islogin is "1" makes the result true.
		Cursor cur = ctx.getContentResolver().query(ProviderUtils.TEAAccount.URL_TEAACCOUNT,
				new String[]{ProviderUtils.TEAAccount.COLUMN_ISLOGIN}, null, null, null);
		if (null != cur) {
			while (cur.moveToNext()) {
				if ("1".equals(cur.getString(cur.getColumnIndex(ProviderUtils.TEAAccount.COLUMN_ISLOGIN)))) {
					login = true;
				}
			}
			cur.close();
		}
		Log.d("TEA", "isLoginAlready: " + login);
		return login;
	}

	// ask TEAmateService over the env channel to open its global menu
	public void initGlobalMenu(Activity activity, Bitmap bitmap) {
		// The UDP exchange blocks on socket receives with a 10000 ms timeout, so it runs on its
		// own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				TEALogClient client = new TEALogClient("tearepack", 10000);
				JSONObject menu = new JSONObject();
				try {
					menu.put("interface_version", "1");
					menu.put("method", "requestGlobalMenu");
					menu.put("body", "");
					// The menu request is sent only after the find-service handshake is answered;
					// failures, including timeouts, are printed.
					if (client.connectLogServer()) {
						client.setConfig("requestGlobalMenu", menu.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
