/*
 * Stand-in for the Youku player SDK's screen (com.youku.player.widget.YoukuScreenView), the view a
 * layout holds for the player to show its picture in. The stand-in player draws no picture.
 */
package com.youku.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class YoukuScreenView extends View {

	public YoukuScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
