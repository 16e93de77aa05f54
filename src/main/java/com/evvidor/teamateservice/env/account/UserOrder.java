/*
 * Plain holder for a purchase order that travels between the purchase activities as string intent
 * extras.
 */
package com.evvidor.teamateservice.env.account;

import android.content.Intent;

public class UserOrder 
{
	public String	 	mGameId					= "";
	public String	 	mGameName				= "";
	public String		mProductName			= "";
	/**
	 * mPrice and mQuantity are never written to or read from the intent, so they keep these
	 * defaults on the receiving side.
	 */
	public String 		mPrice					= "0";
	public String 		mQuantity				= "1";
	public String 		mAmount					= "0";
	
	public UserOrder(){}
	public UserOrder(String gameId, String gameName, String productName, String amount)
	{		
		mGameId					= gameId;
		mGameName				= gameName;
		mProductName			= productName;
		mAmount					= amount;
	}
	
	public void putToIntent(Intent intent)
	{
		intent.putExtra("user_order_gameId", mGameId);
		intent.putExtra("user_order_gameName", mGameName);
		intent.putExtra("user_order_product_name", mProductName);
		intent.putExtra("user_order_amount", mAmount);
	}
	
	public void getFromIntent(Intent intent)
	{
		// Missing extras come back as null and overwrite the defaults.
		mGameId				= intent.getStringExtra("user_order_gameId");
		mGameName			= intent.getStringExtra("user_order_gameName");
		mProductName		= intent.getStringExtra("user_order_product_name");
		mAmount				= intent.getStringExtra("user_order_amount");
	}
}
