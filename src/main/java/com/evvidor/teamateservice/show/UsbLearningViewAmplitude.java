/*
 * Guides a connected USB controller through learning stages and shows the progress as text on a
 * View. The work runs on a worker thread in run(). It opens the device, claims its interfaces and
 * queues one UsbRequest per interrupt-IN endpoint. It then hands each report to handleData, which
 * drops reports that barely differ from the last accepted one and dispatches on mStage. Stick and
 * trigger stages record which byte positions change across samples and group them into scored
 * ranges that are cross-checked. onDraw runs on the UI thread and reads fields the worker writes;
 * setUsbDevice must be called before run().
 */
package com.evvidor.teamateservice.show;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;

import com.evvidor.teamateservice.Global;
import com.evvidor.teamateservice.devicemanager.USBProtocol.drivers.Joystick_Universal;
import com.evvidor.teamateservice.util.Util;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

public class UsbLearningViewAmplitude extends View implements Runnable{
	/**
	 * Set to the most recently constructed view by the constructor, so other code can reach it
	 * statically.
	 */
	public static UsbLearningViewAmplitude msInstance;
	
	UsbManager mUsbMgr;
	UsbDevice mDev;
	UsbDeviceConnection mUsbConn;
	/**
	 * Number of interrupt-IN endpoints that got a queued request; run() only enters its read loop
	 * when this is above zero.
	 */
	int mEndpointCnt = 0;
	/**
	 * Count of non-empty reads across all endpoints; run() uses it to decide when the
	 * idle-endpoint timeout starts to apply.
	 */
	int mReadSucceedCnt = 0;
	
	/**
	 * Read by the loop in run() and cleared there to stop it: on a final handleData result or when
	 * requestWait returns null.
	 */
	boolean mbRun = true;
	Paint mPaint;
	TextPaint mTextPaint;
	private String mStatusStr = "";
	private String mDataStrShowOrig = "";
	private String mDataStrShowAmplituded = "";
	private String mDataStrShowIdx = "";
	private String mDataStrShowSaved = "";
	
	Joystick_Universal mJoystickDriver = new Joystick_Universal();
	
	/**
	 * Per-request context attached as client data, so a completed request can be traced back to
	 * its buffer and endpoint indices. createTime and readSucceedCnt drive the timeout that drops
	 * endpoints that never deliver data.
	 */
	class EndpointData{
		int ifaceIdx;
		int endpointIdx;
		ByteBuffer bb;
		long createTime;
		int readSucceedCnt;
		
		EndpointData(int _ifaceIdx, int _endpointIdx, ByteBuffer _bb){
			this.ifaceIdx = _ifaceIdx;
			this.endpointIdx = _endpointIdx;
			this.bb = _bb;
			this.createTime = System.currentTimeMillis();
			this.readSucceedCnt = 0;
		}
	}
	
	public UsbLearningViewAmplitude(Context context) {
		super(context);

		msInstance = this;
		
		mPaint = new Paint();
		mPaint.setTextSize(30);
		mPaint.setAntiAlias(true);
		
		mTextPaint = new TextPaint(mPaint);
	}
	
	@Override
	public void onDraw(Canvas canvas) {

		canvas.drawText(mDataStrShowIdx, 100, 120, mPaint);
		canvas.drawText(mDataStrShowOrig, 100, 160, mPaint);
		canvas.drawText(mDataStrShowAmplituded, 100, 200, mPaint);
		canvas.drawText("" + mNotice, 100, 250, mPaint);
		canvas.drawText("" + mStatusStr, 100, 300, mPaint);
		
		// mLastTime stays 0 until run() has filled mBtnDataArr and mAbsDataArr, so this returns
		// before the loops below would touch null array elements.
		if(mLastTime <= 0)
			return;
		
		final int x0 = 820;
		int y = 120;
		int i;
		
		// One row per stick or trigger stage: the sample count, the changed byte indices, any
		// recognised ranges, then the chosen absolute and button ranges.
		for (i = 0; i < mAbsDataArr.length; ++i) {
			AbsStageData absData;

			absData = mAbsDataArr[i];
			
			String s = absData.datas.size() + "; ";
			for (Integer e : absData.changedBytes) {
				s = s + e + ", ";
			}
			for (ValueRange e : absData.ranges) {
				String s2 = String.format("", e.begin, e.end);
				s = s + s2;
			}
			if (absData.absRange != null) {
				String s2 = String.format("; AbsRange[%d, %d)",
						absData.absRange.begin, absData.absRange.end);
				s = s + s2;

			}
			if (absData.btnRange != null) {
				String s2 = String.format("; btnRange[%d, %d)",
						absData.btnRange.begin, absData.btnRange.end);
				s = s + s2;
			}

			canvas.drawText(s, x0, y, mPaint);

		    y += 40;			
		}
		
		// Rows for button stages follow the stage rows and advance by 40 pixels even when a slot
		// holds no data, so each row keeps a fixed position.
		for (i = 0; i < mBtnDataArr.length; ++i) {
			BtnStageData btnData = mBtnDataArr[i];
			if (btnData.data != null) {
				String s = Util.bytesHexString(btnData.data, 0, btnData.data.length);
				canvas.drawText(s, x0, y, mPaint);

				
			}
			
		    y += 40;
		}	
	}
	
	public void setUsbDevice(UsbManager usbmgr, UsbDevice dev)
	{
		mUsbMgr = usbmgr;
		mDev = dev;
	}
	
	private void claimInterfaceAndFillEndPointList()
	{
		int nIface;
		int ifaceIdx;
		int nEndpoint;
		int endpointIdx;
		UsbInterface iface;
		UsbEndpoint endpoint;
		
		nIface = mDev.getInterfaceCount();
		for (ifaceIdx=0; ifaceIdx<nIface; ++ifaceIdx) {
			// 获得设备接口  
			iface = mDev.getInterface(ifaceIdx);
			// 独占该接口
			if (true == mUsbConn.claimInterface(iface, true)) {
				nEndpoint = iface.getEndpointCount(); 
				for (endpointIdx = 0; endpointIdx<nEndpoint; ++endpointIdx) {
					endpoint = iface.getEndpoint(endpointIdx);
					// Only interrupt IN endpoints carry the controller reports read here; every
					// other endpoint is skipped.
					if (endpoint.getDirection() == UsbConstants.USB_DIR_IN  
				    && endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
						mEndpointCnt += 1;
						
						// The buffer is sized to the endpoint's maximum packet size, so one report
						// fits in a single request.
						ByteBuffer bb = ByteBuffer.allocate(endpoint.getMaxPacketSize());
						UsbRequest req = new UsbRequest();
						
						EndpointData ep = new EndpointData(ifaceIdx, endpointIdx, bb);
						// The EndpointData travels with the request and comes back from
						// requestWait in run(), where it identifies the endpoint and its buffer.
						req.setClientData(ep);
						
						req.initialize(mUsbConn, endpoint);
						// queue(buffer,maxbuffer)
						req.queue(bb, bb.capacity());	
					}
				}
			}
		}		
	}
	
	/**
	 * Time of the last stage change; saveAbsValue ignores samples for 2000 ms after it.
	 */
	private long mLastTime = 0;
	private byte[] mLastAmplitudedData = null;
	private String mNotice = "";
	
	/**
	 * Stages 1 to 15 are buttons and 16 to 19 are sticks and triggers. Subtracting
	 * mBtnDataArr.length (16) from an axis stage gives its mAbsDataArr slot, so STAGE_ABS_L2 (18)
	 * maps to slot 2.
	 */
	private static final int STAGE_BASE_VALUE = 0;
	private static final int STAGE_BTN_A = 1;
	private static final int STAGE_BTN_B = 2;
	private static final int STAGE_BTN_X = 3;
	private static final int STAGE_BTN_Y = 4;
	private static final int STAGE_BTN_UP = 5;
	private static final int STAGE_BTN_DOWN = 6;
	private static final int STAGE_BTN_LEFT = 7;
	private static final int STAGE_BTN_RIGHT = 8;
	private static final int STAGE_BTN_THUMBL = 9;
	private static final int STAGE_BTN_THUMBR = 10;
	private static final int STAGE_BTN_L1 = 11;
	private static final int STAGE_BTN_R1 = 12;
	private static final int STAGE_BTN_HOME = 13;
	private static final int STAGE_BTN_START = 14;
	private static final int STAGE_BTN_BACK = 15;
	
	private static final int STAGE_ABS_LEFT_STICK = 16;
	private static final int STAGE_ABS_RIGHT_STICK = 17;
	private static final int STAGE_ABS_L2 = 18;
	private static final int STAGE_ABS_R2 = 19;
	private static final int STAGE_SAVE = 20;
	private static final int STAGE_FINISHED = 21;
	
	private int mStage = STAGE_BASE_VALUE;
	/**
	 * When true, handleData passes only reports that differ noticeably from the previous accepted
	 * report.
	 */
	private boolean mbNeedAmplitude = true;
	
	/**
	 * Resetting mLastTime here restarts the 2000 ms settling delay that saveAbsValue applies to
	 * the new stage.
	 */
	private void nextStage(int nextStage, String notice, long curTime) {
		mStage = nextStage;
		mNotice = notice;
		mLastTime = curTime;
	}
	
	private void saveBaseValue(int curStage, int nextStage, byte[] data,
			String noticeMsg, long curTime) {
		mBaseValue = data;
		nextStage(nextStage, noticeMsg, curTime);
	}
	
	private void saveBtnValue(int curStage, int nextStage, byte[] data,
			String noticeMsg, long curTime) {
		
	}
	
	private void saveAbsValue(int curStage, int nextStage, byte[] data, String noticeMsg,
			long curTime, int eventCnt) {

		// Samples taken within 2 s of the stage change are discarded. After that, each accepted
		// report is appended until eventCnt samples exist. Then the changed bytes are computed and
		// the stage advances.
		if (curTime - mLastTime > 2000) {
			AbsStageData absData;
			
			absData = mAbsDataArr[curStage - mBtnDataArr.length];
			absData.datas.addLast(data);

			if (absData.datas.size() >= eventCnt) {
				recognizeAbsValue(absData);
				nextStage(nextStage, noticeMsg, curTime);				
			}
		}		
	}
	
	class BtnStageData{
		public byte[] data;
	}
	
	class ValueRange {
		int begin;
		int end;

		/**
		 * Ranges are half-open: begin is included and end is excluded, so [3, 7) covers indices 3
		 * to 6 and has width 4.
		 */
		void setRange(int _begin, int _end) {
			begin = _begin;
			end = _end;
		}

		boolean contains(int pos) {
			return pos >= begin && pos < end;
		}
		
		int width(){
			return end - begin;
		}
		
		@Override
		public boolean equals(Object obj) {
			boolean b = false;
			
			if (obj instanceof ValueRange) {
				ValueRange o = (ValueRange) obj;
				b = begin == o.begin && end == o.end;
			}
			
			return b;
		}
	}
	
	class AbsStageData{
		/**
		 * datas holds raw samples in arrival order. changedBytes is a sorted set of byte indices
		 * that differed between consecutive samples. ranges holds runs of consecutive changed
		 * indices found by the recognisers.
		 */
		public LinkedList<byte[]> datas = new LinkedList<byte[]>();
		public TreeSet<Integer> changedBytes = new TreeSet<Integer>();
		public LinkedList<ValueRange> ranges = new LinkedList<ValueRange>();
		public ValueRange absRange;
		public ValueRange btnRange;
	}
	
	BtnStageData[] mBtnDataArr = new BtnStageData[16];
	AbsStageData[] mAbsDataArr = new AbsStageData[4];
	private byte[] mBaseValue;
	
	private final int HANDLE_RESULT_PROCESSING = 0;
	private final int HANDLE_RESULT_FAILED = 1;
	private final int HANDLE_RESULT_SUCCESSFUL = 2;
	
	/**
	 * A report passes the filter only if at least one byte moves by more than this amount.
	 */
	private final int AMPLITUDE_FILTER_THRESHOLD = 3;
	
	private int handleData(byte[] arr, int nReadCnt)
	{
		int result = HANDLE_RESULT_PROCESSING;
		// Copies only the bytes actually read, because the endpoint buffer is reused for the next
		// request.
		byte[] data = new byte[nReadCnt];
		System.arraycopy(arr, 0, data, 0, nReadCnt);
		mDataStrShowOrig = Util.bytesHexString(data, 0, nReadCnt);
		
		if (mbNeedAmplitude) {
			// The first report only seeds the comparison baseline and is not handed to any stage.
			if (mLastAmplitudedData == null) {
				mLastAmplitudedData = data;
				return result;
			}
			
			if (!isValidAmplitudeData(mLastAmplitudedData, data)) {
				return result;
			}
			
			mDataStrShowAmplituded = Util.bytesHexString(data, 0, nReadCnt);
			mLastAmplitudedData = data;
		}
		
		long curTime = System.currentTimeMillis();

		switch (mStage) {
		case STAGE_BASE_VALUE:
			saveBaseValue(mStage, STAGE_ABS_LEFT_STICK, data, "", curTime);
			break;
		case STAGE_BTN_A:
			saveBtnValue(mStage, STAGE_BTN_B, data, "", curTime);
			break;
		case STAGE_BTN_B:
			saveBtnValue(mStage, STAGE_BTN_X, data, "", curTime);
			break;
		case STAGE_BTN_X:
			saveBtnValue(mStage, STAGE_BTN_Y, data, "", curTime);
			break;
		case STAGE_BTN_Y:
			saveBtnValue(mStage, STAGE_BTN_UP, data, "", curTime);
			break;
		case STAGE_BTN_UP:
			saveBtnValue(mStage, STAGE_BTN_DOWN, data, "", curTime);
			break;
		case STAGE_BTN_DOWN:
			saveBtnValue(mStage, STAGE_BTN_LEFT, data, "", curTime);
			break;
		case STAGE_BTN_LEFT:
			saveBtnValue(mStage, STAGE_BTN_RIGHT, data, "", curTime);
			break;
		case STAGE_BTN_RIGHT:
			saveBtnValue(mStage, STAGE_BTN_THUMBL, data, "", curTime);
			break;
		case STAGE_BTN_THUMBL:
			saveBtnValue(mStage, STAGE_BTN_THUMBR, data, "", curTime);
			break;
		case STAGE_BTN_THUMBR:
			saveBtnValue(mStage, STAGE_BTN_L1, data, "", curTime);
			break;	
		case STAGE_BTN_L1:
			saveBtnValue(mStage, STAGE_BTN_R1, data, "", curTime);
			break;
		case STAGE_BTN_R1:
			saveBtnValue(mStage, STAGE_BTN_HOME, data, "", curTime);
			break;
		case STAGE_BTN_HOME:
			saveBtnValue(mStage, STAGE_BTN_START, data, "", curTime);
			break;
		case STAGE_BTN_START:
			saveBtnValue(mStage, STAGE_BTN_BACK, data, "", curTime);
			break;
		case STAGE_BTN_BACK:
			saveBtnValue(mStage, STAGE_SAVE, data, "", curTime);
			break;
			
		// Sticks take 50 samples and triggers take 20. Once the right stick, or the right trigger,
		// finishes and the stage has advanced, both sides are recognised together; a failure ends
		// the read loop in run().
		case STAGE_ABS_LEFT_STICK:
			saveAbsValue(mStage, STAGE_ABS_RIGHT_STICK, data, "", curTime, 50);
			break;
		case STAGE_ABS_RIGHT_STICK:
			saveAbsValue(mStage, STAGE_ABS_L2, data, "", curTime, 50);
			if(mStage == STAGE_ABS_L2){
				if(!stick_recognizeRanges()){
					return HANDLE_RESULT_FAILED;
				}
			}
			break;
		case STAGE_ABS_L2:
			saveAbsValue(mStage, STAGE_ABS_R2, data, "", curTime, 20);
			break;
		case STAGE_ABS_R2:
			saveAbsValue(mStage, STAGE_BTN_A, data, "", curTime, 20);
			if(mStage == STAGE_BTN_A){
				if(!trigger_recognizeRanges()){
					return HANDLE_RESULT_FAILED;
				}
			}
			break;
		// Fills in the driver's identity from the device and moves to STAGE_FINISHED. The next
		// accepted report then returns HANDLE_RESULT_SUCCESSFUL, which stops run().
		case STAGE_SAVE:
			mJoystickDriver.setName("TEA_JOYSTICK");
			mJoystickDriver.setVenderId(mDev.getVendorId());
			mJoystickDriver.setProductId(mDev.getProductId());
			mStage = STAGE_FINISHED;
			break;
		case STAGE_FINISHED:
			return HANDLE_RESULT_SUCCESSFUL;
		}

		return result;
	}
	
	/**
	 * Returns false for reports of different length. Otherwise returns true when any byte pair
	 * differs by more than the threshold. When the two signed bytes have opposite signs, the
	 * values are added instead of subtracted: 5 and 1 give 4 and pass, while 5 and -6 give -1 and
	 * do not.
	 */
	private boolean isValidAmplitudeData(byte[] data1, byte[] data2){
		boolean b = false;
		
		if (data1.length == data2.length) {
			for (int i = 0; i < data2.length; ++i) {
				byte b1 = data1[i];
				byte b2 = data2[i];
				int diff;
						
				if ((b1 > 0 && b2 < 0) || (b1 < 0 && b2 > 0)) {
					diff = b1 + b2;
				}else{
					diff = b1 - b2;
				}
				
				if(Math.abs(diff)>AMPLITUDE_FILTER_THRESHOLD){
					b = true;
					break;
				}
			}
		}		
		return b;
	}
	
	/**
	 * Walks value1's length, so value2 must be at least as long. Differing indices accumulate into
	 * the shared sorted set across calls.
	 */
	private void compareValueForChangedBytes(byte[] value1, byte[] value2,
			TreeSet<Integer> changedBytes) {
		
		for (int i = 0; i < value1.length; ++i) {
			if(value1[i] != value2[i])
			{
				changedBytes.add(i);
			}
		}		
	}
	
	/**
	 * Compares each sample only with the one before it, so a byte counts as changed if it moved at
	 * any point in the sequence.
	 */
	private void recognizeAbsValue(AbsStageData absData) {
		byte[] value1, value2;
	
		value1 = null;
		for (byte[] e : absData.datas) {
			if (value1 == null) {
				value1 = e;
			}else{
				value2 = e;
				compareValueForChangedBytes(value1, value2, absData.changedBytes);
				value1 = value2;
			}
		}		
	}
	
	/**
	 * Tests every position of range1 against range2; an empty range1 never overlaps.
	 */
	private boolean isOverlapRanges(ValueRange range1, ValueRange range2) {
		boolean b = false;
		
		for (int pos = range1.begin; pos < range1.end; ++pos) {
			if(range2.contains(pos)){
				b = true;
				break;
			}
		}
		
		return b;
	}
	
	/**
	 * Runs shorter than 2 bytes are not stored and cost nothing. Stored runs whose width is not 2,
	 * 4, 8 or 16 return a 10-point penalty.
	 */
	private int stick_appendToRangeList(AbsStageData stickData,
			int begin, int end) {
		int score = 0;
		final int WIDTH_ERR_SCORE = 10;
		
		int width;

		width = end - begin;
		if (width > 1) {
			ValueRange valueRange;

			valueRange = new ValueRange();
			valueRange.setRange(begin, end);
			stickData.ranges.addLast(valueRange);
			
			switch (width) {
			case 2:
			case 4:
			case 8:
			case 16:
				break;
			default:
				score += WIDTH_ERR_SCORE;
				break;
			}
		}	
		
		return score;
	}
		
	/**
	 * Splits the sorted changed indices into consecutive runs. For {3,4,5,6,10}, index 10 breaks
	 * the run and stores [3,7) with width 4. The final run [10,11) is too short to store, so one
	 * range remains and the score is 100. Penalties apply for odd widths and 10 per extra range;
	 * no ranges gives 0.
	 */
	private int stick_recognizeRanges(AbsStageData stickData) {
		int score = 100;
		final int RANGE_ERR_SCORE = 10;
		
		int i, pos, begin;
		
		i = pos = 0;
		begin = -1;
		for (Integer e : stickData.changedBytes) {
			i = e.intValue();
			
			if (begin == -1) {
				begin = i;
			} else {
				if (i != pos + 1) {
					score -= stick_appendToRangeList(stickData, begin, pos + 1);
					begin = i;
				}
			}
			pos = i;
		}
		
		score -= stick_appendToRangeList(stickData, begin, pos + 1);	
		
		pos = stickData.ranges.size();
		if (pos == 0) {
			score = 0;
		} else {
			if (pos > 1) {
				score -= RANGE_ERR_SCORE * (stickData.ranges.size() - 1);
			}
		}
		
		return score;
	}
	
	/**
	 * Drops candidates narrower than the reference. Wider ones are trimmed at both ends where they
	 * overlap the reference and kept only if they then match its width; for reference [2,6),
	 * candidate [2,10) trims to [6,10). Survivors are sorted with comp and the first is returned,
	 * or null if none survive.
	 */
	private ValueRange stick_selectCloseRange(ValueRange example100,
			AbsStageData absData, Comparator<ValueRange> comp) {
		ValueRange r = null;

		int width = example100.width();
		for (Iterator<ValueRange> it = absData.ranges.iterator(); it.hasNext(); ) {
			ValueRange e = it.next();
			int width_e = e.width();
			
			if (width_e < width) {
				// Iterator.remove is used because the list is modified while it is being iterated.
				it.remove();
			} else if (width_e > width) {
				int i;

				for (i = e.begin; i < e.end; ++i) {
					if (example100.contains(i)) {
						e.begin++;
					} else {
						break;
					}
				}
				
				for (i = e.end - 1; i >= e.begin; --i) {
					if (example100.contains(i)) {
						e.end--;
					} else {
						break;
					}
				}
				
				width_e = e.width();
				if (width_e != width) {
					it.remove();
				}

			}
		}

		if (absData.ranges.size() > 1) {
			Collections.sort(absData.ranges, comp);
		}
		
		if (absData.ranges.size() > 0) {
			r = absData.ranges.getFirst();
		}
		
		return r;
	}
	
	/**
	 * A side scoring exactly 100 has one clean range and serves as the reference. If both are
	 * clean, each side takes its first range. If only one is clean, the other side's range is
	 * chosen to match its width. The final check requires equal widths and no overlap between the
	 * two ranges.
	 */
	private boolean stick_recognizeRanges() {
		boolean b = false;
		
		AbsStageData lStick = mAbsDataArr[STAGE_ABS_LEFT_STICK-mBtnDataArr.length];
		AbsStageData rStick = mAbsDataArr[STAGE_ABS_RIGHT_STICK-mBtnDataArr.length];
		
		int lScore, rScore;

		lScore = stick_recognizeRanges(lStick);
		Log.e(Global.LOG_TAG, String.format("lScore=%d", lScore));
		if(lScore == 0){
			mStatusStr = "left score = 0";
			return b;
		}
			
		rScore = stick_recognizeRanges(rStick);
		Log.e(Global.LOG_TAG, String.format("rScore=%d", rScore));
		if(rScore == 0){
			mStatusStr = "right score = 0";
			return b;
		}
		
		if (lScore == 100 && rScore == 100) {
			// use lefter range
			lStick.absRange = lStick.ranges.getFirst();
			rStick.absRange = rStick.ranges.getFirst();
		} else if (lScore == 100) {
			// The right stick's candidates are ordered by ascending begin, so the leftmost
			// matching range is chosen.
			Comparator<ValueRange> comp = new Comparator<ValueRange>() {

				@Override
				public int compare(ValueRange lhs, ValueRange rhs) {
					return lhs.begin - rhs.begin;
				}
			};
			
			lStick.absRange = lStick.ranges.getFirst();
			ValueRange er = stick_selectCloseRange(lStick.absRange, rStick, comp);
			if (er == null) {
				mStatusStr = "can not select right range";
				return b;
			}
			rStick.absRange = er;
		} else if (rScore == 100) {
			// The left stick's candidates are ordered by descending begin, so the matching range
			// with the largest begin is chosen.
			Comparator<ValueRange> comp = new Comparator<ValueRange>() {

				@Override
				public int compare(ValueRange lhs, ValueRange rhs) {
					return rhs.begin - lhs.begin;
				}
			};
			
			rStick.absRange = rStick.ranges.getFirst();
			ValueRange er = stick_selectCloseRange(rStick.absRange, lStick, comp);
			if (er == null) {
				mStatusStr = "can not select left range";
				return b;
			}
			lStick.absRange = er;
		} else {
			mStatusStr = "score are all not 100";
			return b;
		}
		
		// check ranges
		do{
			if (lStick.absRange.width() != rStick.absRange.width()) {
				mStatusStr = "different stick range width";
				break;
			}
			
			if(isOverlapRanges(lStick.absRange, rStick.absRange)){
				mStatusStr = "overlap nice ranges";
				break;
			}
			
			b = true;
			mStatusStr = "stick ranges ok";
		}while(false);		
		
		return b;
	}
	
	/**
	 * Unlike sticks, single-byte runs are kept. Widths 1, 2 and 4 carry no penalty and any other
	 * width costs 10.
	 */
	private int trigger_appendToRangeList(AbsStageData triggerData,
			int begin, int end) {
		int score = 0;
		int width;

		width = end - begin;
		if (width > 0) {
			ValueRange valueRange;

			valueRange = new ValueRange();
			valueRange.setRange(begin, end);
			triggerData.ranges.addLast(valueRange);
			
			switch (width) {
			case 1:
			case 2:
			case 4:	
				break;
			default:
				score += 10;
				break;
			}
		}	
		
		return score;
	}

	/**
	 * Removes byte indices already claimed by a stick's absRange, so stick jitter recorded during
	 * trigger sampling is not taken as trigger data. The stick's absRange must already be set.
	 */
	private void trigger_clearStickBytes(AbsStageData triggerData,
			AbsStageData stickData) {

		for (Iterator<Integer> e_ite = triggerData.changedBytes.iterator(); e_ite
				.hasNext();) {
			int i;

			i = e_ite.next().intValue();
			if (stickData.absRange.contains(i)) {
				e_ite.remove();
			}
		}
	}
	
	private int trigger_recognizeRanges(AbsStageData triggerData) {
		int score = 100;
		
		int i, pos, begin;
		
		i = pos = 0;
		begin = -1;
		
		AbsStageData lStick = mAbsDataArr[STAGE_ABS_LEFT_STICK-mBtnDataArr.length];
		AbsStageData rStick = mAbsDataArr[STAGE_ABS_RIGHT_STICK-mBtnDataArr.length];		
		trigger_clearStickBytes(triggerData, lStick);
		trigger_clearStickBytes(triggerData, rStick);

		for (Integer e : triggerData.changedBytes) {
			i = e.intValue();
			
			if (begin == -1) {
				begin = i;
			} else {
				if (i != pos + 1) {
					score -= trigger_appendToRangeList(triggerData, begin, pos + 1);
					begin = i;
				}
			}
			pos = i;
		}
		
		score -= trigger_appendToRangeList(triggerData, begin, pos + 1);	
		
		// The score is zero when no range or more than two ranges remain after stick bytes are
		// removed.
		pos = triggerData.ranges.size();
		if (pos == 0) {
			score = 0;
		} else if(pos>2){
			score = 0;
		}
		
		return score;

	}
	
	private boolean trigger_recognizeRanges() {
		boolean b = false;
		
		AbsStageData lTrigger = mAbsDataArr[STAGE_ABS_L2-mBtnDataArr.length];
		AbsStageData rTrigger = mAbsDataArr[STAGE_ABS_R2-mBtnDataArr.length];
		
		int lScore, rScore;

		lScore = trigger_recognizeRanges(lTrigger);
		rScore = trigger_recognizeRanges(rTrigger);
		
		mStatusStr = String.format("trigger scores: %d, %d", lScore, rScore);

		// Both triggers need a positive score; the status line shows both scores either way.
		b = lScore > 0 && rScore > 0;
		return b;
	}
	
	@Override
	public void run() {
		mUsbConn = mUsbMgr.openDevice(mDev);
		if (mUsbConn != null) {
			claimInterfaceAndFillEndPointList();

			if (mEndpointCnt > 0) {
				int i;

				// The stage arrays are filled before mLastTime is set, because onDraw treats a
				// non-zero mLastTime as the sign that they are ready.
				for (i = 0; i < mBtnDataArr.length; ++i) {
					mBtnDataArr[i] = new BtnStageData();
				}

				for (i = 0; i < mAbsDataArr.length; ++i) {
					mAbsDataArr[i] = new AbsStageData();
				}

				mLastTime = System.currentTimeMillis();

				while (mbRun) {
					// 抽取本次读取数据
					long curTime = System.currentTimeMillis();
					UsbRequest req = mUsbConn.requestWait();

					if (req != null) {
						EndpointData ep = (EndpointData) req.getClientData();
						if (ep != null) {
							// The code takes the buffer position after completion as the number of
							// bytes received.
							int nReadCnt = ep.bb.position();

							DebugInfoShow.msInstance
									.addScrollDebugInfo2(String
											.format("Read from %d, %d: %d bytes",
													ep.ifaceIdx,
													ep.endpointIdx, nReadCnt));

							if (nReadCnt > 0) {
								ep.readSucceedCnt += 1;
								mReadSucceedCnt += 1;

								// 解析数据
								byte[] buffer = ep.bb.array();
								// Any result other than PROCESSING, whether success or failure,
								// ends the read loop after this pass.
								if (handleData(buffer, nReadCnt) != HANDLE_RESULT_PROCESSING) {
									mbRun = false;
								}
								
								postInvalidate();
							}
														
							boolean bReq = true;
							// Once any endpoint has produced data, an endpoint that has had no
							// reads for over 3000 ms since createTime is cancelled and not
							// re-queued. Until the first successful read anywhere, createTime
							// keeps moving forward, so idle endpoints are not timed out while the
							// device is silent.
							if (mReadSucceedCnt > 0) {
								if (curTime- ep.createTime > 3000 && ep.readSucceedCnt <= 0)
								{
									bReq = false;
									req.setClientData(null);
									req.cancel();
									req.close();
								}
							} else {
								ep.createTime = curTime;
							}

							if (bReq) {
								// The position is reset so the next completion's position again
								// equals the bytes read.
								ep.bb.position(0);
								// queue(buffer,maxbuffer)
								req.queue(ep.bb, ep.bb.capacity());
							}
						}
					} else {
						mbRun = false;
					}
				}
			}

			// Runs after the loop ends for any reason, releasing every interface before the
			// connection is closed.
			int nIFace = mDev.getInterfaceCount();
			for (int idx = 0; idx < nIFace; idx++)
				mUsbConn.releaseInterface(mDev.getInterface(idx));

			// 关闭设备
			mUsbConn.close();
		}
		// Cleared even when openDevice returned null, so the flag does not stay set after a failed
		// start.
		Global.USB_JOYSTICK_LEARNING_VIEW_SHOWING = false;
	}	
}
