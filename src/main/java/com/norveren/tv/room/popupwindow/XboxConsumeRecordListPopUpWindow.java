/*
 * Shows a full-screen popup listing the pay records of Main.userAccount as a grid of blocks. The
 * constructor inflates the layout, sets up the empty-state text and window settings, and only then
 * starts the query. Once the response arrives, a success status fills mRecorddatas and runs
 * initUiData, which places one XboxConsumeResultBlock per record into mColNum columns. Any other
 * status is passed to HttpUtil.showHttpError with a long duration.
 */
package com.norveren.tv.room.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norveren.sdk.util.DensityUtil;
import com.norveren.sdk.util.SDKConstants;
import com.norveren.tv.room.Main;
import com.norveren.tv.room.R;
import com.norveren.tv.room.model.PayRecordModel;
import com.norveren.tv.room.net.InfoAPIPayRecord;
import com.norveren.tv.room.net.http.BasicResponse;
import com.norveren.tv.room.net.http.CustomHttpResponseHandler;
import com.norveren.tv.room.net.http.CustomRestClient;
import com.norveren.tv.room.util.HttpUtil;
import com.norveren.tv.room.view.XboxConsumeResultBlock;

import java.util.ArrayList;
import java.util.List;

public class XboxConsumeRecordListPopUpWindow extends PopupWindow {

	private View mView;

	private ImageView mIcon;

	private TextView mTitle;

	/** 从后台获取的消费记录数据 */
	private List<PayRecordModel> mRecorddatas;

	private GridLayout mGridLayout;

	private ScrollView scrollView;

	/** 当前窗口的上下文 */
	private Context mContext;
	
	/**
	 * Column count read in initUiData, so a change only affects layout if made before the response
	 * arrives.
	 */
	public int mColNum = 3;

	private RelativeLayout mEmptyLayout;

	private TextView mEmpty;

	// 父组件
	public View mParentView;
	
	public XboxConsumeRecordListPopUpWindow(Context context
			, View parentView) {
		super();
		mContext = context;
		mRecorddatas = new ArrayList<PayRecordModel>();
		// 关联父组件
		mParentView = parentView;
		// 加载窗口布局
		mView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.window_xbox_pay_record, null);

		mIcon = (ImageView) DensityUtil.setView(mView, R.id.icon, mIcon);

		mTitle = (TextView) DensityUtil.setView(mView, R.id.title, mTitle);
		
		mGridLayout = (GridLayout) DensityUtil.setView(mView,
				R.id.gridlayout, mGridLayout);
		scrollView = (ScrollView) DensityUtil
				.setView(mView, R.id.scroll, mGridLayout);

		initEmpty();
		initUiParams();
		// Runs last because the response callback uses mEmptyLayout and mGridLayout, which must
		// already be set.
		queryRecord();
	}

	public void initEmpty() {
		mEmptyLayout = (RelativeLayout) DensityUtil.setView(mView,
				R.id.empty_layout, mEmptyLayout);
		mEmpty = (TextView) DensityUtil.setView(mView, R.id.empty_text,
				mEmptyLayout);
		mEmpty.setText("您还没有消费记录");
		DensityUtil.setTextSize(mEmpty, SDKConstants.TEXT_SIZE_36);
	}

	private void initUiParams() {
		DensityUtil.setTextSize(mTitle, SDKConstants.TEXT_SIZE_48);
		mTitle.setText("消费记录");
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.setContentView(mView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
	
	/**
	 * Main.userAccount is read when this runs, that is, once during construction.
	 */
	private void queryRecord() {
		InfoAPIPayRecord infoAPIPayRecord = new InfoAPIPayRecord(
				Main.userAccount);
		new CustomHttpResponseHandler(
				infoAPIPayRecord,
				new BasicResponse.APIFinishCallback() {
					@Override
					public void OnRemoteApiFinish(BasicResponse response) {
						int status = response.status;
						switch (status) {
						case 0:
							// A status-0 response is cast to the pay-record response type to read
							// its list.
							InfoAPIPayRecord.InfoAPIPayRecordResponse r = (InfoAPIPayRecord.InfoAPIPayRecordResponse) response;
							mRecorddatas = r.mList;
							initUiData();
							break;
						// The status code, message and Toast.LENGTH_LONG go to the shared helper
						// instead of a popup.
						case 90:
							HttpUtil.showHttpError(mContext, 90,
									"当前网络不稳定，请稍后重试。客服电话：400-0000-000",
									Toast.LENGTH_LONG);
							break;
						case 91:
							HttpUtil.showHttpError(mContext, 91,
									"服务器数据解析错误", Toast.LENGTH_LONG);
							break;
						case 93:
							HttpUtil.showHttpError(mContext, 93, "服务器连接超时",
									Toast.LENGTH_LONG);
							break;
						default:
							HttpUtil.showHttpError(mContext, status, response.msg, Toast.LENGTH_LONG);
							break;
						}
					}
				});
		CustomRestClient.execute(infoAPIPayRecord);
	}

	private void initUiData() {
		// A null or empty list shows the placeholder and adds no blocks; otherwise it is set
		// INVISIBLE, which still keeps its space in the layout.
		if (mRecorddatas == null || mRecorddatas.size() == 0) {
			mEmptyLayout.setVisibility(View.VISIBLE);
			return;
		}else{
			mEmptyLayout.setVisibility(View.INVISIBLE);
		}
		for (int i = 0; i < mRecorddatas.size(); i++) {
			// Records fill the grid row by row; with 3 columns, record index 4 goes to row 4/3 = 1
			// and column 4%3 = 1.
			int moduleRow = i / mColNum;
			int moduleCol = i % mColNum;
			XboxConsumeResultBlock xboxConsumeResultBlock = new  XboxConsumeResultBlock(mContext);
			// The model is set before initData, which fills the block from it; the block's mView
			// is what gets added to the grid.
			xboxConsumeResultBlock.payRecordModel = mRecorddatas
					.get(i);
			xboxConsumeResultBlock.initData();
			GridLayout.Spec rowSpec = GridLayout.spec(moduleRow, 1);
			GridLayout.Spec columnSpec = GridLayout.spec(moduleCol, 1);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams(
					rowSpec, columnSpec);
			mGridLayout.addView(xboxConsumeResultBlock.mView,
					params);
			
		}
	// Moves focus to the first block; the null check skips this when the grid has no child.
	if(mGridLayout.getChildAt(0) != null){
	mGridLayout.getChildAt(0).requestFocus();
	}

	}

}
