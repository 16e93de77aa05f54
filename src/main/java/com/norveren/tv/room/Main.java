package com.norveren.tv.room;

import com.norveren.sdk.model.TEAAccount;

/** The TV room's session: the account signed in, set by XboxLoginNextPopWindow. */
public class Main {
	public static TEAAccount userAccount;
}
