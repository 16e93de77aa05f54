/*
 * Stand-in for the Youku player SDK's player (com.youku.player.YoukuVideoPlayer), which no
 * registry serves. A plain player with only the members the TV room calls: it plays its list of
 * vids one item at a time on the main looper's clock, each item ITEM_DURATION ms long, keeping the
 * position, and tells the PlayerMonitor: onPlayItemChanged and onPrepared as an item starts,
 * onPlay, onPause, onSeekComplete, and onComplete at the item's end, where it stops (playIndex
 * starts another item). It fetches and shows no picture.
 */
package com.youku.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.widget.YoukuScreenView;

import java.util.List;

public class YoukuVideoPlayer {
	/** How long each item plays, in ms. */
	public static final int ITEM_DURATION = 10000;

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private List<PlayItemBuilder> mVideoList;
	private int mIndex;
	private PlayerMonitor mMonitor;
	private boolean mPrepared;
	private int mPosition;
	/** The uptime at which playing went on from mPosition; -1 while not playing. */
	private long mPlayingSince = -1;

	private Runnable mComplete = new Runnable() {
		@Override
		public void run() {
			mPosition = ITEM_DURATION;
			mPlayingSince = -1;
			mMonitor.onComplete();
		}
	};

	public YoukuVideoPlayer(Context context) {
	}

	public void setScreenView(YoukuScreenView screenView) {
	}

	public void setDataSource(List<PlayItemBuilder> videoList, int index) {
		mVideoList = videoList;
		mIndex = index;
		mPrepared = false;
	}

	public void setPlayerMonitor(PlayerMonitor monitor) {
		mMonitor = monitor;
	}

	public List<PlayItemBuilder> getVideoList() {
		return mVideoList;
	}

	/** Starts the current item, preparing it first, or goes on after a pause. */
	public void play() {
		if (!mPrepared) {
			mPrepared = true;
			mPosition = 0;
			mMonitor.onPlayItemChanged(mVideoList.get(mIndex), mIndex);
			mMonitor.onPrepared();
		}
		if (mPlayingSince < 0 && mPosition < ITEM_DURATION) {
			goOn();
			mMonitor.onPlay();
		}
	}

	public void playIndex(int index) {
		release();
		mIndex = index;
		mPrepared = false;
		play();
	}

	public void pause() {
		if (mPlayingSince >= 0) {
			release();
			mMonitor.onPause();
		}
	}

	/** Stops playing where it is. */
	public void release() {
		mPosition = getCurrentPosition();
		mPlayingSince = -1;
		mHandler.removeCallbacks(mComplete);
	}

	public void seekTo(int position) {
		mPosition = Math.max(0, Math.min(position, ITEM_DURATION));
		if (mPlayingSince >= 0) {
			goOn();
		}
		mMonitor.onSeekComplete();
	}

	private void goOn() {
		mPlayingSince = SystemClock.uptimeMillis();
		mHandler.removeCallbacks(mComplete);
		mHandler.postDelayed(mComplete, ITEM_DURATION - mPosition);
	}

	public int getCurrentPosition() {
		if (mPlayingSince < 0) {
			return mPosition;
		}
		return (int) Math.min(ITEM_DURATION, mPosition + SystemClock.uptimeMillis() - mPlayingSince);
	}

	public int getDuration() {
		return ITEM_DURATION;
	}

	/** The stand-in plays one definition. */
	public int getCurrentDefinition() {
		return 0;
	}

	/** The SDK's usage session; the stand-in keeps no statistics. */
	public void startSession(Context context) {
	}

	public void endSession(Context context) {
	}
}
