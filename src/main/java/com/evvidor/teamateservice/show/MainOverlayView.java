package com.evvidor.teamateservice.show;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The full-screen overlay of the service: it draws DebugInfoShow's lines while showDebug is on.
 * MainTimer invalidates it every second.
 */
public class MainOverlayView extends View {
	public static MainOverlayView msInstance = null;

	private static final int LINE_HEIGHT = 24;

	private Paint mPaint = new Paint();

	public MainOverlayView(Context context) {
		super(context);
		mPaint.setColor(Color.YELLOW);
		mPaint.setTextSize(20);
		msInstance = this;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if ( !DebugInfoShow.msInstance.showDebug )
			return;
		int y = LINE_HEIGHT;
		for (String line : DebugInfoShow.msInstance.getLines()) {
			canvas.drawText(line, 10, y, mPaint);
			y += LINE_HEIGHT;
		}
	}
}
