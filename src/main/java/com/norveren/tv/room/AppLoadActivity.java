package com.norveren.tv.room;

import android.app.Activity;

/**
 * The TV room's loading screen. The catalogue screens fall back to it, with NO_HISTORY, when the
 * screen size is not known yet.
 */
public class AppLoadActivity extends Activity {
}
