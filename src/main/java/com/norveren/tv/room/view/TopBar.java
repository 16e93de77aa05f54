package com.norveren.tv.room.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.norveren.tv.room.R;

/** The bar at the top of the TV-room screens: phone, two more items and a title. */
public class TopBar extends RelativeLayout {
	public View mPhoneLayout, mOneLayout, mTwoLayout, mTitle;

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_top_bar, this);
		mPhoneLayout = findViewById(R.id.phone_layout);
		mOneLayout = findViewById(R.id.one_layout);
		mTwoLayout = findViewById(R.id.two_layout);
		mTitle = findViewById(R.id.top_bar_title);
	}
}
