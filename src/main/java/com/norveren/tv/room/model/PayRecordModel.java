package com.norveren.tv.room.model;

/** One pay record of an account: what was bought, for how much, when. */
public class PayRecordModel {
	private String goodsname;
	private String money;
	private String paytime;

	public PayRecordModel(String goodsname, String money, String paytime) {
		this.goodsname = goodsname;
		this.money = money;
		this.paytime = paytime;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public String getMoney() {
		return money;
	}

	public String getPaytime() {
		return paytime;
	}
}
