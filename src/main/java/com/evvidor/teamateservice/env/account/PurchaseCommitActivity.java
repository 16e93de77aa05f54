/*
 * Shows up to two payment QR codes for a server-side order and polls that order's status on a
 * worker thread until it is paid, then reports the result as a JSON payresult message through
 * TEABoxEnv.msInstance.sendToPayRepacker. onCreate reads the order, the purchase type and, for
 * strategy charges, the strategy from the launching intent. It fills the QR views and starts
 * mRefreshRunnable only when at least one QR was shown. Polling has two phases driven by two
 * flags: once per second while the screen is up, then, after onDestroy clears mbRefreshShowing,
 * for up to ten more minutes in the background.
 */
package com.evvidor.teamateservice.env.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvidor.teamateservice.env.TEABoxEnv;
import com.norveren.tv.room.R;

import java.util.LinkedList;
import java.util.Iterator;

public class PurchaseCommitActivity extends Activity 
{
	/**
	 * Intent extra key for the purchase type. A missing value reads as 0, which matches neither
	 * type, so queryOrderStatus returns null and the final message carries code 0.
	 */
	public final static String PURCHASE_FILED			= "acc_purchase_type";
	public final static int PURCHASE_TYPE_DIRECT_PAY 	= 2;
	public final static int PURCHASE_TYPE_STRATEGY_CHARGE_PAY	= 1;
	
	private int mPurchaseType = 0;
	private UserOrder mOrder;
	private String 	  mSverOrderId 	= "";
	private UserPayStrategy mStrategy 	= null;
	/**
	 * mbRefreshShowing keeps the visible polling phase running until onDestroy. mbRefreshHidden
	 * gates the background phase and is cleared when the order completes in the first phase, so
	 * the second phase is skipped.
	 */
	private boolean mbRefreshShowing	= false;
	private boolean mbRefreshHidden		= false;
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		
		
		/* 窗口尺寸 */
		Window window = getWindow();
		window.setLayout(1000, 600);	

		/* 从意图中获取订单，支付二维码， 初始化界面		 */
		Intent intent 			= getIntent();
		mOrder					= new UserOrder();
		mOrder.getFromIntent(intent);
		mPurchaseType			= intent.getIntExtra(PURCHASE_FILED, ((int) (0)));
		if(mPurchaseType == PURCHASE_TYPE_STRATEGY_CHARGE_PAY)
		{
			mStrategy			= new UserPayStrategy("0", "0", "", "");
			mStrategy.getFromIntent(intent);
		}
		@SuppressWarnings("unchecked")
		LinkedList<String> payQR_data 	= (LinkedList<String> )intent.getSerializableExtra("acc_order_pay_qr_data");
		
		
		// Two fixed slots, so any name/image pairs after the second are ignored.
		ImageView[] payQRImg 	= new ImageView[2];
		TextView[]  payQRTexts 	= new TextView[2];	
		payQRImg[0]				= (ImageView)findViewById(com.norveren.sdk.R.id.pullUpFromBottom);
		payQRImg[1]				= (ImageView)findViewById(com.norveren.sdk.R.id.flip);
		payQRTexts[0]			= (TextView )findViewById(com.norveren.sdk.R.id.rotate);
		payQRTexts[1]			= (TextView )findViewById(R.id.gridview);
		
		
		boolean bHavePayQR	 = false;
		
		/* 第一项为服务端订单号，其后为名称与Base64图片成对出现 */
		Iterator<String> iterator = payQR_data.iterator();
		mSverOrderId 			= iterator.next();
		for(int i = 0; i < payQRImg.length && iterator.hasNext(); ++i)
		{
			String bankName				= iterator.next();
			if(!iterator.hasNext())
				break;
			
			String base64EncodedImage 	= iterator.next();			
			byte[] decodedString 		= Base64.decode(base64EncodedImage, Base64.DEFAULT);
			Bitmap decodedByte 			= BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);			
			payQRImg[i].setImageBitmap(decodedByte);
			payQRTexts[i].setText(bankName);
			bHavePayQR				= true;
		}
		
		if(bHavePayQR)
		{
			mbRefreshShowing		= true;
			mbRefreshHidden			= true;
			new Thread(mRefreshRunnable).start();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mbRefreshShowing			= false;
	}

	
	private Runnable mRefreshRunnable = new Runnable()
	{
		
		@Override
		public void run() 
		{
			AccSverApi api	= new AccSverApi();
			String orderStatus	= "";
			
			/* 显示时每秒刷新一次 */
			while(mbRefreshShowing)
			{
				// Completion is the status string "0". Clearing mbRefreshHidden before finishing
				// sends the result at once instead of after a background phase.
				orderStatus	= queryOrderStatus(api, 1);
				if(orderCompleted(orderStatus))
				{
					mbRefreshHidden	= false;
					finish();
					break;
				}
				Sleep(1000);
			}
			
			/* 隐藏后每秒刷新一次，最多10分钟 */
			int countDown = 10 * 60;			
			// 600 iterations of about one second each.
			for(int i = 0; i < countDown && mbRefreshHidden; ++i)
			{
				orderStatus			= queryOrderStatus(api, 2);
				if(orderCompleted(orderStatus))
					break;
				Sleep(1000);
			}
			
			
				
			// orderStatus holds the last query result. On success the msg parts are joined with
			// '|' and code is 1; any other outcome sends code 0 with the API's message.
			final String notifyMsg;
			if(orderStatus == null)
			{
				notifyMsg			= "{\"method\":\"payresult\",\"code\":\"0\",\"msg\":\"" + 
									api.apiMessage() + "\"}";
			}
			else if(orderStatus.equals("0"))
			{
				String msg		= "";
				if(mPurchaseType == PURCHASE_TYPE_DIRECT_PAY)
				{
					msg				+= "已成功购买：" + mOrder.mProductName;
					msg 			+= "|本次消费：" + mOrder.mAmount + " 元";
				}
				else if(mPurchaseType == PURCHASE_TYPE_STRATEGY_CHARGE_PAY)
				{
					msg				+= "已成功购买：" + mOrder.mProductName;
					msg 			+= "|充值虚拟币：" + mStrategy.mAmount + " T币";
					msg 			+= "|赠送虚拟币：" + mStrategy.mPresentAmount + " T币";
					msg 			+= "|本次消费：" + mOrder.mAmount + " T币";
					
					// If the balance query throws, the balance part is left out but success is
					// still reported.
					try 
					{
						String mBalance	= api.queryUserTeaMoney();
						msg 	+= "|钱包余额：" + mBalance + " T币";
					} 
					catch (AccSverApi.AccSverException e) {}
				}
				notifyMsg			= "{\"method\":\"payresult\",\"code\":\"1\",\"msg\":\"" + msg + "\"}";							
			}
			else
			{
				notifyMsg			= "{\"method\":\"payresult\",\"code\":\"0\",\"msg\":\"" + 
										api.apiMessage() + "\"}";
			}
			
			TEABoxEnv.msInstance.sendToPayRepacker(notifyMsg);
		}
	};	
	
	/**
	 * which only labels the log line: 1 for the visible phase, 2 for the background phase.
	 */
	private String queryOrderStatus(AccSverApi api, int which )
	{
		Log.e("TService", "refresh order status: " + mSverOrderId + ": " + which);
		if(mPurchaseType == PURCHASE_TYPE_STRATEGY_CHARGE_PAY)
			return api.queryStrategyOrderStatus(mOrder, mSverOrderId);
		else if(mPurchaseType == PURCHASE_TYPE_DIRECT_PAY)
			return api.queryOrderStatus(mOrder, mSverOrderId);
		return null;
	}
	
	private boolean orderCompleted(String orderStatus )
	{
		return orderStatus != null && orderStatus.equals("0");
	}
	
	/**
	 * Interruptions are swallowed, so a wait may end early and the polling loops simply continue.
	 */
	private void Sleep(int millisec)
	{
		try 
		{
			Thread.sleep(millisec);
		} 
		catch (InterruptedException e) 
		{
		}		
	}
}
