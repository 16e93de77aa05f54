/*
 * Plays an on-demand video for a room on a TV screen, with D-pad seeking, an auto-hiding seek bar
 * and resume from saved progress. onCreate reads the intent extras and calls queryLiveRoom, which
 * fetches the room detail, loads any saved progress and requests a pre-roll advert. The first
 * advert callback posts advertrunnable, and that runs initData, which sets the stream URI and the
 * player listeners. Once prepared, playback seeks to the saved position and progressRunnable
 * updates the bar every second. Pausing or stopping saves the position to the local database, and
 * completion deletes it and leaves through onBackPressed.
 */
package com.norveren.tv.room.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.norveren.repack.sdk.Repacker;
import com.norveren.repack.sdk.Repacker.AdvertListener;
import com.norveren.sdk.TeaSDK;
import com.norveren.sdk.model.Device;
import com.norveren.sdk.model.HistoryVideo;
import com.norveren.sdk.model.Video;
import com.norveren.sdk.util.DensityUtil;
import com.norveren.sdk.util.SDKConstants;
import com.norveren.tv.room.R;
import com.norveren.tv.room.model.LiveRoomDetail;
import com.norveren.tv.room.net.InfoAPIGetliveroomdetailbyroomid;
import com.norveren.tv.room.net.InfoAPIGetliveroomdetailbyroomid.InfoAPIGetliveroomdetailbyroomidResponse;
import com.norveren.tv.room.net.InfoVideodurationlog;
import com.norveren.tv.room.net.http.BasicResponse;
import com.norveren.tv.room.net.http.BasicResponse.APIFinishCallback;
import com.norveren.tv.room.net.http.CustomHttpResponseHandler;
import com.norveren.tv.room.net.http.CustomRestClient;
import com.norveren.tv.room.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class DBActivity extends BaseActivity implements OnClickListener, OnKeyListener, OnSeekBarChangeListener,
		AdvertListener, Runnable {

	private String movieUrl;

	/**
	 * The player exists from onCreate, but it gets a URI only when initData runs after the first
	 * advert callback.
	 */
	private VideoView mVideo;
	/**
	 * True only for a pause the user asked for; the pause done during buffering leaves it false,
	 * so playback resumes when buffering ends.
	 */
	private boolean isPause = false;
	private ImageView mLeftImage, mMiddleImage, mRightImage;
	private TextView mTotalTime, mCurrentTime;
	private LinearLayout mBarLayout;
	private ProgressBar mProgressBar;
	private boolean isShow = false;

	/**
	 * Last playback position in milliseconds, refreshed by progressRunnable and written to the
	 * local database in onPause and onStop.
	 */
	private int position;
	// 退出时间
	private long exitTime = 0;

	private LiveRoomDetail mLiveRoomDetail;
	private String roomid = "", ctype;

	/**
	 * Saved progress for this room, looked up once the room detail arrives; null means play from
	 * the start.
	 */
	private Video mLocalVideo;
	/**
	 * Set on completion so that onPause and onStop don't save progress that was just deleted, and
	 * so that back exits at once.
	 */
	private boolean isFinish = false;

	/**
	 * Time the activity was created, used by log() to compute the viewing duration.
	 */
	private long start;
	/**
	 * Formats a millisecond count as elapsed time; onCreate sets UTC so that 3725000 ms shows as
	 * 01:02:05 and not shifted by the device's offset.
	 */
	SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
	private SeekBar mSeekBar;
	private String savectype;
	private String savegtypeid;
	private RelativeLayout mSeekLayout;
	/**
	 * Lets only the first advert callback start playback, so initData runs once even if both
	 * advert callbacks fire.
	 */
	private boolean isfirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the UTC zone, a position of 0 ms would show as the device's offset from UTC, not
		// 00:00:00.
		format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		setContentView(R.layout.activity_dianbo_player);
		start = System.currentTimeMillis();

		// roomid is kept for the duration log; queryLiveRoom reads the same extras from the intent
		// again.
		roomid = getIntent().getStringExtra("mrid");
		ctype = getIntent().getStringExtra("ctype");
		savectype = getIntent().getStringExtra("savectype");
		savegtypeid = getIntent().getStringExtra("savegtypeid");
		Log.e("ceshi", "rooid=" + roomid + " ctype=" + ctype);
		mVideo = (VideoView) this.findViewById(R.id.video);
		mSeekBar = (SeekBar) DensityUtil.setView(this, R.id.seekbar, mSeekBar);
		mSeekLayout = (RelativeLayout) DensityUtil.setView(this, R.id.seekBarLayout, mSeekLayout);
		mBarLayout = (LinearLayout) DensityUtil.setView(this, R.id.barlayout, mBarLayout);

		mLeftImage = (ImageView) DensityUtil.setView(this, R.id.leftimage, mLeftImage);
		mMiddleImage = (ImageView) DensityUtil.setView(this, R.id.middleimage, mMiddleImage);
		mRightImage = (ImageView) DensityUtil.setView(this, R.id.rightimage, mRightImage);

		mTotalTime = (TextView) DensityUtil.setView(this, R.id.totaltime, mTotalTime);
		mCurrentTime = (TextView) DensityUtil.setView(this, R.id.currenttime, mCurrentTime);
		mProgressBar = (ProgressBar) DensityUtil.setView(this, R.id.progressbar, mProgressBar);

		DensityUtil.setTextSize(mTotalTime, SDKConstants.TEXT_SIZE_36);
		DensityUtil.setTextSize(mCurrentTime, SDKConstants.TEXT_SIZE_36);

		mSeekBar.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
		mSeekBar.setOnKeyListener(this);
		// The seek bar holds focus so D-pad keys reach onKey and move its progress, which
		// onProgressChanged turns into seeks.
		mSeekBar.requestFocus();
		mProgressBar.setVisibility(View.VISIBLE);

		mVideo.getHolder().setFormat(PixelFormat.RGBX_8888);

		queryLiveRoom();

		final TextView tvTip = (TextView) findViewById(R.id.tv_tip);
		// Hides the tip view 60 seconds after the screen opens.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (tvTip != null) {
					tvTip.setVisibility(View.GONE);
				}
			}
		}, 60000);

	}

	/**
	 * Needs mLiveRoomDetail to be set, so it is reached only through advertrunnable after a
	 * successful room query. An empty or null stream URL leaves the player without a source.
	 */
	private void initData() {

		movieUrl = mLiveRoomDetail.getHlsurl();

		if (this.movieUrl == null || this.movieUrl.equals("")) {

		} else {

			final Uri uri = Uri.parse(mLiveRoomDetail.getHlsurl());
			mVideo.setVideoURI(uri);

			// Returns false so the key event still goes on to the default handling after
			// onBackPressed has run.
			mVideo.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						onBackPressed();
					}
					return false;
				}
			});

			mProgressBar.setVisibility(View.VISIBLE);

			mVideo.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					// Seeking stops progress updates in onKey; this restarts them one second after
					// each seek lands.
					mediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {
						@Override
						public void onSeekComplete(MediaPlayer mp) {
							mHandler.postDelayed(progressRunnable, 1000);
						}
					});
					mProgressBar.setVisibility(View.INVISIBLE);
					mediaPlayer.setOnInfoListener(new OnInfoListener() {
						@Override
						public boolean onInfo(MediaPlayer mp, int what, int extra) {
							// The video is held paused while the stream buffers and started again
							// when buffering ends, unless the user has paused it. Returning true
							// marks the info event as handled.
							if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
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

					// Seeks to the stored value as a millisecond position before start, so a
					// resumed video doesn't show its first frames.
					if (mLocalVideo != null) {
						mVideo.seekTo(mLocalVideo.getDuration());
						if (!isFinish) {
							Log.d("TEA", "继续您之前的观看进度播放");
							Toast.makeText(getApplicationContext(), "继续您之前的观看进度播放", Toast.LENGTH_SHORT).show();
						}
					}
					mVideo.start();

					countMiaoZhen(mLiveRoomDetail.getRoomname(), mLiveRoomDetail.getUid());

					// The seek bar's range is the duration in milliseconds, so its progress and
					// seekTo use the same units.
					mSeekBar.setMax(mVideo.getDuration());
					mTotalTime.setText(format.format(new Date(mVideo.getDuration())));
					mHandler.postDelayed(progressRunnable, 1000);

				}
			});

			mVideo.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// Set before onBackPressed so that it takes the immediate-exit branch instead
					// of asking for a second press.
					isFinish = true;
					Log.d("TEA", "mLiveRoomDetail.getRoomid()=" + mLiveRoomDetail.getRoomid() + " isFinish=" + isFinish);
					TeaSDK.localDB.deleteVideoById(mLiveRoomDetail.getRoomid());
					Intent it = new Intent();
					it.putExtra("isFinish", true);
					// Returns isFinish=true to the calling activity.
					setResult(RESULT_OK, it);
					onBackPressed();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.e("ceshi", "onResume=onResume mVideoDefault=" + mVideo);

		// Resumes playback after the activity returns to the foreground, unless the user had
		// paused it.
		if (mVideo != null && !isPause) {
			videoStart();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mVideo != null) {
			videoPause();

			if (!isFinish) {
				if (mLiveRoomDetail != null) {
					// Saves the position from the last progress tick, which can be up to a second
					// behind the player.
					Video video = new Video(mLiveRoomDetail.getRoomid(), position);
					TeaSDK.localDB.saveVideo(video);
					Log.d("TEA", "onPause mLocalVideo saveVideo: " + video.getDuration());
				}

			}

		}
	}

	@Override
	protected void onStop() {

		// Nothing is saved if the room query never succeeded, because the room id comes from the
		// detail.
		if(mLiveRoomDetail != null){
			Video video = new Video(mLiveRoomDetail.getRoomid(), position);
			if (!isFinish) {
				TeaSDK.localDB.saveVideo(video);
				Log.d("TEA", "onStop mLocalVideo saveVideo: " + video.getDuration());
			}

			// A history entry is written only when the caller passed both extras.
			if (savectype != null && savegtypeid != null) {

				HistoryVideo hv = new HistoryVideo(mLiveRoomDetail.getRoomid(), mLiveRoomDetail.getRoomname(),
						mLiveRoomDetail.getBgimage(), System.currentTimeMillis(), savectype, savegtypeid);
				Log.e("ceshi", "savectype=" + savectype + "   savegtypeid=" + savegtypeid);
				TeaSDK.localDB.saveHistoryVideo(hv);

			}
		}

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Removes pending callbacks so none of them touch the player or views after the activity
		// is destroyed.
		super.onDestroy();
		mHandler.removeCallbacks(progressRunnable);
		mHandler.removeCallbacks(advertrunnable);
		mBarHandler.removeCallbacks(mBarRunnable);
	}

	private void queryLiveRoom() {

		InfoAPIGetliveroomdetailbyroomid roomDetailRequest = new InfoAPIGetliveroomdetailbyroomid(
				new Device(DBActivity.this).getDeviceid(), getIntent().getStringExtra("mrid"), getIntent()
						.getStringExtra("ctype"));
		// The callback decides what happens with the response, and execute then sends the request.
		new CustomHttpResponseHandler(roomDetailRequest,
				new APIFinishCallback() {

					@Override
					public void OnRemoteApiFinish(BasicResponse basicResponse) {
						dismissProgressDialog();
						int state = basicResponse.status;
						switch (state) {
						case 0: // 网络正常
							// On success, this stores the detail and the saved progress, then
							// requests the advert with this activity as listener; playback waits
							// for its callback.
							InfoAPIGetliveroomdetailbyroomidResponse response = (InfoAPIGetliveroomdetailbyroomidResponse) basicResponse;
							mLiveRoomDetail = response.liveRoomDetail;
							mLocalVideo = TeaSDK.localDB.getVideoById(mLiveRoomDetail.getRoomid());
							Repacker.getInstance(DBActivity.this).requestAdvert(DBActivity.this,
									SDKConstants.ADVERT_VIDEO, "", SDKConstants.ADVERT_TIP);// 贴片
							mProgressBar.setVisibility(View.INVISIBLE);

							break;
						case 90:
							HttpUtil.showHttpError(DBActivity.this, 90,
									"当前网络不稳定，请稍后重试。客服电话：400-000-0000", Toast.LENGTH_LONG);
							break;

						case 91:
							HttpUtil.showHttpError(DBActivity.this, 91, "服务器数据解析错误", Toast.LENGTH_LONG);
							break;

						case 93:
							HttpUtil.showHttpError(DBActivity.this, 93, "服务器连接超时", Toast.LENGTH_LONG);
							break;

						default:
							HttpUtil.showHttpError(DBActivity.this, state, basicResponse.msg, Toast.LENGTH_LONG);
							break;
						}
					}
				});
		CustomRestClient.execute(roomDetailRequest);
	}

	@Override
	public void onBackPressed() {

		// After completion, back logs the viewing time and exits; finally makes sure the exit
		// happens even if log() throws.
		if (isFinish) {
			mHandler.removeCallbacks(progressRunnable);
			mHandler.removeCallbacks(advertrunnable);
			try {
				log();
				mHandler.removeCallbacks(advertrunnable);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				super.onBackPressed();
			}

		} else {

			// exitTime starts at 0, so the first press always shows the toast; a second press
			// within 3000 ms exits, and a later one shows it again.
			if ((System.currentTimeMillis() - exitTime) > 3000) {
				Toast.makeText(getApplicationContext(), "再点一次退出视频播放", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				mHandler.removeCallbacks(progressRunnable);
				mHandler.removeCallbacks(advertrunnable);
				try {
					log();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					super.onBackPressed();
				}

			}

		}
	}

	/**
	 * Sends the time spent in whole seconds: 95400 ms between start and end gives 95. The response
	 * is only logged.
	 */
	private void log() {
		long end = System.currentTimeMillis();
		InfoVideodurationlog videodurationlog = new InfoVideodurationlog(new Device(DBActivity.this).getDeviceid(),
				roomid, (end - start) / 1000, "DB", start, end, "1");
		new CustomHttpResponseHandler(videodurationlog, new APIFinishCallback() {

			@Override
			public void OnRemoteApiFinish(BasicResponse basicResponse) {
				int status = basicResponse.status;
				switch (status) {
				case 0:
					Log.d("TEA", "DB LOG OK");
					break;
				default:
					Log.d("TEA", "DB LOG NO :" + status + "," + basicResponse.msg);
					break;
				}
			}
		});
		CustomRestClient.execute(videodurationlog);
	}

	/**
	 * Copies the player position to the seek bar, the position field and the time label, then
	 * schedules itself again one second later until the position equals the duration.
	 */
	private Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			mSeekBar.setProgress(mVideo.getCurrentPosition());
			position = mVideo.getCurrentPosition();
			mCurrentTime.setText(format.format(new Date(mVideo.getCurrentPosition())) + "/");

			if (mVideo.getCurrentPosition() != mVideo.getDuration()) {
				mHandler.postDelayed(progressRunnable, 1000);
			}

		}
	};

	/**
	 * Hides the seek controls three seconds after they were last shown, but only while playing; a
	 * paused video keeps them visible.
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
	private Handler mHandler = new Handler();
	private Handler mBarHandler = new Handler();

	/**
	 * Shows the controls and cancels any pending hide, so they stay on screen while paused.
	 */
	public void videoPause() {
		mBarHandler.removeCallbacks(mBarRunnable);
		mSeekLayout.setVisibility(View.VISIBLE);
		mMiddleImage.setImageResource(R.drawable.play);
		mVideo.pause();
		isPause = true;
	}

	/**
	 * Schedules the controls to hide three seconds after playback starts, replacing any earlier
	 * hide.
	 */
	public void videoStart() {
		mMiddleImage.setImageResource(R.drawable.playstop);
		mVideo.start();
		mBarHandler.removeCallbacks(mBarRunnable);
		mBarHandler.postDelayed(mBarRunnable, 3000);
		isPause = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seekbar:
			// A click on the focused seek bar toggles playback; pausing also requests the pause
			// advert.
			if (!isPause) {
				videoPause();
				Repacker.getInstance(this).requestAdvert(this, SDKConstants.ADVERT_PAUSE, "", SDKConstants.ADVERT_TIP);// 中间的暂停
			} else if (isPause) {
				videoStart();
			}
			break;
		}

	}

	private void countMiaoZhen(String roomname, String aaid) {
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// On key down the controls are shown, their hide timer restarts, and progress updates stop
		// so the timer doesn't move the bar back while seeking. They restart on seek completion.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
			mSeekLayout.setVisibility(View.VISIBLE);
			mBarHandler.removeCallbacks(mBarRunnable);
			mBarHandler.postDelayed(mBarRunnable, 3000);
			isShow = true;
			mHandler.removeCallbacks(progressRunnable);
			mLeftImage.setImageResource(R.drawable.playleftwhite);
		}

		// The arrow images are white while the key is held and gray again on release.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_UP) {
			mLeftImage.setImageResource(R.drawable.playleftgray);
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
			mSeekLayout.setVisibility(View.VISIBLE);
			isShow = true;
			mBarHandler.removeCallbacks(mBarRunnable);
			mBarHandler.postDelayed(mBarRunnable, 3000);
			mHandler.removeCallbacks(progressRunnable);
			mRightImage.setImageResource(R.drawable.playrightwhite);
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_UP) {
			mRightImage.setImageResource(R.drawable.playrightgray);
		}

		// Returns false so the seek bar still handles the key and moves its own progress.
		return false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int position = seekBar.getProgress();
		// Only changes made from a key or touch seek the player; progressRunnable's setProgress
		// calls come with fromUser false.
		if (fromUser) {
			mVideo.seekTo(position);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void run() {
		// Copies the current player position to the seek bar.
		mSeekBar.setProgress(mVideo.getCurrentPosition());
	}

	/**
	 * 点暂停广告的活动通知
	 */
	@Override
	public void onAdvertPause() {
		Log.d("TEA", "onAdvertPause");
		// Only the first advert callback schedules initData, one second later; later callbacks,
		// such as one after a pause advert, are ignored.
		if (isfirst) {
			isfirst = false;
			mHandler.removeCallbacks(advertrunnable);
			mHandler.postDelayed(advertrunnable, 1000);
		}
	}

	/**
	 * 视频贴片广告的活动通知
	 */
	@Override
	public void onAdvertFinish() {
		Log.d("TEA", "onAdvertFinish");
		// Same one-time start as onAdvertPause, for whichever callback comes first.
		if (isfirst) {
			isfirst = false;
			mHandler.removeCallbacks(advertrunnable);
			mHandler.postDelayed(advertrunnable, 1000);
		}
	}

	private Runnable advertrunnable = new Runnable() {
		@Override
		public void run() {
			// Starts playback setup on the main thread, since mHandler was created there.
			initData();
		}
	};
}
