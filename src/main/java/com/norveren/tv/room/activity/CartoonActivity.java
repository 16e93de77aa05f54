/*
 * Plays a video after an advert, using either a YoukuVideoPlayer playlist (when a "videoid" extra
 * is present) or a VideoView streaming the "videourl" extra. onCreate only requests the advert.
 * The advert callbacks post advertrunnable, which sets up one of the two players. Both paths seek
 * to a resume point read from TeaSDK.localDB, refresh the seek bar once a second through
 * progressRunnable on mHandler, and save the sampled position back on pause and stop unless
 * isFinish is set. Leaving, by back press or at the end of playback, reports watch time through
 * log() and sets a result intent.
 */
package com.norveren.tv.room.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.norveren.repack.sdk.Repacker;
import com.norveren.sdk.TeaSDK;
import com.norveren.sdk.model.Device;
import com.norveren.sdk.model.Video;
import com.norveren.sdk.util.DensityUtil;
import com.norveren.sdk.util.SDKConstants;
import com.norveren.tv.room.R;
import com.norveren.tv.room.net.InfoVideodurationlog;
import com.norveren.tv.room.net.http.BasicResponse;
import com.norveren.tv.room.net.http.CustomHttpResponseHandler;
import com.norveren.tv.room.net.http.CustomRestClient;
import com.youku.player.LoadFailure;
import com.youku.player.PlayerError;
import com.youku.player.PlayerMonitor;
import com.youku.player.YoukuVideoPlayer;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.widget.YoukuScreenView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class CartoonActivity extends BaseActivity implements
		View.OnClickListener, View.OnKeyListener, SeekBar.OnSeekBarChangeListener,
		Repacker.AdvertListener, Runnable {
	private final String TAG = "TEA";
	/**
	 * 视频播放
	 */
	private VideoView mVideo = null;
	/**
	 * 播放进度条
	 */
	private SeekBar mSeekBar;
	/**
	 * 是否暂停
	 */
	private boolean isPause = false;
	/**
	 * Overlay holding the seek bar, arrows and times; mBarRunnable hides it 3 seconds after the
	 * last start or D-pad press unless playback is paused.
	 */
	private RelativeLayout mSeekLayout;
	private LinearLayout mBarLayout;
	private ImageView mLeftImage;
	private ImageView mMiddleImage;
	private ImageView mRightImage;
	private TextView mTotalTime;
	private TextView mCurrentTime;
	private ProgressBar mProgressBar;

	private String movieUrl;
	private boolean isShow = false;
	/**
	 * Key of the VideoView path's resume record in localDB; advertrunnable sets it to null when
	 * the playlist path is taken.
	 */
	private String romid;
	/**
	 * Copy of the original romid taken in onCreate, so log() still reports it after advertrunnable
	 * clears romid.
	 */
	private String rid;
	/**
	 * Vid of the playlist item now playing; onPlayItemChanged moves it to each new item, so resume
	 * records follow the current item.
	 */
	private String videoid;
	/**
	 * Time of the last back press that showed the exit prompt; a second press within 3000 ms
	 * exits.
	 */
	private long exitTime = 0;
	
	/**
	 * Wall-clock start of the current timing span in ms, reset for each new playlist item; log()
	 * reports the time since it.
	 */
	private long start;
	/**
	 * Last playback position in ms as sampled by progressRunnable; this is what onPause and onStop
	 * store as the resume point.
	 */
	private int position;
	/**
	 * Set once all playback has ended; it stops resume points from being saved and makes
	 * onBackPressed exit without the double-press prompt.
	 */
	private boolean isFinish = false;

	/**
	 * Used with the UTC zone set in onCreate so a millisecond count prints as elapsed time, e.g.
	 * 3725000 ms gives 01:02:05; without that zone the local offset would be added.
	 */
	SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
	private Video mLocalVideo;
	private Video mCartoonVideo;
	private String videourl;
	
	private YoukuScreenView mScreenContainer;

	private YoukuVideoPlayer mYoukuVideoPlayer = null;
	private String videoarr;
	/**
	 * plength counts playlist items and pindex is the index of the current one; onComplete
	 * advances pindex and compares the two.
	 */
	private int plength;
	private int pindex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

		setContentView(R.layout.activity_cartoon);
		
		start = System.currentTimeMillis();
		
		romid = getIntent().getStringExtra("romid");
		// Kept separately because advertrunnable nulls romid on the playlist path, while log()
		// still needs this id.
		rid = romid;
		videoid = getIntent().getStringExtra("videoid");
		videourl = getIntent().getStringExtra("videourl");
		videoarr = getIntent().getStringExtra("videoarr");
		Log.d(TAG,romid+","+videoid+","+videourl); 
		
		mSeekBar = (SeekBar) DensityUtil.setView(this,
				R.id.seekbar, mSeekBar);
		mSeekLayout = (RelativeLayout) DensityUtil.setView(
				this, R.id.seekBarLayout, mSeekLayout);
		mBarLayout = (LinearLayout) DensityUtil.setView(this,
				R.id.barlayout, mBarLayout);
		mLeftImage = (ImageView) DensityUtil.setView(this,
				R.id.leftimage, mLeftImage);
		mMiddleImage = (ImageView) DensityUtil.setView(
				this, R.id.middleimage, mMiddleImage);
		mRightImage = (ImageView) DensityUtil.setView(this,
				R.id.rightimage, mRightImage);
		mTotalTime = (TextView) DensityUtil.setView(this,
				R.id.totaltime, mTotalTime);
		mCurrentTime = (TextView) DensityUtil.setView(
				this, R.id.currenttime, mCurrentTime);
		mProgressBar = (ProgressBar) DensityUtil.setView(
				this, R.id.progressbar, mProgressBar);
		
		DensityUtil.setTextSize(mTotalTime, SDKConstants.TEXT_SIZE_36);
		DensityUtil.setTextSize(mCurrentTime, SDKConstants.TEXT_SIZE_36);

		mSeekBar.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
		mSeekBar.setOnKeyListener(this);
		// Focus on the seek bar routes D-pad keys and clicks to onKey, onClick and the bar's own
		// key handling.
		mSeekBar.requestFocus();

		mProgressBar.setVisibility(View.VISIBLE);
		
		mScreenContainer = (YoukuScreenView) DensityUtil.setView(this, R.id.screen_container,mScreenContainer); 
		
		
		// No player is created here; setup waits for onAdvertPause or onAdvertFinish, which
		// schedule advertrunnable.
		Repacker.getInstance(this).requestAdvert(this, SDKConstants.ADVERT_VIDEO, "", SDKConstants.ADVERT_TIP);
		
	}

	/**
	 * Builds the playlist as videoid followed by each non-empty entry of videoarr split on ';'.
	 * For example, "a;;b;" gives [videoid, a, b] and plength 3. The videoarr extra must be
	 * non-null here because it is split without a check.
	 */
	private void iniYoukuDat() { 
		Log.d(TAG,"iniYoukuDat");  
		
		// Resume record of the first item, read before play() so onPrepared can seek to it.
		mCartoonVideo = TeaSDK.localDB.getVideoById(videoid);
		
		mYoukuVideoPlayer = new YoukuVideoPlayer(getApplicationContext());
		mYoukuVideoPlayer.setScreenView(mScreenContainer);
		ArrayList<PlayItemBuilder> vidList = new ArrayList<PlayItemBuilder>();
		
		vidList.add(new PlayItemBuilder(videoid));
		pindex=0;
		plength = 1;
		String vlist[] = videoarr.split(";");
		for (String vid : vlist) {
			if (! TextUtils.isEmpty(vid)) {
				vidList.add(new PlayItemBuilder(vid));
				plength++;
			}
		}

		mYoukuVideoPlayer.setDataSource(vidList, 0);
		
		mYoukuVideoPlayer.setPlayerMonitor(new PlayerMonitor() {

			@Override
			public void onVideoClick() {
			}

			@Override
			public void onStop() {
			}

			@Override
			public void onStartLoading() {
			}

			@Override
			public void onSkipTail() {
			}

			@Override
			public void onSkipHeader() {
			}

			@Override
			public void onShowPauseAdvert() {

			}

			@Override
			public void onSeekComplete() {
				Log.d(TAG,"onSeekComplete");
				// Restarts position polling; the D-pad handlers stop it while the user is seeking.
				mHandler.postDelayed(progressRunnable, 1000 * 1);
			}

			@Override
			public void onProgressUpdated(int currentTime, int loadPercent) {
			}

			@Override
			public void onPrepared() {
				Log.d(TAG,"onPrepared");  
				
				// Seeks to the value stored in the item's resume record, then sizes the seek bar
				// in milliseconds so player positions map directly onto progress.
				mProgressBar.setVisibility(View.INVISIBLE);
				
				if (mCartoonVideo != null) {
					mYoukuVideoPlayer.seekTo(mCartoonVideo.getDuration());
					if (!isFinish) {
						Log.d(TAG, "继续您之前的观看进度播放");
						Toast.makeText(getApplicationContext(),
								"继续您之前的观看进度播放", Toast.LENGTH_SHORT).show();
					}
				}
				
				mSeekBar.setMax(mYoukuVideoPlayer.getDuration());
				mTotalTime.setText(format.format(new Date(mYoukuVideoPlayer
						.getDuration())));

				mHandler.postDelayed(progressRunnable, 1000 * 1);
				
			}

			@Override
			public void onPreparing() {
			}

			@Override
			public void onPreviousNextStateChange(boolean next, boolean previous) {
			}

			@Override
			public void onPlayOver(PlayItemBuilder item) {
			}

			@Override
			public void onPlayItemChanged(PlayItemBuilder playItem, int onplayListIndex) {
				Log.d(TAG,"onPlayItemChanged: "+playItem.getVid()); 
				
				// pindex is still 0 when the first item starts, so the bookkeeping is skipped. For
				// later items it logs the previous item's watch time, deletes its resume record,
				// reads the new vid's record and restarts the timer for the new vid.
				if (pindex!=0){
					log();
					TeaSDK.localDB.deleteVideoById(videoid);
					videoid = playItem.getVid();
					mCartoonVideo = TeaSDK.localDB.getVideoById(videoid);
					start = System.currentTimeMillis(); 
					isFinish = false;
				}

			}

			@Override
			public void onPlay() {
			}

			@Override
			public void onPause() {
			}

			@Override
			public void onLoadSuccess() {
			}

			@Override
			public void onLoadFail(LoadFailure failure, HashMap<String, Object> response) {
			}

			@Override
			public void onError(PlayerError error) {
			}

			@Override
			public void onDismissPauseAdvert() {
			}

			@Override
			public void onDefinitionChanged() {
			}

			@Override
			public void onDecodeChanged(boolean hardDecode, int from, int to) {
			}

			@Override
			public void onComplete() {
				Log.d(TAG,"onComplete"); 
				// pindex counts completed items; with plength 3, the third completion makes pindex
				// 3 and ends the playlist, otherwise item pindex is played next.
				pindex++;
				if (pindex>=plength){
					isFinish = true;
					// Removing the record makes a later visit start this item from the beginning.
					TeaSDK.localDB.deleteVideoById(videoid);
					Intent it = new Intent();
					it.putExtra("videoid", videoid); 
					setResult(Activity.RESULT_OK, it);
					// isFinish is already true, so the call takes the immediate-exit branch
					// instead of the double-press prompt.
					onBackPressed();
					
				}else { 
					Log.d(TAG,pindex+","+plength+","+mYoukuVideoPlayer.getVideoList().size());
					// The next item starts after one second, when playNextRunnable calls playIndex
					// with the advanced pindex.
					mHandler.postDelayed(playNextRunnable, 1000);	
				}
			}

			@Override
			public void onBufferingSize(int avgBufferSize) {
			}

			@Override
			public void onBuffering(int bufferSpeed, boolean isLoading,
					int progressPercent) {
			}
		});
		
		mYoukuVideoPlayer.play();
		Log.d(TAG,mYoukuVideoPlayer.getCurrentDefinition()+""); 
	}

	/**
	 * Sets up the VideoView path when no videoid was given. If videourl is null or empty, only the
	 * surface format is set and nothing plays.
	 */
	private void initData() {
		mVideo = (VideoView) findViewById(R.id.video);
		
		mVideo.getHolder().setFormat(PixelFormat.RGBX_8888);

		movieUrl = videourl;
		if (romid != null) {
			mLocalVideo = TeaSDK.localDB.getVideoById(romid);
		}
		if (movieUrl != null && !movieUrl.equals("")) {
			Uri uri = Uri.parse(movieUrl);
			/** 加载播放文件 **/
			mVideo.setVideoURI(uri);

			// Back on the video view goes through the double-press logic; returning false leaves
			// the event unconsumed.
			mVideo.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						onBackPressed();
					}
					return false;
				}
			});

			mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					// After a seek, including the resume seek below, position polling is started
					// again.
					mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener(){

						@Override
						public void onSeekComplete(MediaPlayer mp) {
							mHandler.postDelayed(progressRunnable, 1000 * 1);
						}
						
					});
					mProgressBar.setVisibility(View.INVISIBLE);
					mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

						@Override
						public boolean onInfo(MediaPlayer mp, int what,
								int extra) {
							// Playback pauses with the spinner shown while buffering and restarts
							// when buffering ends, unless the user has paused it. Returning true
							// marks the event as handled.
							if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
								Log.d(TAG,"mVideo.pause()");
								mVideo.pause();
								mProgressBar.setVisibility(View.VISIBLE);
							} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
								dismissProgressDialog();
								mProgressBar.setVisibility(View.INVISIBLE);
								if (!isPause) {
									mVideo.start();
								}
							}
							return true;
						}

					});
					// The resume seek happens before start(), so playback continues from the
					// stored position instead of zero.
					if (mLocalVideo != null) {
						mVideo.seekTo(mLocalVideo.getDuration());
						if (!isFinish) {
							Log.d(TAG, "继续您之前的观看进度播放");
							Toast.makeText(getApplicationContext(),
									"继续您之前的观看进度播放", Toast.LENGTH_SHORT).show();
						}
					}
					mVideo.start();
					mSeekBar.setMax(mVideo.getDuration());
					mTotalTime.setText(format.format(new Date(mVideo
							.getDuration())));

					mHandler.postDelayed(progressRunnable, 1000 * 1);

				}
			});
			mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					new Video(romid, position);
					// Setting isFinish before onBackPressed makes it exit at once, and stops
					// onPause and onStop from saving the record deleted next.
					isFinish = true;

					TeaSDK.localDB.deleteVideoById(romid);
					
					Intent it = new Intent();
					it.putExtra("isFinish", true);
					setResult(Activity.RESULT_OK, it);
					onBackPressed();
				}
			});



		}

	}


	
	/**
	 * Restarts the VideoView unless the user had paused it; the Youku player gets its session back
	 * instead.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Log.d(TAG,"onResume=onResume mVideoDefault="+mVideo); 
		
		if (mVideo != null && !isPause) {
			videoStart();
		}
		
		if (mYoukuVideoPlayer != null) {
			mYoukuVideoPlayer.startSession(this);
		}
	}

	/**
	 * Pauses whichever player exists and stores the current position under videoid or romid.
	 * advertrunnable sets up only one of them, so normally one record is written.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mYoukuVideoPlayer != null) { 
			mYoukuVideoPlayer.endSession(this);
			videoPause();
			if (!isFinish && !TextUtils.isEmpty(videoid)) {
				Video video = new Video(videoid, position);
				TeaSDK.localDB.saveVideo(video);
				Log.d(TAG, "onPause mCartoonVideo saveVideo: "+video.getDuration());
			}
		}
		
		if (mVideo != null) {
			videoPause();
			if (!isFinish && romid != null) {
				Video video = new Video(romid, position);
				TeaSDK.localDB.saveVideo(video);
				Log.d(TAG, "onPause mLocalVideo saveVideo: "+video.getDuration());
			}
		}
		
	}

	/**
	 * Saves the resume point again at stop; romid is null on the playlist path, so only that
	 * path's key is used there.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mYoukuVideoPlayer != null) {
			if (!TextUtils.isEmpty(videoid)){
				Video video = new Video(videoid, position);
				if (!isFinish) {
					TeaSDK.localDB.saveVideo(video);
					Log.d(TAG, "onStop mCartoonVideo saveVideo: "+video.getDuration());
				}
			}
		}
		
	 
		if (romid != null) {
			Video video = new Video(romid, position);
			if (!isFinish) {
				TeaSDK.localDB.saveVideo(video);
				Log.d(TAG, "onStop mLocalVideo saveVideo: "+video.getDuration());
			}
		}
	}

	/**
	 * Pending callbacks are removed so none of them run against a destroyed activity after the
	 * player is released.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(progressRunnable);
		mHandler.removeCallbacks(advertrunnable);
		mHandler.removeCallbacks(playNextRunnable);
		if (mYoukuVideoPlayer != null) {
			mYoukuVideoPlayer.release();
		}
	}

	/**
	 * Finished playback exits at once after logging. Otherwise a press more than 3000 ms after the
	 * last prompt shows the prompt again, and a press within that window exits. For example,
	 * presses at 0 and 2000 ms exit, but presses at 0 and 4000 ms only prompt twice. log() sits in
	 * try so an exception still lets finally exit.
	 */
	@Override
	public void onBackPressed() {
		
		if (isFinish) {
			mHandler.removeCallbacks(progressRunnable);
			mHandler.removeCallbacks(advertrunnable);
			try {
				log();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				super.onBackPressed();
			}
			return;
		}
		
		if ((System.currentTimeMillis() - exitTime) > 3000) { //初次按下
			Toast.makeText(getApplicationContext(), "再点一次退出视频播放",
					Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {//再次按下
        	Log.d(TAG,"onBackPressed");  
        	mHandler.removeCallbacks(progressRunnable);
        	mHandler.removeCallbacks(advertrunnable);
			try {
				log();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Only the playlist path reports which item it ended on.
				if (!TextUtils.isEmpty(videoid)){
					Intent it = new Intent();
					it.putExtra("videoid", videoid); 
					setResult(Activity.RESULT_OK, it);
				}
				
				Log.d(TAG,"super.onBackPressed()");  
				super.onBackPressed();
			}
        }
		
	}

	/**
	 * Sends one watch-time record for rid, in whole seconds since start, e.g. 95400 ms becomes 95.
	 * The callback only logs the outcome, and status 0 is treated as success.
	 */
	private void log(){
		long end = System.currentTimeMillis();
		InfoVideodurationlog request = new InfoVideodurationlog(new Device(this).getDeviceid(), rid, (end - start) /1000, "DM", 
				start, end, "1");
		new CustomHttpResponseHandler(request,
				new BasicResponse.APIFinishCallback() {
					@Override
					public void OnRemoteApiFinish(BasicResponse r) {
						switch (r.status) {
						case 0:
							Log.d(TAG, "DB LOG OK");
							break;
						default:
							Log.d(TAG, "DB LOG NO :" + r.status + ","
									+ r.msg);
						}
					}
				});
		CustomRestClient.execute(request);
		
	}
	
	private Handler mBarHandler = new Handler();
	/**
	 * Hides the overlay after its delay, except while paused, and hands focus back to the seek
	 * bar.
	 */
	private Runnable mBarRunnable = new Runnable() {

		@Override
		public void run() {
			if (!isPause) {
				mSeekLayout.setVisibility(View.INVISIBLE);
				mSeekBar.requestFocus();
				isShow = false;
			}
		}
	};


	/**
	 * 暂停视频
	 **/
	public void videoPause() {
		// Cancelling the hide timer keeps the overlay visible for the whole pause. This uses the
		// Youku player if it exists and otherwise mVideo, so one of them must be set.
		mBarHandler.removeCallbacks(mBarRunnable);
		mSeekLayout.setVisibility(View.VISIBLE);
		mMiddleImage.setImageResource(R.drawable.play);
		if (mYoukuVideoPlayer != null) {
			mYoukuVideoPlayer.pause();
		} else {
			mVideo.pause();	
		}
		
		isPause = true;
	}

	/**
	 * 播放视频
	 **/
	public void videoStart() {
		// The overlay then stays up for 3 seconds before mBarRunnable hides it.
		mMiddleImage.setImageResource(R.drawable.playstop);
		mBarHandler.removeCallbacks(mBarRunnable);
		
		if (mYoukuVideoPlayer != null) {
			mYoukuVideoPlayer.play();
		} else {
			mVideo.start();
		}
		
		mBarHandler.postDelayed(mBarRunnable, 3000);
		isPause = false;
	}

	@Override
	public void onClick(View v) {

		// A click on the focused seek bar toggles between pause and play.
		switch (v.getId()) {
		case R.id.seekbar:

			if (!isPause) {
				videoPause();
			} else if (isPause) {
				videoStart();
			}
			break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Key-down shows the overlay, restarts its 3-second hide timer and stops progress polling
		// so it does not overwrite the bar while the seek bar's own key handling moves it. Key-up
		// only restores the arrow image. Returning false keeps the seek bar's handling, which
		// reaches onProgressChanged with fromUser true; polling resumes from onSeekComplete.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			mSeekLayout.setVisibility(View.VISIBLE);
			mBarHandler.removeCallbacks(mBarRunnable);
			mBarHandler.postDelayed(mBarRunnable, 3000);
			isShow = true;
			mHandler.removeCallbacks(progressRunnable);
			mLeftImage.setImageResource(R.drawable.playleftwhite);
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				&& event.getAction() == KeyEvent.ACTION_UP) {
			mLeftImage.setImageResource(R.drawable.playleftgray);
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			mSeekLayout.setVisibility(View.VISIBLE);
			isShow = true;
			mBarHandler.removeCallbacks(mBarRunnable);
			mBarHandler.postDelayed(mBarRunnable, 3000);
			mHandler.removeCallbacks(progressRunnable);
			mRightImage.setImageResource(R.drawable.playrightwhite);
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				&& event.getAction() == KeyEvent.ACTION_UP) {
			mRightImage.setImageResource(R.drawable.playrightgray);
		}
		return false;
	}
	private Handler mHandler = new Handler();  
	/**
	 * Copies the player position to the seek bar, position and time label, then reschedules itself
	 * every second until the position equals the duration.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() { 
			if (mYoukuVideoPlayer != null){
				mSeekBar.setProgress(mYoukuVideoPlayer.getCurrentPosition());
				position = mYoukuVideoPlayer.getCurrentPosition();
				mCurrentTime.setText(format.format(new Date(mYoukuVideoPlayer.getCurrentPosition()))
						+ "/");
				if (mYoukuVideoPlayer.getCurrentPosition() == mYoukuVideoPlayer.getDuration()) {
					return;
				}
			}else {
				mSeekBar.setProgress(mVideo.getCurrentPosition());
				position = mVideo.getCurrentPosition();
				mCurrentTime.setText(format.format(new Date(mVideo.getCurrentPosition()))
						+ "/");
				if (mVideo.getCurrentPosition() == mVideo.getDuration()) {
					return;
				} 
			} 
			mHandler.postDelayed(progressRunnable, 1000 * 1);
					
		}
	};  
	
	/**
	 * pindex is read when this runs, so it plays the index onComplete left.
	 */
	private Runnable playNextRunnable = new Runnable() {
		@Override
		public void run() { 
			mYoukuVideoPlayer.playIndex(pindex);
		}
	}; 

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// Only user-driven changes seek; the setProgress calls from progressRunnable pass fromUser
		// false, so they do not cause seeks. This local position shadows the field, which is left
		// unchanged.
		int position = seekBar.getProgress();
		if (fromUser) {
			if (mYoukuVideoPlayer != null){
				mYoukuVideoPlayer.seekTo(position);	
			}else {
				mVideo.seekTo(position);	
			}
			
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Mirrors the VideoView position onto the seek bar, so mVideo must already be set.
	 */
	@Override
	public void run() {

		mSeekBar.setProgress(mVideo.getCurrentPosition());
	}
	
	/**
	 * Picks the player. With a videoid it clears romid so nothing saves or reads a romid record,
	 * then builds the playlist. Otherwise it hides the Youku view and plays videourl in the
	 * VideoView.
	 */
	private Runnable advertrunnable = new Runnable() { 
		@Override
		public void run() {  
			if (!TextUtils.isEmpty(videoid)){
				romid = null;
				iniYoukuDat();
			}else{
				mScreenContainer.setVisibility(View.INVISIBLE);  
				initData(); 
				mVideo.setVisibility(View.VISIBLE);    
			}
					
		}
	};
	

	@Override
	public void onAdvertPause() {
		Log.d(TAG,"onAdvertPause");  
       	// Any pending run is removed before posting, so several advert events within a second lead
       	// to a single player setup.
       	mHandler.removeCallbacks(advertrunnable);
		mHandler.postDelayed(advertrunnable, 1000);
	}

	@Override
	public void onAdvertFinish() {
		Log.d(TAG,"onAdvertFinish");  
		
		mHandler.removeCallbacks(advertrunnable);
		mHandler.postDelayed(advertrunnable, 1000);
	}

}
