/*
 * Inflates one entry, scales its focusable layout and its name text through DensityUtil, and
 * exposes that layout so the owning screen can attach click and focus listeners. The caller must
 * set mLiveType and position before initData, which writes the name and the description string.
 */
package com.norveren.tv.room.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norveren.sdk.util.DensityUtil;
import com.norveren.sdk.util.SDKConstants;
import com.norveren.tv.room.R;
import com.norveren.tv.room.model.LiveType;

/**
 * One entry of the catalogue screens' row. mContentLayout takes focus and clicks and carries
 * "mrid;ctype;position" as content description.
 */
public class LiveTypeListBlock {
	public View mView;
	public View mContentLayout;
	public LiveType mLiveType;
	public int position;
	private TextView mName;

	public LiveTypeListBlock(Context context, int viewType) {
		mView = LayoutInflater.from(context).inflate(R.layout.block_live_type_list, null);
		mContentLayout = mView.findViewById(R.id.block_layout);
		DensityUtil.setLocalPxSize(mContentLayout);
		mName = (TextView) mView.findViewById(R.id.name);
		DensityUtil.setTextSize(mName, SDKConstants.TEXT_SIZE_36);
	}

	public void initOnClickLinster(View.OnClickListener listener) {
		mContentLayout.setOnClickListener(listener);
	}

	public void initOnFocusListener(View.OnFocusChangeListener listener) {
		mContentLayout.setOnFocusChangeListener(listener);
	}

	public void initData() {
		mName.setText(mLiveType.getName());
		// For gtypeid 12, ctype 3 and position 0 the description is "12;3;0", so a listener that
		// is given only the view can get the three values back by splitting on ';'.
		mContentLayout.setContentDescription(mLiveType.getGtypeid() + ";" + mLiveType.getCtype() + ";"
				+ position);
	}
}
