/*
 * Guides the user through pressing each joystick control while reading reports from the USB
 * device's interrupt IN endpoints on the thread that calls run, after setUsbDevice has supplied
 * the manager and device. Each completed UsbRequest is copied, averaged over recent reports by
 * smoothData, and passed to handleData, which moves mStage forward. Button stages store one
 * changed report each, and axis stages collect several. At STAGE_SAVE the data go into a
 * Joystick_Universal, and the next report stops the loop. onDraw shows the latest raw and smoothed
 * hex and what has been recorded, and the reading thread triggers redraws through postInvalidate.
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
import android.view.View;

import com.evvidor.teamateservice.Global;
import com.evvidor.teamateservice.devicemanager.USBProtocol.drivers.Joystick_Universal;
import com.evvidor.teamateservice.util.Util;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Usb摇杆学习界面
 */
public class UsbLearningView extends View implements Runnable 
{
	/**
	 * Stages 1 to 15 are also slots in mBtnDataArr, with slot 0 holding the idle report. Stages 16
	 * to 19, minus 16, are slots in mAbsDataArr.
	 */
	private static final int STAGE_WAITING = 0;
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
	
	/**
	 * Set to the most recently constructed view.
	 */
	public static UsbLearningView msInstance = null;
	/**
	 * Number of recent reports that smoothData averages.
	 */
	private static final int SMOOTH_CACHE_NUM = 20;
 	
    UsbManager mUsbMgr;
    UsbDevice mDev;
    UsbDeviceConnection mUsbConn;
    /**
     * Counts queued interrupt IN endpoints; when it stays zero, run skips the read loop.
     */
    int mEndpointCnt = 0;

    /**
     * Attached to each UsbRequest as client data, so a request returned by requestWait leads back
     * to its buffer and counters.
     */
    class EndpointData
    {
        ByteBuffer bb;
        int ifaceIdx;
        int endpointIdx;
        long createTime;
        int readSucceedCnt;

        EndpointData(int _ifaceIdx, int _endpointIdx, ByteBuffer _bb) {
            ifaceIdx = _ifaceIdx;
            endpointIdx = _endpointIdx;
            bb = _bb;
            createTime = System.currentTimeMillis();
            readSucceedCnt = 0;
        }
    }

    /**
     * Successful reads across all endpoints. Until the first one, no endpoint can time out.
     */
    int mReadSucceedCnt = 0;
    
    /**
     * Cleared at STAGE_FINISHED; the loop also ends when requestWait returns null.
     */
    boolean mbRun = true;
    Paint mPaint;
    /**
     * Time of the last stage change. It stays 0 until run has allocated both arrays, so onDraw
     * reads them only after that.
     */
    private long mLastTime = 0;
    private String mNotice = "";
    private String mDataStrShowOrig = "";
    private String mDataStrShowSmooth = "";
    private int mStage = STAGE_WAITING;
    /**
     * The last report seen while waiting, treated as the idle state; reports equal to it are never
     * recorded.
     */
    private byte[] mDefaultData;
    class BtnStageData
    {
    	public byte[] data;
    };
    /**
     * Slot 0 holds the idle report, and slots 1 to 15 hold buttons A through BACK.
     */
    BtnStageData[] mBtnDataArr = new BtnStageData[16];
    class AbsStageData
    {
    	public LinkedList<byte[]> datas = new LinkedList<byte[]>();
    };
    /**
     * Left stick, right stick, L2 and R2, in stage order.
     */
    AbsStageData[] mAbsDataArr = new AbsStageData[4];
    /**
     * A ring of the last SMOOTH_CACHE_NUM reports; once it is full, mSmoothCacheIdx is the next
     * slot to overwrite.
     */
    private ArrayList<byte[]> mSmoothCache = new ArrayList<byte[]>(SMOOTH_CACHE_NUM);
    private int mSmoothCacheIdx = 0;
    
    public UsbLearningView(Context ctx) {
        super(ctx);
        msInstance = this;
        mPaint = new Paint();
        mPaint.setTextSize(30);
        mPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
    	canvas.drawText(mDataStrShowOrig, 100, 120, mPaint);
        canvas.drawText(mDataStrShowSmooth, 100, 160, mPaint);
        canvas.drawText(mNotice + "", 100, 200, mPaint);
        // The right column has one row per slot, 40 px apart. The 16 button rows come first, so
        // the first axis count sits at y 120+16*40 = 760.
        final int x = 820;
        int y = 120;
        if(mLastTime > 0)
        {
        	for(int i=0; i<mBtnDataArr.length; ++i)
        	{
        		// An unrecorded slot leaves a blank row, so each row's position still matches its
        		// slot.
        		if(mBtnDataArr[i].data != null)
        		{
        			canvas.drawText(Util.bytesHexString(mBtnDataArr[i].data, 0, mBtnDataArr[i].data.length), x, y, mPaint);
        		}
        		
        		y += 40;
        	}
        	
        	for(int i=0; i<mAbsDataArr.length; ++i)
        	{
        		canvas.drawText(mAbsDataArr[i].datas.size() + "", x, y, mPaint);
        		
        		y += 40;
        	}
        }
    }

    public void setUsbDevice(UsbManager usbmgr, UsbDevice dev)
    {
        mUsbMgr = usbmgr;
        mDev = dev;
    }

    private void claimInterfaceAndFillEndPointList()
    {
        int nIface = mDev.getInterfaceCount();
        for (int ifaceIdx = 0; ifaceIdx < nIface; ifaceIdx++)
        {
            UsbInterface iface = mDev.getInterface(ifaceIdx);
            // Passing true lets Android detach a kernel driver that holds the interface.
            if (mUsbConn.claimInterface(iface, true))
            {
                for (int endpointIdx = 0, nEndpoint = iface.getEndpointCount(); endpointIdx < nEndpoint; endpointIdx++)
                {
                    UsbEndpoint endpoint = iface.getEndpoint(endpointIdx);

                    // Only interrupt IN endpoints are read; all other endpoints are skipped.
                    if (endpoint.getDirection() != UsbConstants.USB_DIR_IN || endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_INT)
                    {
                        continue;
                    }

                    mEndpointCnt++;

                    // Each request is queued at once with a buffer of the endpoint's max packet
                    // size, so requestWait has something to return.
                    ByteBuffer bb = ByteBuffer.allocate(endpoint.getMaxPacketSize());
                    UsbRequest req = new UsbRequest();
                    req.setClientData(new EndpointData(ifaceIdx, endpointIdx, bb));
                    req.initialize(mUsbConn, endpoint);
                    req.queue(bb, bb.capacity());
                }
            }
        }
    }

    @Override
    public void run()
    {
        mUsbConn = mUsbMgr.openDevice(mDev);
        // If the device cannot be opened, the Global flag is cleared and no reading takes place.
        if (mUsbConn == null)
        {
            Global.USB_JOYSTICK_LEARNING_VIEW_SHOWING = false;
            return;
        }
        
        claimInterfaceAndFillEndPointList();
        if (mEndpointCnt > 0)
        {
            // The arrays are filled before mLastTime becomes non-zero, which is the condition
            // onDraw checks.
            for(int i=0; i<mBtnDataArr.length; ++i)
            {
            	mBtnDataArr[i] = new BtnStageData();
            }
            for(int i=0; i<mAbsDataArr.length; ++i)
            {
            	mAbsDataArr[i] = new AbsStageData();
            }
            
        	mLastTime = System.currentTimeMillis();
        	
            while (mbRun)
            {
                long curTime = System.currentTimeMillis();
                
                // Blocks until any queued request completes.
                UsbRequest req = mUsbConn.requestWait();
                if (req == null)
                {
                    break;
                }
                
                EndpointData data = (EndpointData)req.getClientData();
                if (data == null)
                {
                    continue;
                }
                int transSize = data.bb.position(); //本次读取的数据长度.
                DebugInfoShow.msInstance.addScrollDebugInfo2(String.format("", data.ifaceIdx, data.endpointIdx, transSize));
                if (transSize > 0)
                {
                    data.readSucceedCnt++;
                    mReadSucceedCnt++;

                    // The backing array is reused by the next queue call, and only its first
                    // transSize bytes are valid.
                    byte[] buffer = data.bb.array();
                    mDataStrShowOrig = Util.bytesHexString(buffer, 0, transSize);
                    handleData(buffer, transSize);
                    
                	postInvalidate();
                }
                
                boolean bReq = true;
                // After the device has sent anything, an endpoint still silent more than 3000 ms
                // after its createTime is cancelled, closed and not queued again. Before that
                // point, createTime keeps being refreshed.
                if (mReadSucceedCnt > 0)
                {
                    if (curTime - data.createTime > 3 * 1000 && data.readSucceedCnt <= 0)
                    {
                        //当设备没有反馈数据时，清除request
                        bReq = false;
                        req.setClientData(null);
                        req.cancel();
                        req.close();
                    }
                }
                else
                {
                    data.createTime = curTime;
                }

                if (bReq)
                {
                    // Rewinding keeps the next completion's position equal to its report length.
                    data.bb.position(0);
                    req.queue(data.bb, data.bb.capacity());
                }
            }
        }

        // Runs after the loop and also when no endpoint was found.
        int nIFace = mDev.getInterfaceCount();
        for (int idx = 0; idx < nIFace; idx++)
        {
            mUsbConn.releaseInterface(mDev.getInterface(idx));
        }
        mUsbConn.close();

        Global.USB_JOYSTICK_LEARNING_VIEW_SHOWING = false;
    }
    
    private void saveBtn(int currentStage, int nextStage, byte[] data, String notice, long curTime)
    {
    	// The 500 ms gap after the last stage change stops one press from filling several stages.
    	// If A is recorded at t=1000, B can be recorded only after t=1500.
    	if(Util.isEquals(data, mDefaultData) || curTime - mLastTime <= 500)
    	{
    		return;
    	}
    	
    	mBtnDataArr[currentStage].data = data;
    	
		mStage = nextStage;
		mNotice = notice;
		mLastTime = curTime;
    }
    
    /**
     * After a 2000 ms gap, every non-idle report is added to the axis slot, and the stage moves on
     * once eventCnt reports have been collected. mLastTime changes only on that move.
     */
    private void saveAbs(int currentStage, int nextStage, byte[] data, String notice, long curTime, int eventCnt)
    {
    	if(Util.isEquals(data, mDefaultData) || curTime - mLastTime <= 2000)
    	{
    		return;
    	}
    	
    	mAbsDataArr[currentStage-mBtnDataArr.length].datas.addLast(data);
    	if(mAbsDataArr[currentStage-mBtnDataArr.length].datas.size() < eventCnt)
    	{
    		return;
    	}
    	
		mStage = nextStage;
		mNotice = notice;
		mLastTime = curTime;
    }
    
    private void handleData(final byte[] buffer, final int transSize)
    {
    	// Copies just the received bytes, because the shared buffer is about to be reused.
    	byte[] data = new byte[transSize];
    	System.arraycopy(buffer, 0, data, 0, transSize);
    	
    	mDataStrShowOrig = Util.bytesHexString(data, 0, transSize);
    	
    	// Smoothing comes before the stage logic, so both the idle report and the recorded reports
    	// are averages.
    	data = smoothData(data);
    	
    	mDataStrShowSmooth = Util.bytesHexString(data, 0, transSize);
    	
    	long curTime = System.currentTimeMillis();
    	
    	switch(mStage)
    	{
    	// Each report becomes the idle report until 2000 ms have passed since run started; the
    	// next report then moves to A.
    	case STAGE_WAITING:
    		mBtnDataArr[0].data = data;
    		mDefaultData = data;
    		if(curTime - mLastTime > 2000)
    		{
    			mStage = STAGE_BTN_A;
    			mNotice = "";
    			mLastTime = curTime;
    		}
    		break;
    	case STAGE_BTN_A:
    		saveBtn(mStage, STAGE_BTN_B, data, "", curTime);
    		break;
    	case STAGE_BTN_B:
    		saveBtn(mStage, STAGE_BTN_X, data, "", curTime);
    		break;
    	case STAGE_BTN_X:
    		saveBtn(mStage, STAGE_BTN_Y, data, "", curTime);
    		break;
    	case STAGE_BTN_Y:
    		saveBtn(mStage, STAGE_BTN_UP, data, "", curTime);
    		break;
    	case STAGE_BTN_UP:
    		saveBtn(mStage, STAGE_BTN_DOWN, data, "", curTime);
    		break;
    	case STAGE_BTN_DOWN:
    		saveBtn(mStage, STAGE_BTN_LEFT, data, "", curTime);
    		break;
    	case STAGE_BTN_LEFT:
    		saveBtn(mStage, STAGE_BTN_RIGHT, data, "", curTime);
    		break;
    	case STAGE_BTN_RIGHT:
    		saveBtn(mStage, STAGE_BTN_THUMBL, data, "", curTime);
    		break;
    	case STAGE_BTN_THUMBL:
    		saveBtn(mStage, STAGE_BTN_THUMBR, data, "", curTime);
    		break;
    	case STAGE_BTN_THUMBR:
    		saveBtn(mStage, STAGE_BTN_L1, data, "", curTime);
    		break;
    	case STAGE_BTN_L1:
    		saveBtn(mStage, STAGE_BTN_R1, data, "", curTime);
    		break;
    	case STAGE_BTN_R1:
    		saveBtn(mStage, STAGE_BTN_HOME, data, "", curTime);
    		break;
    	case STAGE_BTN_HOME:
    		saveBtn(mStage, STAGE_BTN_START, data, "", curTime);
    		break;
    	case STAGE_BTN_START:
    		saveBtn(mStage, STAGE_BTN_BACK, data, "", curTime);
    		break;
    	case STAGE_BTN_BACK:
    		saveBtn(mStage, STAGE_ABS_LEFT_STICK, data, "", curTime);
    		break;
    	case STAGE_ABS_LEFT_STICK:
    		saveAbs(mStage, STAGE_ABS_RIGHT_STICK, data, "", curTime, 30);
    		break;
    	case STAGE_ABS_RIGHT_STICK:
    		saveAbs(mStage, STAGE_ABS_L2, data, "", curTime, 30);
    		break;
    	case STAGE_ABS_L2:
    		saveAbs(mStage, STAGE_ABS_R2, data, "", curTime, 20);
    		break;
    	case STAGE_ABS_R2:
    		saveAbs(mStage, STAGE_SAVE, data, "", curTime, 20);
    		break;
    	case STAGE_SAVE:
    	{
    		// This stage runs on whatever report arrives after R2 is done, builds the driver from
    		// the device IDs and the idle report, and then hands the next report to
    		// STAGE_FINISHED.
    		Joystick_Universal joystickDriver = new Joystick_Universal();
    		joystickDriver.setName("");
    		joystickDriver.setVenderId(mDev.getVendorId());
    		joystickDriver.setProductId(mDev.getProductId());
    		joystickDriver.setBaseValue(mDefaultData);
    		
    		parseJoystickDriverSegments(joystickDriver);
    		mStage = STAGE_FINISHED;
    	}
    		break;
    	case STAGE_FINISHED:
    		mbRun = false;
    		break;
    	default:
    		break;
    	}
    }
    
    private void parseJoystickDriverSegments(Joystick_Universal joystickDriver)
    {
    	// Segments are numbered in sequence: buttons 1 to 15 become segments 0 to 14, and the four
    	// axes become 15 to 18. The single-element arrays serve as out parameters.
    	int segmentIdx = 0;
    	
    	for(int i=1; i<mBtnDataArr.length; ++i)
    	{
    		int[] dataIdx = {0};
    		int[] bitOff = {0};
    		long[] value = {0x00L};
    		
    		parseBtnSegment(i, dataIdx, bitOff, value);
    		
        	joystickDriver.setBtnSegment(segmentIdx++, dataIdx[0], bitOff[0], value[0]);
    	}
    	
    	for(int i=0; i<mAbsDataArr.length; ++i)
    	{
    		int[] dataIdx = {0};
    		int[] bitOff = {0};
    		long[] max = {0x00L};
    		long[] min = {0x00L};
    		
    		parseAbsSegment(i, dataIdx, bitOff, max, min);
    		
        	joystickDriver.setAbsSegment(segmentIdx++, dataIdx[0], bitOff[0], max[0], min[0]);
    	}
    }
    
    /**
     * Needs mDefaultData to be at least as long as the recorded report. With idle 00 00 80 80 and
     * recorded 00 04 80 80, begin is 1 and end is 2. If no byte differs, begin is 0 and end is the
     * data length.
     */
    private void parseBtnSegment(int btnDataIdx, int[] dataIdx, int[] bitOff, long[] value)
    {
    	int dataIBegin = 0;
    	int dataIEnd = -1;
    	
    	byte[] data = mBtnDataArr[btnDataIdx].data;
    	int dataI;
    	// first byte that differs from the default data
    	for(dataI = 0; dataI<data.length; ++dataI)
    	{
    		if(data[dataI] != mDefaultData[dataI])
    		{
    			dataIBegin = dataI;
    			break;
    		}
    	}
    	
    	// first byte after that which equals the default data again
    	for(; dataI<data.length; ++dataI)
    	{
    		if(data[dataI] == mDefaultData[dataI])
    		{
    			dataIEnd = dataI;
    			break;
    		}
    	}
    	
    	if(dataIEnd == -1)
    	{
    		dataIEnd = data.length;
    	}
    	
    	// the changed bytes [begin, end)
    	dataIdx[0] = dataIBegin;
    	// The end index is written into bitOff.
    	bitOff[0] = dataIEnd;
    }
    
    private void parseAbsSegment(int absDataIdx, int[] dataIdx, int[] bitOff, long[] max, long[] min)
    {
    	
    }
    
    private byte[] smoothData(byte[] data)
    {
    	// The cache grows to SMOOTH_CACHE_NUM entries and then overwrites the oldest. The index
    	// wraps before each use.
    	if(mSmoothCache.size() < SMOOTH_CACHE_NUM)
    	{
    		mSmoothCache.add(data);
    	}
    	else
    	{
    		mSmoothCacheIdx %= SMOOTH_CACHE_NUM;
    		mSmoothCache.set(mSmoothCacheIdx, data);
    		mSmoothCacheIdx ++;
    	}
    	
    	byte[] newData = new byte[data.length];
    	int dataNum = 0;
    	// Each output byte is the truncated unsigned mean of that byte across cached reports: 0x80
    	// and 0x81 give (128+129)/2 = 128. cnt is never 0, because the current report was just
    	// cached and covers every index.
    	for(int i=0; i<newData.length; ++i)
    	{
    		int sum = 0;
    		int cnt = 0;
    		for(int j=0; j<mSmoothCache.size(); ++j)
    		{
    			// a cached report of another endpoint may be shorter
    			if(i >= mSmoothCache.get(j).length)
    			{
    				continue;
    			}
    			int elementData = mSmoothCache.get(j)[i] & 0xFF;
    			sum += elementData;
    			++cnt;
    		}
    		
    		dataNum = sum / cnt;
    		
    		newData[i] = (byte)dataNum;
    	}
		
		return newData;
    }
}
