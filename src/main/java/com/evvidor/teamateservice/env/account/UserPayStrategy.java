/*
 * Holder for a charging strategy (coin amount, bonus amount, id and display name) that round-trips
 * between activities as string intent extras.
 */
package com.evvidor.teamateservice.env.account;

import android.content.Intent;

public class UserPayStrategy 
{
	public String mAmount				= "0";
	public String mPresentAmount		= "0";
	public String mStrategyId			= "";
	public String mStrategyName			= "";
	
	public UserPayStrategy(String amount, String presentAmount,
			String strategyId, String strategyName) 
	{
		super();
		mAmount				= amount;
		mPresentAmount		= presentAmount;
		mStrategyId			= strategyId;
		mStrategyName		= strategyName;
	}
	
	/**
	 * These keys must match the ones read in getFromIntent.
	 */
	public void putToIntent(Intent intent)
	{
		intent.putExtra("strategy_amount",			mAmount);
		intent.putExtra("strategy_present_amount",	mPresentAmount);
		intent.putExtra("strategy_id",				mStrategyId);
		intent.putExtra("strategy_name",			mStrategyName);
	}
	
	public void getFromIntent(Intent intent)
	{
		// Every field is replaced, and any extra the sender did not put becomes null.
		mAmount			= intent.getStringExtra("strategy_amount");
		mPresentAmount	= intent.getStringExtra("strategy_present_amount");
		mStrategyId		= intent.getStringExtra("strategy_id");
		mStrategyName	= intent.getStringExtra("strategy_name");
	}
}
