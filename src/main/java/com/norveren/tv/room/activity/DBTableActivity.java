/*
 * Shows a two-pane TV screen: a vertical column of type entries fetched from the server, and a
 * horizontal row of items for whichever entry has focus. onCreate takes the id and kind from the
 * intent extras or from a data URI's "id" parameter, then calls queryLiveType with isThree false
 * to fetch the column. initUiData then builds one LiveTypeBlock per entry and focuses the first.
 * Focusing an entry with a new type id calls queryLiveType with isThree true, whose reply replaces
 * mGamedatas and rebinds BlockAdapter. Key listeners switch descendant focusability on the column
 * and the row so focus can cross between them, and clicking an item opens DBActivity.
 */
package com.norveren.tv.room.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.norveren.sdk.model.Device;
import com.norveren.sdk.util.DensityUtil;
import com.norveren.sdk.util.SDKConstants;
import com.norveren.tv.room.AppLoadActivity;
import com.norveren.tv.room.MyApplication;
import com.norveren.tv.room.R;
import com.norveren.tv.room.model.LiveType;
import com.norveren.tv.room.net.InfoGetalllivetype;
import com.norveren.tv.room.net.http.BasicResponse;
import com.norveren.tv.room.net.http.CustomHttpResponseHandler;
import com.norveren.tv.room.net.http.CustomRestClient;
import com.norveren.tv.room.util.HttpUtil;
import com.norveren.tv.room.view.LiveTypeListBlock;
import com.norveren.tv.room.view.TopBar;

import java.util.ArrayList;
import java.util.List;

public class DBTableActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {
	private ScrollView mTypeScrollView;
	private LinearLayout mTypeContentLayout;
	private RelativeLayout mTypeLayout, mContentLayout;
	private RecyclerView mRecyclerView;
	BlockAdapter mAdapter;
	private String mrid, ctype;

	private List<LiveType> mGameTypedatas, mGamedatas;

	public LiveTypeListBlock mPreBlock;
	public List<LiveTypeListBlock> mTypeBlocks;
	/**
	 * View id passed to setContentData as `right`, the id of the column view whose focus started
	 * the query. It is the LEFT target of the first row item, and the UP/DOWN target when
	 * currentIndex is out of range.
	 */
	private int rightid;
	/**
	 * Position of the column entry whose items the row shows; onBindViewHolder uses it to choose
	 * the UP/DOWN focus targets in indexs.
	 */
	private int currentIndex;
	/**
	 * Content-layout view id of each column entry, filled in initUiData, so indexs[i] belongs to
	 * entry i.
	 */
	private int[] indexs;
	private List<LiveTypeBlock> mGameTypeBlocks;
	public LiveTypeBlock mCurrentTypeBlock;
	/**
	 * Starts at "-1", so the first focused entry counts as a change unless its type id is also
	 * "-1". It also lets late replies for an earlier type be dropped.
	 */
	private String mCurrentTypeid = "-1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initScreen();
		// If SDKConstants.SCREEN_WIDTH is still 0 after initScreen, the app is exited and
		// AppLoadActivity is started instead, and no layout is set.
		if (SDKConstants.SCREEN_WIDTH == 0) {
			MyApplication.getInstance().exit();
			Intent intent = new Intent(this, AppLoadActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
		} else {
			Log.e("ceshi", "DBTableActivity");
			mTypeBlocks = new ArrayList<LiveTypeListBlock>();
			mrid = getIntent().getStringExtra("mrid");
			ctype = getIntent().getStringExtra("ctype");
			// A data URI's "id" parameter overrides the mrid extra and forces ctype to "DBT"; a
			// URI without that parameter leaves the extras in place.
			if (getIntent().getData() != null) {
				String dataMrid = getIntent().getData().getQueryParameter("id");
				if (dataMrid != null) {
					mrid = dataMrid;
					ctype = "DBT";
				}
			}
			// With no id there is nothing to query, so the activity finishes before any layout is
			// set.
			if (mrid == null) {
				finish();
				return;
			}
			currentIndex = 0;
			mGameTypedatas = new ArrayList<LiveType>();
			mGamedatas = new ArrayList<LiveType>();
			mGameTypeBlocks = new ArrayList<LiveTypeBlock>();
			setContentView(R.layout.activity_dianbo_table);
			mTypeLayout = (RelativeLayout) findViewById(R.id.type_layout);
			mContentLayout = (RelativeLayout) findViewById(R.id.content_layout);
			mTypeContentLayout = (LinearLayout) findViewById(R.id.type_linearlayout);
			mTypeScrollView = (ScrollView) findViewById(R.id.type_scroll);
			mRecyclerView = (RecyclerView) DensityUtil.setView(this, R.id.recyclerView,
					mRecyclerView);
			mRecyclerView.setHasFixedSize(true);
			mAdapter = new BlockAdapter();
			mRecyclerView.setHasFixedSize(true);

			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
					this);
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			mRecyclerView.setLayoutManager(linearLayoutManager);
			mRecyclerView.setItemViewCacheSize(50);
			// The row starts with its children blocked from focus; the RIGHT key handler opens it
			// once items exist.
			mRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			initUiParams();
			// The first query, with isThree false and right 0, fetches the column entries for
			// mrid.
			queryLiveType(false, ctype, mrid, 0);
		}
	}

	private void initTopBar() {
		TopBar mTopBar = (TopBar) findViewById(R.id.topBar);
		mTopBar.mPhoneLayout.setVisibility(View.INVISIBLE);
		mTopBar.mOneLayout.setVisibility(View.INVISIBLE);
		mTopBar.mTwoLayout.setVisibility(View.INVISIBLE);
		mTopBar.mTitle.setVisibility(View.INVISIBLE);
		DensityUtil.setLocalPxMargin(mTopBar);
		mTopBar.setVisibility(View.VISIBLE);
	}

	private void initUiParams() {
		initTopBar();
		DensityUtil.setLocalPxSize(mTypeScrollView);
		DensityUtil.setLocalPxSize(mTypeLayout);
		DensityUtil.setLocalPxMargin(mTypeLayout);
		DensityUtil.setLocalPxSize(mContentLayout);
		DensityUtil.setLocalPxMargin(mContentLayout);
		DensityUtil.setLocalPxMargin(mTypeContentLayout);
	}

	/**
	 * Resets every column entry to the unfocused look, with dark text and a hidden icon. Callers
	 * then highlight one entry.
	 */
	private void setDefault() {
		if (mGameTypeBlocks != null) {
			for (LiveTypeBlock typeBlock : mGameTypeBlocks) {
				typeBlock.mTypeName
						.setTextColor(Color.parseColor("#333333"));
				typeBlock.mIcon.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Runs when the column list arrives. A null or empty list builds nothing and leaves the column
	 * hidden.
	 */
	private void initUiData() {
		if (mGameTypedatas != null && mGameTypedatas.size() != 0) {
			indexs = new int[mGameTypedatas.size()];
			for (int i = 0; i < mGameTypedatas.size(); i++) {
				final LiveTypeBlock typeBlock = new LiveTypeBlock(this);
				typeBlock.liveType = mGameTypedatas.get(i);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Every entry after the first gets a top margin of 40 scaled by rateHeight; for
				// example, rateHeight 1.5 gives 60 px.
				if (i != 0) {
					params.topMargin = (int) (SDKConstants.rateHeight * 40);
				}
				typeBlock.position = i;
				typeBlock
						.initOnFocusListener(new View.OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								if (hasFocus) {
									setDefault();
									typeBlock.mIcon
											.setVisibility(View.VISIBLE);
									typeBlock.mTypeName.setTextColor(Color.parseColor("#f0f0f0"));
									// Refocusing the entry already shown skips the query. For a
									// new type id, the block and id are stored before the query
									// starts, so the reply check in queryLiveType matches this
									// entry.
									if (!mCurrentTypeid.equals(typeBlock.liveType
											.getGtypeid())) {
										mCurrentTypeBlock = typeBlock;
										mCurrentTypeid = typeBlock.liveType
												.getGtypeid();
										queryLiveType(
												true,
												typeBlock.liveType
														.getCtype(),
												mCurrentTypeid, v.getId());
										// onBindViewHolder reads currentIndex to aim the row
										// items' UP/DOWN focus at the neighbouring entries.
										currentIndex=typeBlock.position;
									}
								}
							}
						});
				// The last entry's DOWN points at itself, so focus cannot run off the bottom of
				// the column.
				if (i == mGameTypedatas.size() - 1) {
					typeBlock.mContentLayout
							.setNextFocusDownId(typeBlock.mContentLayout
									.getId());
				}
				typeBlock.initOnKeyListener(onKeyListener);
				typeBlock.initData();
				mGameTypeBlocks.add(typeBlock);
				mTypeContentLayout.addView(typeBlock.mView, params);
				// Records entry i's content view id as the focus target that row items use.
				indexs[i] = typeBlock.mContentLayout.getId();
			}
			mTypeLayout.getChildAt(0).requestFocus();
			mTypeLayout.setVisibility(View.VISIBLE);
			mTypeScrollView.setVisibility(View.VISIBLE);
		}
	}


	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// RIGHT with no entries loaded points the next-right focus at the view itself, so
			// focus stays in the column; with entries it is cleared again, so focus can reach the
			// row. Returning false lets the normal focus move go ahead.
			if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
				if (mGamedatas == null || mGamedatas.size() == 0) {
					v.setNextFocusRightId(v.getId());
				} else {
					v.setNextFocusRightId(View.NO_ID);
					mRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
					mTypeContentLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
					// The focused entry's content description is parsed as its position in
					// mGameTypeBlocks. Only its light text is restored, since setDefault hides
					// every icon, which marks the entry whose row now holds focus.
					LiveTypeBlock block=mGameTypeBlocks.get(Integer.parseInt(""+v.getContentDescription()));
					if(block!=null){
						setDefault();
						block.mTypeName.setTextColor(Color.parseColor("#f0f0f0"));
					}
				}
			}
			return false;
		}
	};

	/**
	 * Attaches the adapter only when items exist and mcurrentTypeid still matches the focused
	 * type. Example: focus type A, then B; when A's reply arrives, mCurrentTypeid is B, so the
	 * method returns without touching the row.
	 */
	private void setContentData(int right, final String mcurrentTypeid) {
		if (mGamedatas == null || mGamedatas.size() == 0 || !mCurrentTypeid.equals(mcurrentTypeid)) {
			return;
		}
		try {
			rightid = right;
			// After the rebind the row blocks descendant focus again, so focus stays in the column
			// until RIGHT is pressed.
			mRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			mRecyclerView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 网络请求数据 **/
	protected void queryLiveType(final boolean isThree, final String ctype,
			final String mrid, final int right) {
		clearMemory();
		// Each query starts a fresh mTypeBlocks list.
		mTypeBlocks = new ArrayList<LiveTypeListBlock>();
		Device mDevice = new Device(this);
		showProgressDialog();

		final InfoGetalllivetype mHttpRequest = new InfoGetalllivetype(
				mDevice.getDeviceid(), ctype, mrid);
		new CustomHttpResponseHandler(
				mHttpRequest,
				new BasicResponse.APIFinishCallback() {

					@Override
					public void OnRemoteApiFinish(BasicResponse resp) {
						dismissProgressDialog();
						// Status 0 is success and carries the list; 90, 91 and 93 show fixed
						// messages, and any other status shows the server's msg.
						switch (resp.status) {
						case 0:
							InfoGetalllivetype.InfoGetalllivetypeResponse bresp = (InfoGetalllivetype.InfoGetalllivetypeResponse) resp;
							// isThree selects the target: true fills the content row, false builds
							// the type column. Only the focused type's list replaces the row's data,
							// and the adapter is told, so an empty list empties the row.
							if (isThree) {
								if (mCurrentTypeid.equals(mrid)) {
									mGamedatas = bresp.mList;
									mAdapter.notifyDataSetChanged();
								}
								setContentData(right, mrid);
							} else {
								mGameTypedatas = bresp.mList;
								initUiData();
							}
							break;
						case 90:
							HttpUtil.showHttpError(DBTableActivity.this,
									90,
									"\u5f53\u524d\u7f51\u7edc\u4e0d\u7a33\u5b9a\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002\u5ba2\u670d\u7535\u8bdd\uff1a400-0000-000", Toast.LENGTH_LONG);
							break;
						case 91:
							HttpUtil.showHttpError(DBTableActivity.this,
									91,
									"\u670d\u52a1\u5668\u6570\u636e\u89e3\u6790\u9519\u8bef", Toast.LENGTH_LONG);
							break;
						case 93:
							HttpUtil.showHttpError(DBTableActivity.this,
									93,
									"\u670d\u52a1\u5668\u8fde\u63a5\u8d85\u65f6",
									Toast.LENGTH_LONG);
							break;
						default:
							HttpUtil.showHttpError(DBTableActivity.this,
									resp.status, resp.msg, Toast.LENGTH_LONG);
							break;
						}
					}
				});
		CustomRestClient.execute(mHttpRequest);
	}

	/**
	 * Item count and binding read mGamedatas directly, so that list must not be null while the
	 * adapter is attached.
	 */
	class BlockAdapter extends RecyclerView.Adapter<ViewHolder> {
		@Override
		public int getItemCount() {
			return mGamedatas.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			Log.e("ceshi", "arg1=" + position);
			LiveType liveType = mGamedatas.get(position);
			// The first item's LEFT returns to rightid, the column view that brought up this row.
			if (position == 0) {
				holder.block.mContentLayout.setNextFocusLeftId(rightid);
			}
			holder.block.mLiveType = liveType;
			holder.block.position = position;
			// Example with 4 entries: currentIndex 0 gives UP indexs[0] (down is raised from -1 to
			// 0) and DOWN indexs[1]; currentIndex 3 gives UP indexs[2] and DOWN indexs[3], because
			// up equals the size. UP and DOWN from an item therefore land on the neighbouring
			// column entry, clamped at both ends.
			if(currentIndex>=0&&currentIndex<mGameTypeBlocks.size()){
				int down=currentIndex-1;
				if(down<0){
					down++;
				}
				holder.block.mContentLayout
						.setNextFocusUpId(indexs[down]);
				int ind=0;
				int up=currentIndex+1;
				if(up==mGameTypeBlocks.size()){
					ind=up-1;
				}else{
					ind=up;
				}
				holder.block.mContentLayout
						.setNextFocusDownId(indexs[ind]);
			}else{
				// If currentIndex is out of range, both UP and DOWN fall back to rightid.
				holder.block.mContentLayout
						.setNextFocusUpId(rightid);
				holder.block.mContentLayout
						.setNextFocusDownId(rightid);
			}
			holder.block.initOnClickLinster(DBTableActivity.this);
			holder.block.initOnFocusListener(DBTableActivity.this);
			holder.block.mContentLayout.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// LEFT or DOWN opens the column to focus again so the default move into it can
					// land; returning false keeps that default move.
					if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
						mTypeContentLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
					}else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
						mTypeContentLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
					}
					return false;
				}
			});
			holder.block.initData();

		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// getItemViewType is not overridden here, so viewType is the RecyclerView default of
			// 0.
			LiveTypeListBlock block = new LiveTypeListBlock(
					DBTableActivity.this, viewType);
			return new ViewHolder(block.mView, block);
		}
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		public int mCol;
		LiveTypeListBlock block;

		public ViewHolder(View itemView, LiveTypeListBlock block) {
			super(itemView);
			this.block = block;
		}
	}

	public int mRowNum = 1;

	@Override
	public void onClick(View v) {
		// The item's content description holds ';'-separated fields: the first is sent as mrid and
		// the second as ctype.
		String[] list = ("" + v.getContentDescription()).split(";");
		Log.d("TEA", list[0] + ";" + list[1]);
		try {
			Intent intent = setDBDIntent();
			Bundle b = new Bundle();
			// With CLEAR_TOP, if a DBActivity instance is already in the task, the activities
			// above it are finished rather than a new copy being stacked on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			b.putString("mrid", list[0]);
			b.putString("ctype", list[1]);
			intent.putExtras(b);
			Thread.sleep(200);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_enter,
					R.anim.zoom_exit);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the intent that onClick fills; a subclass can override it to open another activity.
	 */
	protected Intent setDBDIntent() {
		return new Intent(DBTableActivity.this, DBActivity.class);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			String[] list;
			String s="" + v.getContentDescription();
			try {
				list = s.split(";");
				Integer.parseInt(list[2]);
				mGamedatas.size();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void clearMemory() {

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("ceshi", "onDestroy=clearMemory");
		clearMemory();
	}

}
