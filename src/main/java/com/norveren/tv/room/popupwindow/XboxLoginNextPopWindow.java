/*
 * Reuses the register layout with relabelled title, prompt and buttons, reading the SMS code from
 * its phone field. A click on the cancel area closes the popup; any other click shows the progress
 * dialog, builds a phone-login request from the channel id, the phone given at construction and
 * the trimmed code, attaches the callback and runs it. The callback runs on the UI thread: status
 * 0 stores a new account from the returned userid and closes the popup, any other status shows the
 * tip popup over the parent view.
 */
package com.norveren.tv.room.popupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norveren.sdk.model.TEAAccount;
import com.norveren.sdk.util.SDKConstants;
import com.norveren.tv.room.Main;
import com.norveren.tv.room.R;
import com.norveren.tv.room.net.InfoAPIPhoneLogin;
import com.norveren.tv.room.net.http.BasicResponse;
import com.norveren.tv.room.net.http.CustomHttpResponseHandler;
import com.norveren.tv.room.net.http.CustomRestClient;

/**
 * The step after XboxAddPopWindow: takes the SMS code for the phone and signs in; on success the
 * account becomes Main.userAccount and the popup closes, otherwise the tip popup tells why.
 */
public class XboxLoginNextPopWindow extends BasePopWindow implements View.OnClickListener {
	private View mParentView;
	private String mPhone;
	private EditText mCode;
	private XboxTipPopUpWindow tipPopUpWindow;

	public XboxLoginNextPopWindow(Context context, View parentView, String phone) {
		super();
		mContext = context;
		mParentView = parentView;
		mPhone = phone;
		// Created once and reused for each failed attempt.
		tipPopUpWindow = new XboxTipPopUpWindow(context);
		View view = LayoutInflater.from(context).inflate(R.layout.window_xbox_register, null);
		((TextView) view.findViewById(R.id.title)).setText("用户登录");
		((TextView) view.findViewById(R.id.register_title)).setText("请输入短信验证码");
		((TextView) view.findViewById(R.id.next)).setText("登录");
		((TextView) view.findViewById(R.id.cancel)).setText("关闭");
		// In this popup the layout's phone field holds the SMS code, not a phone number.
		mCode = (EditText) view.findViewById(R.id.phone);
		view.findViewById(R.id.next_layout).setOnClickListener(this);
		view.findViewById(R.id.cancel_layout).setOnClickListener(this);
		setFullScreenContent(view);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_layout) {
			dismiss();
			return;
		}
		showProgressDialog();
		InfoAPIPhoneLogin request = new InfoAPIPhoneLogin(SDKConstants.TEA_CHANNELID, mPhone,
				mCode.getText().toString().trim());
		// Attaching the handler here, before execute below, is required: the worker thread hands
		// its response to it.
		new CustomHttpResponseHandler(request, new BasicResponse.APIFinishCallback() {
			@Override
			public void OnRemoteApiFinish(BasicResponse response) {
				dismissProgressDialog();
				if (response.status == 0) {
					// The cast only holds on status 0, because the client calls the request's
					// parse only then and returns a plain BasicResponse otherwise.
					Main.userAccount = new TEAAccount(
							((InfoAPIPhoneLogin.InfoAPIPhoneLoginResponse) response).userid);
					dismiss();
				} else {
					// The empty button text keeps the tip layout's own label; msg is either the
					// server's text or the client's 90, 91 or 93 message.
					tipPopUpWindow.initData("错误提示", response.msg, "");
					tipPopUpWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
				}
			}
		});
		CustomRestClient.execute(request);
	}
}
