package com.evvidor.teamateservice.show;

import android.util.Log;

import com.evvidor.teamateservice.Global;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 调试信息: three scrolling lists and a table of key/value lines, drawn by MainOverlayView
 * while showDebug is on. Called from many threads, so every access is synchronized.
 */
public class DebugInfoShow {
	public static DebugInfoShow msInstance = new DebugInfoShow();

	private static final int MAX_SCROLL_LINES = 10;

	public boolean showDebug = false;

	private final LinkedList<String> mScroll1 = new LinkedList<String>();
	private final LinkedList<String> mScroll2 = new LinkedList<String>();
	private final LinkedList<String> mScroll3 = new LinkedList<String>();
	private final TreeMap<String, String> mKeyValues = new TreeMap<String, String>();

	public void addScrollDebugInfo(String info){
		addScroll(mScroll1, info);
	}

	public void addScrollDebugInfo2(String info){
		addScroll(mScroll2, info);
	}

	public void addScrollDebugInfo3(String info){
		addScroll(mScroll3, info);
	}

	public synchronized void setKeyValueDebugInfo(String key, String value){
		mKeyValues.put(key, value);
		Log.d(Global.LOG_TAG, key + " = " + value);
	}

	public synchronized void switchDebugInfo(){
		showDebug = !showDebug;
	}

	private synchronized void addScroll(LinkedList<String> list, String info){
		list.addLast(info);
		if ( list.size() > MAX_SCROLL_LINES )
			list.removeFirst();
		Log.d(Global.LOG_TAG, info);
	}

	/** The lines to draw: scroll lists 1, 2 and 3, then the key/value lines. */
	public synchronized List<String> getLines(){
		List<String> lines = new ArrayList<String>(mScroll1);
		lines.addAll(mScroll2);
		lines.addAll(mScroll3);
		for (Map.Entry<String, String> e : mKeyValues.entrySet())
			lines.add(e.getKey() + ": " + e.getValue());
		return lines;
	}
}
