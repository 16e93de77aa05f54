package com.norveren.sdk.model;

/** A TV-room user account, named by its user id (the phone it signed in with). */
public class TEAAccount {
	private String userid;

	public TEAAccount(String userid) {
		this.userid = userid;
	}

	public String getUserid() {
		return userid;
	}
}
