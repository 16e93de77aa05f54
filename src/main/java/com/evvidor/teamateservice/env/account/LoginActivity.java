/*
 * Shows a phone-number screen whose three buttons request an SMS code, log in or register, each
 * running its network call on a new worker thread. Input is checked for emptiness first, and
 * failures are shown through Util.messageDialogAsyn with the server message. After a successful
 * login or registration, the account data left in AccSverApi's static fields is inserted into the
 * account content provider. The order received in the launching intent is then forwarded to
 * PurchaseOrderActivity, and this screen finishes.
 */
package com.evvidor.teamateservice.env.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.evvidor.teamateservice.env.ProviderUtils;
import com.evvidor.teamateservice.util.Util;
import com.norveren.sdk.R;

public class LoginActivity extends Activity {

	/**
	 * Filled from the launching intent in onCreate and passed on unchanged to the purchase screen.
	 */
	private UserOrder mOrder;
	
	/**
	 * Shared by all three buttons and dispatched on the clicked view's id; other ids are ignored.
	 */
	private View.OnClickListener mBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pullFromEnd:
				onGetVerifyCode();  // click get verify code
				break;
			case R.id.manualOnly:
				onLogin();  // click login btn
				break;
			case R.id.pullDownFromTop:
				onRegister();  // click register btn
				break;
			default:
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.norveren.tv.room.R.layout.activity__depositrecord_list);
		// setLayout takes pixels, so the window is fixed at 1000 by 600 whatever the screen
		// density.
		this.getWindow().setLayout(1000, 600);

		mOrder = new UserOrder();
		mOrder.getFromIntent(getIntent());
		
		EditText pnTV = (EditText) findViewById(R.id.pullFromStart);
		Button btnGetCode = (Button) findViewById(R.id.pullFromEnd);
		Button btnLogin = (Button) findViewById(R.id.manualOnly);
		Button btnRegister = (Button) findViewById(R.id.pullDownFromTop);

		btnGetCode.setOnClickListener(mBtnClickListener);
		btnLogin.setOnClickListener(mBtnClickListener);
		btnRegister.setOnClickListener(mBtnClickListener);
	}

	private void onGetVerifyCode() {
		
		// Runs off the main thread because Android rejects network calls made on it; the worker
		// reads the phone field itself when it starts.
		new Thread(new Runnable() {

			@Override
			public void run() {
				EditText pnTV = (EditText) findViewById(R.id.pullFromStart);
				
				String phoneNum = pnTV.getText().toString();
				// Empty input is reported and no request is sent.
				if (phoneNum.length() <= 0) {
					Util.messageDialogAsyn(LoginActivity.this, "手机号不能为空");
				} else {
					AccSverApi sverApi = new AccSverApi();
					if (!sverApi.requestSmsVerifyCode(phoneNum)) {
						// If no reply was parsed, this shows the placeholder message set by
						// postToSverApi.
						Util.messageDialogAsyn(LoginActivity.this, sverApi.apiMessage());
					}
				}
				
			}
		}).start();
	}

	private void onRegister() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				EditText pnTV = (EditText) findViewById(R.id.pullFromStart);
				EditText smsCodeTV = (EditText) findViewById(R.id.both);
				
				String phoneNum = pnTV.getText().toString();
				String verifyCode = smsCodeTV.getText().toString();
				
				// The phone is checked before the code, so when both are empty only the phone
				// message appears.
				if (phoneNum.length() <= 0) {
					Util.messageDialogAsyn(LoginActivity.this, "手机号不能为空");
				} else if (verifyCode.length() <= 0) {
					Util.messageDialogAsyn(LoginActivity.this, "验证码不能为空");
				} else {  // phone and verify are both not empty
					
					// A fresh instance for each attempt: status and message belong to it, but the
					// account fields it fills are static and outlive it.
					AccSverApi sverApi = new AccSverApi();
					boolean loginOk = sverApi.phoneRegister(phoneNum, verifyCode);  // request sver register
					
					if (!loginOk) {  // register fail, or no network
						// The status is appended in parentheses, e.g. "(-1)" when no valid reply
						// arrived.
						Util.messageDialogAsyn(LoginActivity.this, sverApi.apiMessage() + "(" + sverApi.apiStatus() + ")");
					} else {  // register success
						// insert into account database
						ContentValues values = new ContentValues();
						// Copies the static account fields just set by phoneRegister, marking the
						// row with LOGIN_YES.
						values.put(ProviderUtils.TEAAccount.COLUMN_ISLOGIN, ProviderUtils.TEAAccount.LOGIN_YES);
						values.put(ProviderUtils.TEAAccount.COLUMN_USERID, AccSverApi.msAccUserId);
						values.put(ProviderUtils.TEAAccount.COLUMN_TOKENID, AccSverApi.mTokenid);
						values.put(ProviderUtils.TEAAccount.COLUMN_USERNAME, AccSverApi.msAccUserName);
						values.put(ProviderUtils.TEAAccount.COLUMN_EMAIL, AccSverApi.msAccEMail);
						values.put(ProviderUtils.TEAAccount.COLUMN_TEAMONEY, AccSverApi.msAccBalance);
						getContentResolver().insert(ProviderUtils.TEAAccount.URL_TEAACCOUNT, values);
						
						// redirect to purchase activity
						Intent i = new Intent(LoginActivity.this, PurchaseOrderActivity.class);
						// Forwards the same order that opened this screen, so the purchase screen
						// gets its details.
						mOrder.putToIntent(i);
						startActivity(i);
						// Finishing removes the login screen from the back stack.
						LoginActivity.this.finish();
					}
					
				}
				
			}
		}).start();
	}

	/**
	 * Same flow as onRegister, but calls phoneLogin instead of phoneRegister.
	 */
	private void onLogin() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				EditText pnTV = (EditText) findViewById(R.id.pullFromStart);
				EditText smsCodeTV = (EditText) findViewById(R.id.both);
				
				String phoneNum = pnTV.getText().toString();
				String verifyCode = smsCodeTV.getText().toString();
				
				if (phoneNum.length() <= 0) {
					Util.messageDialogAsyn(LoginActivity.this, "手机号不能为空");
				} else if (verifyCode.length() <= 0) {
					Util.messageDialogAsyn(LoginActivity.this, "验证码不能为空");
				} else {  // phone and verify are both not empty
					
					AccSverApi sverApi = new AccSverApi();
					boolean loginOk = sverApi.phoneLogin(phoneNum, verifyCode);  // request sver login
					Log.e("ceshi", "onLogin=" + "loginOk="+loginOk);
					if (!loginOk) {  // login fail, or no network
						Util.messageDialogAsyn(LoginActivity.this, sverApi.apiMessage() + "(" + sverApi.apiStatus() + ")");
					} else {  // login success
						// insert into account database
						ContentValues values = new ContentValues();
						values.put(ProviderUtils.TEAAccount.COLUMN_ISLOGIN, ProviderUtils.TEAAccount.LOGIN_YES);
						values.put(ProviderUtils.TEAAccount.COLUMN_USERID, AccSverApi.msAccUserId);
						values.put(ProviderUtils.TEAAccount.COLUMN_TOKENID, AccSverApi.mTokenid);
						values.put(ProviderUtils.TEAAccount.COLUMN_USERNAME, AccSverApi.msAccUserName);
						values.put(ProviderUtils.TEAAccount.COLUMN_EMAIL, AccSverApi.msAccEMail);
						values.put(ProviderUtils.TEAAccount.COLUMN_TEAMONEY, AccSverApi.msAccBalance);
						getContentResolver().insert(ProviderUtils.TEAAccount.URL_TEAACCOUNT, values);
						
						// redirect to purchase activity
						Intent i = new Intent(LoginActivity.this, PurchaseOrderActivity.class);
						mOrder.putToIntent(i);
						startActivity(i);
						LoginActivity.this.finish();
					}
					
				}
				
			}
		}).start();
	}

}
