/*
 * Shows a full-screen popup where the user enters a phone number to start an SMS login,
 * pre-filling it from the given account when one is passed. The constructor inflates the layout,
 * looks up its views, then runs initUiParams and initUiData in that order. Pressing "next" checks
 * the trimmed number locally, shows a progress dialog and sends an InfoAPISMSLogin request. On
 * success this popup hands the phone number to an XboxLoginNextPopWindow and dismisses itself.
 * Every local or server error goes to one shared tip popup centred on mParentView.
 */
package com.norveren.tv.room.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveren.sdk.model.TEAAccount;
import com.norveren.sdk.util.DensityUtil;
import com.norveren.sdk.util.SDKConstants;
import com.norveren.tv.room.R;
import com.norveren.tv.room.net.InfoAPISMSLogin;
import com.norveren.tv.room.net.http.BasicResponse;
import com.norveren.tv.room.net.http.CustomHttpResponseHandler;
import com.norveren.tv.room.net.http.CustomRestClient;

public class XboxAddPopWindow extends BasePopWindow implements View.OnClickListener {

	private final static String TAG = "XboxAddPopWindow";

	private View mView;

	private LinearLayout mContentLayout;

	private TextView mTitle;

	private TextView mRegisterTitle;

	private EditText mPhone;

	private LinearLayout mOpLayout;

	private RelativeLayout mNextLayout;

	private TextView mNext;

	private RelativeLayout mCancelLayout;

	private TextView mCancel;

	private TextView mError;

	// 账户
	public TEAAccount mTeaAccount;

	// 父组件
	public View mParentView;

	/**
	 * Created once in the constructor and reused for every error, so each failure calls initData
	 * before showing it again.
	 */
	XboxTipPopUpWindow tipPopUpWindow;

	private XboxLoginNextPopWindow xboxLoginNextPopWindow;

	

	/**
	 * mContext must be assigned before the tip popup is built, because that popup is created from
	 * it. mParentView is the anchor for every popup this class shows.
	 */
	public XboxAddPopWindow(Context context, View parentView,
			TEAAccount teaAccount) {
		super();
		mContext = context;
		tipPopUpWindow = new XboxTipPopUpWindow(mContext);
		mParentView = parentView;
		mTeaAccount = teaAccount;
		// 加载窗口布局
		mView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.window_xbox_register, null);

		mContentLayout = (LinearLayout) DensityUtil.setView(mView,
				R.id.content_layout, mContentLayout);

		mTitle = (TextView) DensityUtil.setView(mView, R.id.title, mTitle);

		mRegisterTitle = (TextView) DensityUtil.setView(mView,
				R.id.register_title, mRegisterTitle);

		mPhone = (EditText) DensityUtil.setView(mView, R.id.phone, mPhone);

		mOpLayout = (LinearLayout) DensityUtil.setView(mView, R.id.op_layout,
				mOpLayout);

		mNextLayout = (RelativeLayout) DensityUtil.setView(mView,
				R.id.next_layout, mNextLayout);

		mNext = (TextView) DensityUtil.setView(mView, R.id.next, mNext);

		mCancelLayout = (RelativeLayout) DensityUtil.setView(mView,
				R.id.cancel_layout, mCancelLayout);

		mCancel = (TextView) DensityUtil.setView(mView, R.id.cancel, mCancel);

		mError = (TextView) DensityUtil.setView(mView, R.id.error, mError);

		// initUiParams attaches the inflated view and click listeners; only then does initUiData
		// fill in texts.
		initUiParams();
		initUiData();
	}

	private void initUiParams() {
		DensityUtil.setTextSize(mTitle, SDKConstants.TEXT_SIZE_48);
		DensityUtil.setTextSize(mRegisterTitle, SDKConstants.TEXT_SIZE_24);
		DensityUtil.setTextSize(mPhone, SDKConstants.TEXT_SIZE_24);
		DensityUtil.setTextSize(mNext, SDKConstants.TEXT_SIZE_24);
		DensityUtil.setTextSize(mCancel, SDKConstants.TEXT_SIZE_24);
		DensityUtil.setTextSize(mError, SDKConstants.TEXT_SIZE_24);

		// Only these two layouts register this listener, so onClick needs to tell just these two
		// ids apart.
		mNextLayout.setOnClickListener(this);
		mCancelLayout.setOnClickListener(this);

		// Resizes the window when the soft keyboard opens for the phone field, so the field is not
		// covered.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.setContentView(mView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// Focusable so the EditText can take input inside the popup.
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	private void initUiData() {
		mTitle.setText("用户登录");
		if (mTeaAccount != null) {
			// With a null account the field is left empty; the hint is cleared either way.
			mPhone.setText(mTeaAccount.getUserid());
		}
		mPhone.setHint("");
		mRegisterTitle.setText("请输入您的手机号");
		mNext.setText("下一步");
		mCancel.setText("关闭");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.next_layout) {
			sendLoginApi();
		} else if (id == R.id.cancel_layout) {
			this.dismiss();
		}
	}

	private void sendLoginApi() {
		// Trimmed first, so surrounding spaces neither count toward the length nor reach the
		// request; the final copy is what the callback later passes on.
		final String phone = mPhone.getText().toString().trim();
		if (phone.equals("")) {
			tipPopUpWindow.initData("错误提示", "手机号不能为空，请输入正确手机号。",
					"");
			tipPopUpWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
			return;
		}
		// Length is the only format rule: a 10-character entry is rejected here, and no request is
		// sent.
		if (phone.length() != 11) {
			tipPopUpWindow.initData("错误提示", "手机号格式不正确",
					"");
			tipPopUpWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
			return;
		}
		// The progress dialog is closed first thing in the callback for every status.
		showProgressDialog();
		InfoAPISMSLogin infoAPISMSLogin = new InfoAPISMSLogin(
				SDKConstants.TEA_CHANNELID, phone);
		new CustomHttpResponseHandler(
				infoAPISMSLogin,
				new BasicResponse.APIFinishCallback() {
					@Override
					public void OnRemoteApiFinish(BasicResponse response) {
						dismissProgressDialog();
						int status = response.status;
						switch (status) {
						// Status 0: the next window opens before this one is dismissed, so
						// mParentView still anchors it.
						case 0:
							xboxLoginNextPopWindow = new XboxLoginNextPopWindow(
									mContext, mParentView, phone);
							xboxLoginNextPopWindow.showAtLocation(mParentView,
									Gravity.CENTER, 0, 0);
							dismiss();
							break;
						// Codes 90, 91 and 93 get fixed messages (unstable network, parse error,
						// timeout); any other non-zero code shows the server's msg text.
						case 90:
							tipPopUpWindow
									.initData(
											"错误提示",
											"当前网络不稳定，请稍后重试。客服电话：400-0000-000",
											"");
							tipPopUpWindow.showAtLocation(mParentView,
									Gravity.CENTER, 0, 0);
							break;
						case 91:
							tipPopUpWindow.initData("错误提示", "服务器数据解析错误",
									"");
							tipPopUpWindow.showAtLocation(mParentView,
									Gravity.CENTER, 0, 0);
							break;
						case 93:
							tipPopUpWindow.initData("错误提示", "服务器连接超时",
									"");
							tipPopUpWindow.showAtLocation(mParentView,
									Gravity.CENTER, 0, 0);
							break;
						default:
							tipPopUpWindow.initData("错误提示",
									response.msg, "");
							tipPopUpWindow.showAtLocation(mParentView,
									Gravity.CENTER, 0, 0);
						break;
						}
					}
				});
		// The request is sent only after its handler and callback are set up above.
		CustomRestClient.execute(infoAPISMSLogin);

	}

}
