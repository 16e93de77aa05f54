package com.norveren.sdk;

/** The TV room's SDK state: the local database, opened by the application at its start. */
public class TeaSDK {
	public static LocalDB localDB;
}
