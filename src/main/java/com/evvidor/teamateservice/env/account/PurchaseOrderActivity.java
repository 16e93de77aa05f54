/*
 * Order screen that shows the product, amount and wallet balance, with a wallet-pay button plus
 * one button per charging strategy. onCreate fills the static views and starts mQueryRunnable,
 * which fetches the balance and the strategy list off the UI thread. It hands them back through
 * runOnUiThread to mUpdateBalanceRunnable and mUpdatePayStrategyRunnable; mBalance and mStrategies
 * are the state shared across those threads. One click listener routes the wallet button to
 * onWalletPay, which pays, reports through sendToPayRepacker and finishes whatever the outcome.
 * Strategy buttons go to onChargeStrategy, which fetches QR data and finishes only after opening
 * PurchaseCommitActivity.
 */
package com.evvidor.teamateservice.env.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvidor.teamateservice.env.TEABoxEnv;
import com.evvidor.teamateservice.show.DebugInfoShow;
import com.evvidor.teamateservice.util.Util;
import com.norveren.tv.room.R;

import java.util.Iterator;
import java.util.LinkedList;

public class PurchaseOrderActivity extends Activity
{
	private UserOrder 				mOrder;
	/**
	 * Shown as "0" until the background balance query returns; onWalletPay also refreshes it after
	 * a successful payment.
	 */
	private String 		  			mBalance			= "0";
	private LinkedList<UserPayStrategy> mStrategies;
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.evvidor.teamateservice.R.layout.activity_acc_login);
		
		
		/* 窗口尺寸 */
		Window window = getWindow();
		window.setLayout(1000, 600);	

		/* 从意图中获取订单，		 */
		Intent intent 			= getIntent();
		mOrder					= new UserOrder();
		mOrder.getFromIntent(intent);
		
		/* 显示商品内容 */
		TextView tvBalance		= (TextView)findViewById(R.id.title_layout);
		TextView tvProduct		= (TextView)findViewById(R.id.gridlayout);
		TextView tvAmount		= (TextView)findViewById(R.id.store);
		tvBalance.setText(mBalance);
		tvProduct.setText(mOrder.mProductName);
		tvAmount.setText(mOrder.mAmount);
		
		Button btnWalletPay	= (Button  )findViewById(com.evvidor.teamateservice.R.id.etAccPhoneNum);
		btnWalletPay.setOnClickListener(mBtnClickListener);
		
		
		/* 查询余额和充值策略 */
		new Thread(mQueryRunnable).start();
		
	}

	/**
	 * Dynamic strategy buttons take ids from BTN_ID_STRATEGY_BASE upward in list order. The click
	 * handler uses the id directly as the index into mStrategies, so the first three strategies
	 * map to ids 0, 1 and 2.
	 */
	final private int BTN_ID_STRATEGY_BASE	= 0;
	final private int BTN_ID_STRATEGY_1		= BTN_ID_STRATEGY_BASE + 0;
	final private int BTN_ID_STRATEGY_2		= BTN_ID_STRATEGY_BASE + 1;
	final private int BTN_ID_STRATEGY_3		= BTN_ID_STRATEGY_BASE + 2;
	private Runnable mQueryRunnable = new Runnable()
	{

		@Override
		public void run() 
		{
			AccSverApi api	= new AccSverApi();
			
			// A failed balance query leaves mBalance at its previous value and skips the UI
			// update; the strategy query still runs.
			try 
			{
				mBalance 	= api.queryUserTeaMoney();
				runOnUiThread(mUpdateBalanceRunnable);
			} 
			catch (AccSverApi.AccSverException e) 
			{
			}		
			// The list is replaced before queryPayStrategy fills it, and the buttons are built
			// only when that call reports success.
			mStrategies		= new LinkedList<UserPayStrategy>();
			if(api.queryPayStrategy(mStrategies))
			{
				runOnUiThread(mUpdatePayStrategyRunnable);
			}
		}	
	};
	
	private Runnable mUpdateBalanceRunnable = new Runnable()
	{
		@Override
		public void run() 
		{
			TextView tv		= (TextView)findViewById(R.id.title_layout);
			tv.setText(mBalance);			
		}		
	};
	
	private Runnable mUpdatePayStrategyRunnable = new Runnable()
	{
		
		@Override
		public void run() 
		{
			LinearLayout linearLayout 	= (LinearLayout  )findViewById(com.evvidor.teamateservice.R.id.textView1);
			Button    btnWalletPay		= (Button  )findViewById(com.evvidor.teamateservice.R.id.etAccPhoneNum);
			// The wallet button's layout parameters, text color and text size serve as the
			// template, so the new buttons match it.
			LinearLayout.LayoutParams layoutParamsTemplate
										= (LinearLayout.LayoutParams) btnWalletPay.getLayoutParams();
			int id						= BTN_ID_STRATEGY_BASE;
			// i counts the buttons still to add after the current one, and the last button gets no
			// right margin. With three strategies i becomes 2, 1, 0, so only the first two get
			// both margins.
			int i						= mStrategies.size();
			Iterator<UserPayStrategy> iterator = mStrategies.iterator();
			while(iterator.hasNext())
			{
				--i;
				UserPayStrategy stra	= iterator.next();
				Button btn				= new Button(PurchaseOrderActivity.this);
				btn.setText(stra.mStrategyName);
				btn.setTextColor(btnWalletPay.getTextColors());
				btn.setTextSize(btnWalletPay.getTextSize());
				btn.setBackgroundResource(R.drawable.bg_set_about);
				LinearLayout.LayoutParams layoutParams
										= new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) layoutParamsTemplate);
				layoutParams.leftMargin	= layoutParamsTemplate.rightMargin;
				if(i > 0)
					layoutParams.rightMargin	= layoutParamsTemplate.rightMargin;
				btn.setLayoutParams(layoutParams);
				linearLayout.addView(btn);
				
				btn.setId(id++);
				btn.setOnClickListener(mBtnClickListener);
			}			
		}
	};
	
	private View.OnClickListener mBtnClickListener = new View.OnClickListener() 
	{		
		@Override
		public void onClick(View v) 
		{
			int id			= v.getId();
			switch(id)
			{
			case com.evvidor.teamateservice.R.id.etAccPhoneNum:
				onWalletPay();				
				break;
			case BTN_ID_STRATEGY_1:
			case BTN_ID_STRATEGY_2:
			case BTN_ID_STRATEGY_3:
				// id is both the button id and the list position assigned in
				// mUpdatePayStrategyRunnable.
				onChargeStrategy(mStrategies.get(id));
				break;
			default:
				break;
			}			
		}
	};
	
	private void onWalletPay()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run() {
				AccSverApi api	= new AccSverApi();
				
				// Pays the order from the wallet. The result message is sent whether or not this
				// succeeds, and the activity then finishes.
				boolean success	= api.clientPay(mOrder, "0");
				
				DebugInfoShow.msInstance.addScrollDebugInfo("支付: " + success);
				
				String notifyMsg;
				if(success)				
				{
					String msg		= "";
					msg				+= "已成功购买：" + mOrder.mProductName;
					msg 			+= "|本次消费：" + mOrder.mAmount + " T币";
					
					try 
					{
						// Refreshing the balance only adds to the message; if it fails, that part
						// is omitted and the outcome is unchanged.
						mBalance	= api.queryUserTeaMoney();
						msg 	+= "|钱包余额：" + mBalance + " T币";
					} catch (AccSverApi.AccSverException e) {}
							
					notifyMsg		= "{\"method\":\"payresult\",\"code\":\"1\",\"msg\":\"" + msg + "\"}";							
				}
				else
				{
					notifyMsg		= "{\"method\":\"payresult\",\"code\":\"0\",\"msg\":\"" + 
										api.apiMessage() + "\"}";
				}
				TEABoxEnv.msInstance.sendToPayRepacker(notifyMsg);
				
				finish();
			}
		}).start();
	}
	
	private void onDirectPay()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				AccSverApi api	= new AccSverApi();			
				LinkedList<String> payQR_data	= api.userPayOrder(mOrder, "1");
				
				// Valid QR data has an odd size: one order id plus name/image pairs. Size 5
				// carries two QR codes. Size 1 (id only) or an even size (a name without its
				// image) is rejected with a dialog, and the activity stays open.
				if(payQR_data == null)
				{
					Util.messageDialogAsyn(PurchaseOrderActivity.this, api.apiMessage());
				}
				else if(payQR_data.size() <= 1)
				{
					Util.messageDialogAsyn(PurchaseOrderActivity.this, "信息提示");
				}
				else if(payQR_data.size() % 2 != 1)
				{
					Util.messageDialogAsyn(PurchaseOrderActivity.this, "信息提示");
				}
				else
				{
					Intent intent			= new  Intent(PurchaseOrderActivity.this, PurchaseCommitActivity.class);
					mOrder.putToIntent(intent);
					intent.putExtra("acc_order_pay_qr_data", payQR_data);
					// This type makes PurchaseCommitActivity poll with queryOrderStatus and word
					// the result for a direct purchase.
					intent.putExtra(PurchaseCommitActivity.PURCHASE_FILED, PurchaseCommitActivity.PURCHASE_TYPE_DIRECT_PAY);
					startActivity(intent);
					finish();
				}
			}
		}).start();
	}		

	private void onChargeStrategy(UserPayStrategy strategy)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				AccSverApi api	= new AccSverApi();				

				// The strategy id selects which charging plan the QR codes pay for; the same
				// response checks as in onDirectPay follow.
				LinkedList<String> payQR_data	= api.queryStrategyPayQR(mOrder, "0", strategy.mStrategyId);
				
				if(payQR_data == null)
				{
					Util.messageDialogAsyn(PurchaseOrderActivity.this, api.apiMessage());
				}
				else if(payQR_data.size() <= 1)
				{
					Util.messageDialogAsyn(PurchaseOrderActivity.this, "信息提示");
				}
				else if(payQR_data.size() % 2 != 1)
				{
					Util.messageDialogAsyn(PurchaseOrderActivity.this, "信息提示");
				}
				else
				{
					Intent intent			= new  Intent(PurchaseOrderActivity.this, PurchaseCommitActivity.class);
					mOrder.putToIntent(intent);
					intent.putExtra("acc_order_pay_qr_data", payQR_data);
					intent.putExtra(PurchaseCommitActivity.PURCHASE_FILED, PurchaseCommitActivity.PURCHASE_TYPE_STRATEGY_CHARGE_PAY);
					// The strategy travels with the order, so PurchaseCommitActivity can query the
					// strategy order status and list the charged and bonus amounts.
					strategy.putToIntent(intent);
					
					startActivity(intent);
					finish();
				}
			}
		}).start();
	}				
}
