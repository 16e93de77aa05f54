/*
 * Entry screen of a purchase that shows the product name and amount and offers two buttons. One
 * closes the screen and sends a plain JSON pay message through
 * TEABoxEnv.msInstance.sendToPayRepacker. The other checks the account login stored in a content
 * provider. It then opens PurchaseOrderActivity when logged in or LoginActivity otherwise,
 * forwarding the order in both cases.
 */
package com.evvidor.teamateservice.env.account;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvidor.teamateservice.env.ProviderUtils;
import com.evvidor.teamateservice.env.TEABoxEnv;
import com.norveren.sdk.R;

public class PurchaseRootActivity  extends Activity {
	private UserOrder mOrder;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		setContentView(com.evvidor.teamateservice.R.layout.activity_acc_purchase_commit);
		
		/* 窗口尺寸 */
		Window window = getWindow();
		window.setLayout(1000, 600);	

		
		Log.e("PurchaseRootActivity","onCreate");
		
		/* 从意图中获取订单，		 */
		Intent intent 			= getIntent();
		mOrder					= new UserOrder();
		mOrder.getFromIntent(intent);
		
		
		TextView tvProduct		= (TextView)findViewById(com.norveren.tv.room.R.id.gridlayout);
		TextView tvAmount		= (TextView)findViewById(com.norveren.tv.room.R.id.store);
		TextView tvAmountUnit	= (TextView)findViewById(com.norveren.tv.room.R.id.phone);
		tvProduct.setText(mOrder.mProductName);
		tvAmount.setText(mOrder.mAmount);
		tvAmountUnit.setText("元");
		
		Button btnPurchase	= (Button)findViewById(com.evvidor.teamateservice.R.id.btnVerifyCode);
		Button btnLogin		= (Button)findViewById(R.id.manualOnly);
		
		btnPurchase.setOnClickListener(mBtnOnClickListener);
		btnLogin.setOnClickListener(mBtnOnClickListener);
		
	}
	
	private View.OnClickListener mBtnOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) {
			int id	= arg0.getId();
			switch(id)
			{
			case com.evvidor.teamateservice.R.id.btnVerifyCode:
				onPurchase();
				break;
			case R.id.manualOnly:
				onLogin();
				break;
			default:
				break;
			}			
		}		
	};
	
	/**
	 * The static login flag is reset first so an earlier result cannot carry over. The first row
	 * with islogin equal to 1 copies its user id and token into AccSverApi's statics and ends the
	 * scan. A null or empty cursor, or no such row, leaves the flag false.
	 */
	private boolean isLoginAlready()
	{
		AccSverApi.msAccLoginOk = false;
		Uri myUri = ProviderUtils.TEAAccount.URL_TEAACCOUNT;
		String[] cols={"islogin", "userid", "tokenid"};

		Cursor cur=this.getContentResolver().query(myUri, cols,
				null, null, null);

		if(cur!=null && cur.moveToFirst())
		{
			do
			{
				int isLogin= cur.getInt(cur.getColumnIndex("islogin"));
				Log.i("PurchaseRootActivity","isLogin="+isLogin);
				String userId= cur.getString(cur.getColumnIndex("userid"));
				String tokenid= cur.getString(cur.getColumnIndex("tokenid"));
				
				if(isLogin==1)
				{
					AccSverApi.msAccLoginOk = true;
					AccSverApi.msAccUserId = userId;
					AccSverApi.mTokenid = tokenid;
					break;
				}
			}while(cur.moveToNext());
		}
		if(cur!=null)
			cur.close();

		return AccSverApi.msAccLoginOk;
	}
	
	private void onPurchase() {
		
		// The screen closes right away, and the message is sent on a separate thread so the UI
		// thread is not blocked.
		this.finish();
		new Thread(new Runnable(){
			@Override
			public void run() {
				String payMessage = "{\"method\":\"pay\"}";
				TEABoxEnv.msInstance.sendToPayRepacker(payMessage);
			}}).start();
		
	}
	
	private void onLogin()
	{

		boolean isLoginAlready= isLoginAlready();
		Log.i("PurchaseRootActivity", "onLogin:loginOk=" + isLoginAlready);
		
		
		
		// The login check has already filled the AccSverApi credentials before either screen
		// starts.
		Class targetClass	= isLoginAlready ? 
				PurchaseOrderActivity.class : LoginActivity.class;
		Intent intent		= new Intent(PurchaseRootActivity.this, targetClass);
		mOrder.putToIntent(intent);
		startActivity(intent);
		
		finish();
	}
}
