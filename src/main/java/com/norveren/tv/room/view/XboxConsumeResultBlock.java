/*
 * Each instance inflates its own cell; the caller sets payRecordModel, then initData copies the
 * goods name, money and pay time into the three text views.
 */
package com.norveren.tv.room.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norveren.tv.room.R;
import com.norveren.tv.room.model.PayRecordModel;

/** One cell of the pay-record grid: what was bought, the money and the time. */
public class XboxConsumeResultBlock {
	public View mView;
	public PayRecordModel payRecordModel;

	public XboxConsumeResultBlock(Context context) {
		mView = LayoutInflater.from(context).inflate(R.layout.block_xbox_consume_result, null);
	}

	/**
	 * Must run after payRecordModel is set; it looks the views up on each call, so it can run
	 * again after the model changes.
	 */
	public void initData() {
		((TextView) mView.findViewById(R.id.name)).setText(payRecordModel.getGoodsname());
		((TextView) mView.findViewById(R.id.money)).setText(payRecordModel.getMoney());
		((TextView) mView.findViewById(R.id.time)).setText(payRecordModel.getPaytime());
	}
}
