/*
 * A full-screen message popup inflated once: initData rewrites its title, message and, if given,
 * button text, so one instance can be shown again with new text, and a click on the next area
 * dismisses it.
 */
package com.norveren.tv.room.popupwindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norveren.tv.room.R;

/** A message popup: title, text and a button that closes it. */
public class XboxTipPopUpWindow extends BasePopWindow implements View.OnClickListener {
	private View mView;

	public XboxTipPopUpWindow(Context context) {
		super();
		mContext = context;
		mView = LayoutInflater.from(context).inflate(R.layout.window_xbox_tip, null);
		mView.findViewById(R.id.next_layout).setOnClickListener(this);
		setFullScreenContent(mView);
	}

	/** An empty button text keeps the layout's. */
	public void initData(String title, String message, String button) {
		((TextView) mView.findViewById(R.id.title)).setText(title);
		((TextView) mView.findViewById(R.id.message)).setText(message);
		// Both null and "" keep the current label, which may be one set by an earlier initData
		// call rather than the layout's.
		if (!TextUtils.isEmpty(button)) {
			((TextView) mView.findViewById(R.id.next)).setText(button);
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
