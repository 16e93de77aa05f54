/*
 * Loads the native library and wraps its screen capture; the Bitmap variant turns the returned int
 * array into an ARGB Bitmap.
 */
package com.evvidor.teamateservice.show;

import android.graphics.Bitmap;

public class ScreenCap
{
    static
    {
        System.loadLibrary("teamate.jni");
    }

    public native boolean captureScreen(String filename);

    /**
     *
     * @return 0x00 width
     *         0x01 height
     *         0x02.. argb pixels
     */
    private native int[] captureScreenToIntBuffer(int blurFactor);
    
    public Bitmap captureScreen(int blurFactor) 
    {
    	int[] data = captureScreenToIntBuffer(blurFactor);
    	if(data == null)
    	{
    		return null;
    	}
    	
    	// Pixels start at offset 2 and width serves as stride; width 4, height 3 needs a 14-int
    	// array.
    	return Bitmap.createBitmap(data, 2, data[0], data[0], data[1], Bitmap.Config.ARGB_8888);
    }
}
