/*
 * Stand-in for the Youku player SDK's player listener (com.youku.player.PlayerMonitor): the
 * callbacks YoukuVideoPlayer makes as it plays. The stand-in player calls onPlayItemChanged,
 * onPrepared, onPlay, onPause, onSeekComplete and onComplete; it loads, buffers, decodes and shows
 * adverts for nothing, so the others are never called.
 */
package com.youku.player;

import com.youku.player.entity.PlayItemBuilder;

import java.util.HashMap;

public interface PlayerMonitor {
	void onVideoClick();

	void onStop();

	void onStartLoading();

	void onSkipTail();

	void onSkipHeader();

	void onShowPauseAdvert();

	void onSeekComplete();

	void onProgressUpdated(int currentTime, int loadPercent);

	void onPrepared();

	void onPreparing();

	void onPreviousNextStateChange(boolean next, boolean previous);

	void onPlayOver(PlayItemBuilder item);

	void onPlayItemChanged(PlayItemBuilder playItem, int onplayListIndex);

	void onPlay();

	void onPause();

	void onLoadSuccess();

	void onLoadFail(LoadFailure failure, HashMap<String, Object> response);

	void onError(PlayerError error);

	void onDismissPauseAdvert();

	void onDefinitionChanged();

	void onDecodeChanged(boolean hardDecode, int from, int to);

	void onComplete();

	void onBufferingSize(int avgBufferSize);

	void onBuffering(int bufferSpeed, boolean isLoading, int progressPercent);
}
