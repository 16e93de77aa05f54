package com.norveren.tv.room.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norveren.sdk.util.DensityUtil;
import com.norveren.sdk.util.SDKConstants;
import com.norveren.tv.room.R;
import com.norveren.tv.room.model.LiveType;

/**
 * One type of DBTableActivity's type column: its name and a focus marker. mContentLayout takes
 * focus, has an id of its own and carries the block's position as content description.
 */
public class LiveTypeBlock {
	LiveType liveType;
	int position;
	View mView;
	View mContentLayout;
	TextView mTypeName;
	View mIcon;

	public LiveTypeBlock(Context context) {
		mView = LayoutInflater.from(context).inflate(R.layout.block_live_type, null);
		mContentLayout = mView.findViewById(R.id.block_layout);
		mContentLayout.setId(View.generateViewId());
		DensityUtil.setLocalPxSize(mContentLayout);
		mTypeName = (TextView) mView.findViewById(R.id.name);
		DensityUtil.setTextSize(mTypeName, SDKConstants.TEXT_SIZE_36);
		mIcon = mView.findViewById(R.id.icon);
	}

	void initOnFocusListener(View.OnFocusChangeListener listener) {
		mContentLayout.setOnFocusChangeListener(listener);
	}

	void initOnKeyListener(View.OnKeyListener listener) {
		mContentLayout.setOnKeyListener(listener);
	}

	void initData() {
		mTypeName.setText(liveType.getName());
		mContentLayout.setContentDescription("" + position);
	}
}
