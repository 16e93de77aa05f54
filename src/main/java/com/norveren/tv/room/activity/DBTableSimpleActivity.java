/*
 * Shows a single horizontal row of items fetched for one id, titled with the type name the server
 * returns. onCreate reads the id and kind from the extras, or from a data URI's "id" parameter,
 * sets up the RecyclerView and calls queryLiveType once. A successful reply stores the list and
 * title, and setContentData attaches BlockAdapter, which focuses the first item the first time it
 * is bound. Clicking an item opens DBActivity with that item's id and kind.
 */
package com.norveren.tv.room.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

public class DBTableSimpleActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {
	private RelativeLayout mContentLayout;
	private RecyclerView mRecyclerView;
	BlockAdapter mAdapter;
	private String mrid, ctype, typename;
	private List<LiveType> mGamedatas;
	GridLayoutManager mGridLayoutManager;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initScreen();
		// If SDKConstants.SCREEN_WIDTH is 0 after initScreen, the app is exited and
		// AppLoadActivity is started, and no layout is set.
		if (SDKConstants.SCREEN_WIDTH == 0) {
			MyApplication.getInstance().exit();
			Intent intent = new Intent(this, AppLoadActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
		} else {
			mrid = getIntent().getStringExtra("mrid");
			ctype = getIntent().getStringExtra("ctype");
			// A data URI's "id" parameter overrides the extra and forces ctype to "DBT"; without
			// that parameter the extras stand.
			if (getIntent().getData() != null) {
				String dataMrid = getIntent().getData().getQueryParameter("id");
				if (dataMrid != null) {
					mrid = dataMrid;
					ctype = "DBT";
				}
			}
			// With no id the activity finishes before any layout is set.
			if (mrid == null) {
				finish();
				return;
			}
			mGamedatas = new ArrayList<LiveType>();
			setContentView(R.layout.activity_dianbo_tablesimple);
			mContentLayout = (RelativeLayout) findViewById(R.id.content_layout);
			mRecyclerView = (RecyclerView) DensityUtil.setView(this, R.id.recyclerView,
					mRecyclerView);
			mRecyclerView.setHasFixedSize(true);
			mAdapter = new BlockAdapter();
			mRecyclerView.setHasFixedSize(true);

			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
					this);
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			// Here the row accepts focus in its items from the start; no key handler switches it.
			mRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			mRecyclerView.setLayoutManager(linearLayoutManager);
			mRecyclerView.setItemViewCacheSize(5);
			mTitle = (TextView) DensityUtil.setView(this, R.id.title, mTitle);
			initUiParams();
			queryLiveType(ctype, mrid);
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
		DensityUtil.setLocalPxSize(mContentLayout);
		DensityUtil.setLocalPxMargin(mContentLayout);
		// The title's text size of 50 is passed through DensityUtil for scaling.
		DensityUtil.setTextSize(mTitle,50);
	}

	/**
	 * A null or empty reply leaves the title unset and the adapter unattached, so the content area
	 * stays empty.
	 */
	private void setContentData() {
		if (mGamedatas == null || mGamedatas.size()==0 ) {
			return;
		}
		mTitle.setText(typename);
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	/** 网络请求数据 **/
	protected void queryLiveType( final String ctype,
			final String mrid) {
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
						// Status 0 is success and carries the list and type name; 90, 91 and 93
						// show fixed messages, and any other status shows the server's msg.
						switch (resp.status) {
						case 0:
							InfoGetalllivetype.InfoGetalllivetypeResponse bresp = (InfoGetalllivetype.InfoGetalllivetypeResponse) resp;
								mGamedatas = bresp.mList;
								// typename is stored before setContentData, which writes it into
								// the title.
								typename=bresp.typename;
								setContentData();
							break;
						case 90:
							HttpUtil.showHttpError(DBTableSimpleActivity.this,
									90,
									"\u5f53\u524d\u7f51\u7edc\u4e0d\u7a33\u5b9a\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002\u5ba2\u670d\u7535\u8bdd\uff1a400-0000-000", Toast.LENGTH_LONG);
							break;
						case 91:
							HttpUtil.showHttpError(DBTableSimpleActivity.this,
									91,
									"\u670d\u52a1\u5668\u6570\u636e\u89e3\u6790\u9519\u8bef", Toast.LENGTH_LONG);
							break;
						case 93:
							HttpUtil.showHttpError(DBTableSimpleActivity.this,
									93,
									"\u670d\u52a1\u5668\u8fde\u63a5\u8d85\u65f6",
									Toast.LENGTH_LONG);
							break;
						default:
							HttpUtil.showHttpError(DBTableSimpleActivity.this,
									resp.status, resp.msg, Toast.LENGTH_LONG);
							break;
						}
					}
				});
		CustomRestClient.execute(mHttpRequest);
	}

	class BlockAdapter extends RecyclerView.Adapter<ViewHolder> {
		@Override
		public int getItemCount() {
			// The count reads mGamedatas directly, which setContentData has already checked as
			// non-empty before attaching.
			return mGamedatas.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			LiveType liveType = mGamedatas.get(position);
			holder.block.mLiveType = liveType;
			holder.block.position = position;
			holder.block.initOnClickLinster(DBTableSimpleActivity.this);
			holder.block.initOnFocusListener(DBTableSimpleActivity.this);
			holder.block.initData();
			// isfirst lets only the first bind of position 0 take focus; binding that item again
			// after scrolling back does not pull focus.
			if (isfirst && position == 0) {
				isfirst = false;
				holder.block.mContentLayout.requestFocus();
			}
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LiveTypeListBlock block = new LiveTypeListBlock(
					DBTableSimpleActivity.this, viewType);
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
	/**
	 * Cleared on the first bind of position 0, so the initial focus request happens at most once
	 * per activity.
	 */
	private boolean isfirst = true;

	@Override
	public void onClick(View v) {
		// The content description holds ';'-separated fields: the first is sent as mrid and the
		// second as ctype.
		String[] list = ("" + v.getContentDescription()).split(";");
		Log.d("TEA", list[0] + ";" + list[1]);
		try {
			Intent intent = setDBDIntent();
			Bundle b = new Bundle();
			// No CLEAR_TOP flag is set here, so each click starts a new DBActivity on top of the
			// task.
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
		return new Intent(DBTableSimpleActivity.this, DBActivity.class);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	public void clearMemory() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("ceshi", "onDestroy");
		clearMemory();
	}
}
