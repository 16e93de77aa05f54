/*
 * Reads input reports from a USB game controller on a background thread and walks it through a
 * fixed learning sequence. The sequence records a resting baseline, then the byte ranges moved by
 * the two sticks and two triggers, then one report per button, and finally the device's vendor and
 * product ids. run() opens the device, queues one UsbRequest per interrupt IN endpoint and loops
 * on requestWait, handing each non-empty report to handleData. handleData averages the report over
 * the last 30 reports and dispatches on mStage to a save method, which advances mStage once its
 * condition holds. The reader thread updates the display strings and calls postInvalidate, and
 * onDraw paints them.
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
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.evvidor.teamateservice.Global;
import com.evvidor.teamateservice.devicemanager.USBProtocol.drivers.Joystick_Universal;
import com.evvidor.teamateservice.util.Util;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;

public class UsbLearningViewSmooth extends View implements Runnable{
   /**
    * Set by the constructor, so it refers to the most recently constructed view.
    */
   static public UsbLearningViewSmooth msInstance = null;
   
   /**
    * Incremented once per queued endpoint request; run only enters its read loop when this is
    * positive.
    */
   int mEndpointCnt = 0;
   /**
    * Total non-empty reads across all endpoints; once it turns positive, endpoints that never
    * delivered become eligible for dropping in run.
    */
   int mReadSucceedCnt = 0;
   
   UsbManager mUsbMgr;
   UsbDevice mDev;
   UsbDeviceConnection mUsbConn;
   
   /**
    * Cleared when requestWait returns null or when handleData reaches STAGE_FINISHED; run's loop
    * exits on the next iteration.
    */
   boolean mbRun = true;
   
   Joystick_Universal mJoystickDriver = new Joystick_Universal();
   
   /**
    * The numeric order is not the visit order: handleData goes base, left stick, right stick, L2,
    * R2, then A through Back, then save and finished.
    */
   private final static int STAGE_BASE_VALUE = 0;
   private final static int STAGE_BTN_A = 1;
   private final static int STAGE_BTN_B = 2;
   private final static int STAGE_BTN_X = 3;
   private final static int STAGE_BTN_Y = 4;
   private final static int STAGE_BTN_UP = 5;
   private final static int STAGE_BTN_DOWN = 6;
   private final static int STAGE_BTN_LEFT = 7;
   private final static int STAGE_BTN_RIGHT = 8;
   private final static int STAGE_BTN_THUMBL = 9;
   private final static int STAGE_BTN_THUMBR = 10;
   private final static int STAGE_BTN_L1 = 11;
   private final static int STAGE_BTN_R1 = 12;
   private final static int STAGE_BTN_HOME = 13;
   private final static int STAGE_BTN_START = 14;
   private final static int STAGE_BTN_BACK = 15;
   private final static int STAGE_ABS_LEFT_STICK = 16;
   private final static int STAGE_ABS_RIGHT_STICK = 17;
   private final static int STAGE_ABS_L2 = 18;
   private final static int STAGE_ABS_R2 = 19;
   private final static int STAGE_SAVE = 20;
   private final static int STAGE_FINISHED = 21;
   
   /**
    * Time of the last stage change; zero until run starts reading, which onDraw uses to hide the
    * saved block; the stick and button stages measure their delays from it.
    */
   private long mLastTime = 0;
   private String mNotice = "";
   private String mDataStrShowOrig = "";
   private String mDataStrShowSmooth = "";
   private String mDataStrShowIdx = "";
   private String mDataStrShowSaved = "";
   Paint mPaint;
   TextPaint mTextPaint;
   private int mStage = STAGE_BASE_VALUE;
   /**
    * Reports collected for the current stage, cleared whenever a stage completes.
    */
   LinkedList<byte[]> mCacheValues = new LinkedList<byte[]>();
   private byte[] mBaseValue;
   /**
    * Half-open byte range [mBeginPos, mEndPos) that changed during the last stick or trigger
    * stage, filled by recognizeAbsValue.
    */
   int mBeginPos = 0;
   int mEndPos = -1;
   
   public UsbLearningViewSmooth(Context context)
   {
      super(context);
      msInstance = this;
      
      final float textSize = 30.0f;
      mPaint = new Paint();
      mPaint.setTextSize(textSize);
      mPaint.setAntiAlias(true);
      mTextPaint = new TextPaint(mPaint);
   }

@Override
   public void onDraw(Canvas canvas) {
      int x = 100;
      final int y_step = 40;
      int y = 120;
      canvas.drawText(mDataStrShowIdx, x, y, mPaint);
      y += y_step;
      canvas.drawText(mDataStrShowOrig, x, y, mPaint);
      y += y_step;
      canvas.drawText(mDataStrShowSmooth, x, y, mPaint);
      y += 50;
      canvas.drawText("" + mNotice, x, y, mPaint);
      
      if(mLastTime > 0){
         // saved values are drawn as a wrapped text block on the right side
         x += 720;
         y = 120;
         // Wraps at 1200 px and honours the \r\n separators appended by showSavedValue and
         // showSavedString, so each saved entry gets its own line.
         StaticLayout layout = new StaticLayout(mDataStrShowSaved, mTextPaint,
               1200, Layout.Alignment.ALIGN_NORMAL,1.0F, 0.0F, true);
         canvas.save();
         canvas.translate(x,y);
         layout.draw(canvas);
         canvas.restore();    
      }
   }
   
   public void setUsbDevice(UsbManager usbmgr, UsbDevice dev)
   {
      mUsbMgr = usbmgr;
      mDev = dev;
   }
   
   /**
    * Attached to each UsbRequest as client data so the request returned by requestWait tells run
    * which buffer to read and how long the endpoint has been idle.
    */
   class EndpointData
   {
      int ifaceIdx;
      int endpointIdx;
      ByteBuffer bb;
      long createTime;
      int readSucceedCnt;
      
      EndpointData(int _ifaceIdx, int _endpointIdx, ByteBuffer _bb)
      {
         ifaceIdx = _ifaceIdx;
         endpointIdx = _endpointIdx;
         bb = _bb;
         createTime = System.currentTimeMillis();
         readSucceedCnt = 0;
      }
   }
   
   /**
    * Requires mUsbConn to be open. Interfaces whose claim fails are skipped, and only interrupt IN
    * endpoints get a request, each with its own buffer.
    */
   private void claimInterfaceAndFillEndPointList(){
      final int nIface = mDev.getInterfaceCount();
      for(int ifaceIdx = 0; ifaceIdx < nIface; ++ifaceIdx){
         UsbInterface iface = mDev.getInterface(ifaceIdx);
         if(mUsbConn.claimInterface(iface, true))
         {
            final int nEndpoint = iface.getEndpointCount();
            for(int endpointIdx = 0; endpointIdx < nEndpoint; ++endpointIdx)
            {
               UsbEndpoint endpoint = iface.getEndpoint(endpointIdx);
               if(endpoint.getDirection() == UsbConstants.USB_DIR_IN 
                     && endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT)
               {
                  mEndpointCnt++;
                  
                  // Sized to the endpoint's max packet size; run treats the buffer position after
                  // completion as the received length.
                  ByteBuffer bb = ByteBuffer.allocate(endpoint.getMaxPacketSize());
                  UsbRequest req = new UsbRequest();
                  req.setClientData(new EndpointData(ifaceIdx, endpointIdx, bb));
                  req.initialize(mUsbConn, endpoint);
                  req.queue(bb, bb.capacity());
               }
            }
         }
      }
   }
   
   @Override
   public void run() {
      // Meant to run on its own thread after setUsbDevice has supplied mUsbMgr and mDev.
      mUsbConn = mUsbMgr.openDevice(mDev);
      if (null != mUsbConn) {
         claimInterfaceAndFillEndPointList();
         if (mEndpointCnt > 0) {
            mLastTime = System.currentTimeMillis();
            while (mbRun) {
               long curTime = System.currentTimeMillis();
               boolean bReq = false;

               // Blocks until any queued request completes; a null result stops the loop.
               UsbRequest req = mUsbConn.requestWait();
               if (null != req) {
                  EndpointData data = (EndpointData) req.getClientData();
                  if (null != data) {
                     final int transSize = data.bb.position();
                     DebugInfoShow.msInstance.addScrollDebugInfo2(String.format(
                           "",
                           data.ifaceIdx,
                           data.endpointIdx,
                           transSize));
                     if (transSize > 0) {
                        data.readSucceedCnt++;
                        ++mReadSucceedCnt;
                        
                        byte[] buffer = data.bb.array();
                        handleData(buffer, transSize);
                        postInvalidate();
                     }

                     if (mReadSucceedCnt > 0) {
                        // drop endpoints that never delivered data once another one did
                        if (curTime - data.createTime > 3 * 1000
                              && data.readSucceedCnt <= 0) {
                           bReq = false;
                        }
                        else {
                           bReq = true;
                        }
                     } else {
                        // Until some endpoint has delivered data, createTime keeps moving forward,
                        // so the 3000 ms grace period starts only after the first successful read.
                        // Example: an endpoint still empty 3001 ms after that point is closed.
                        data.createTime = curTime;
                        bReq = true;
                     }

                     if (bReq) {
                        // Rewinding the position is needed because the next completion's position
                        // is read as its length. Reusing the buffer is possible because handleData
                        // copies the bytes first.
                        data.bb.position(0);
                        req.queue(data.bb, data.bb.capacity());
                     } else {
                        // Client data is cleared before cancelling, so if this request is returned
                        // again, the null check in the loop skips it.
                        req.setClientData(null);
                        req.cancel();
                        req.close();
                     }
                  }
               } else {
                  mbRun = false;
               }
            }
         }

         // Attempts a release on every interface, including any whose claim failed.
         final int nIFace = mDev.getInterfaceCount();
         for (int idx = 0; idx < nIFace; ++idx) {
            mUsbConn.releaseInterface(mDev.getInterface(idx));
         }
         
         mUsbConn.close();
      }
      
      // Cleared after the thread's work ends, whether or not the device could be opened.
      Global.USB_JOYSTICK_LEARNING_VIEW_SHOWING = false;
   }
   
   private void handleData(byte[] buffer, int length)
   {
      // Copies the report because the request buffer is re-queued and overwritten, while the
      // caches keep references to these arrays.
      byte[] data = new byte[length];
      System.arraycopy(buffer, 0, data, 0, length);
      
      mDataStrShowOrig = Util.bytesHexString(data, 0, length);
      // While smoothing, smoothData returns null for the first 29 reports, so no stage runs until
      // the cache is full. After that, every stage works on averaged reports, not raw ones.
      if(mNeedSmooth){
         data = smoothData(data);
         if(null == data){
            return;
         }
         mDataStrShowSmooth = Util.bytesHexString(data, 0, length);
      }
      
      long curTime = System.currentTimeMillis();
      switch(mStage){
      case STAGE_BASE_VALUE:
         // Advances only after 50 smoothed reports; the averaged baseline is then handed to the
         // driver.
         saveBaseValue(mStage, STAGE_ABS_LEFT_STICK, data, "", curTime);
         if(mStage == STAGE_ABS_LEFT_STICK)
         {
            mJoystickDriver.setBaseValue(mBaseValue);
         }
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
      case STAGE_ABS_LEFT_STICK:
         // Sticks need 30 differing reports, and the triggers below need 20.
         saveAbsValue(mStage, STAGE_ABS_RIGHT_STICK, data, 
               "", curTime, 30);
         break;
      case STAGE_ABS_RIGHT_STICK:
         saveAbsValue(mStage, STAGE_ABS_L2, data, 
               "", curTime, 30);
         break;
      case STAGE_ABS_L2:
         saveAbsValue(mStage, STAGE_ABS_R2, data, 
               "", curTime, 20);
         break;
      case STAGE_ABS_R2:
         saveAbsValue(mStage, STAGE_BTN_A, data, 
               "", curTime, 20);
         break;
      case STAGE_SAVE:
         // Runs on the first report after Back is learned; the following report reaches
         // STAGE_FINISHED and stops the read loop.
         mJoystickDriver.setName("");
         mJoystickDriver.setVenderId(mDev.getVendorId());
         mJoystickDriver.setProductId(mDev.getProductId());
         mStage = STAGE_FINISHED;
         break;
      case STAGE_FINISHED:
         mbRun = false;
         break;
      }
   }
   
   /**
    * Averages each byte column as unsigned 0..255. Example: 0x7F and 0x81 give (127+129)/2 = 128 =
    * 0x80. The length comes from the newest report, which always contributes, so cnt is at least
    * 1.
    */
   private byte[] recognizeBaseValue(){
      byte[] data = new byte[mCacheValues.getLast().length];
      
      for(int i = 0; i < data.length; ++i){
         int sum = 0;
         int cnt = 0;
         for(int j = 0; j < mCacheValues.size(); ++j){
            if(i < mCacheValues.get(j).length){
               sum += mCacheValues.get(j)[i] & 0x00FF;
               ++cnt;
            }
         }
         data[i] = (byte) (sum / cnt);
      }
      
      return data;
   }
   
   /**
    * begin is the first byte that differs from the baseline, and end is the first equal byte after
    * it, or value.length. Example: base 80 80 00 00 and value 80 20 10 00 give begin 1 and end 3.
    * The result widens the running range.
    */
   private void parseChangedRangeOfValue(byte[] value){
      int begin = 0;
      int end = -1;
      int i = 0;
      for(i = 0; i < value.length; ++i){
         if(value[i] != mBaseValue[i]){
            begin = i;
            break;
         }
      }
      for(; i < value.length; ++i){
         if(value[i] == mBaseValue[i]){
            end = i;
            break;
         }
      }
      if(end == -1)
         end = value.length;
      
      mBeginPos = Math.min(mBeginPos, begin);
      mEndPos = Math.max(mEndPos, end);
   }
   
   private void recognizeAbsValue(){
      // Starts from an empty range so that min and max adopt the first report's range.
      mBeginPos = mBaseValue.length;
      mEndPos = -1;
      
      for(int i = 0; i < mCacheValues.size(); ++i){
         parseChangedRangeOfValue(mCacheValues.get(i));
      }
   }
   
   private void saveBaseValue(
         int currentStage,
         int nextStage,
         byte[] data, 
         String nextNotice,
         long curTime)
   {
      // Every smoothed report counts here, so the controller should stay untouched for 50 of them.
      mCacheValues.addLast(data);
      if(mCacheValues.size() >= 50){
         mBaseValue = recognizeBaseValue();
         showSavedValue(mBaseValue);
         mCacheValues.clear();
         mStage = nextStage;
         mNotice = nextNotice;
         mLastTime = curTime;
      }
   }
   
   private void saveAbsValue(int currentStage,
         int nextStage,
         byte[] data, 
         String nextNotice,
         long curTime,
         int eventCnt)
   {
      // Collects nothing for the first 1000 ms after the previous stage, and caches only reports
      // that differ from the baseline. The stage ends once eventCnt such reports exist and the
      // last 10 smoothed values equal the baseline again, meaning the control was released.
      if(curTime - mLastTime >= 1000){
         if(!Util.isEquals(data, mBaseValue)){
            mCacheValues.addLast(data);
         }
         if(mCacheValues.size() >= eventCnt && lastSmoothValuesBackToBase())
         {
            recognizeAbsValue();
            showSavedString(String.format("",
                  mNotice, mCacheValues.size(), mBeginPos, mEndPos));
            mCacheValues.clear();
            mStage = nextStage;
            mNotice = nextNotice;
            mLastTime = curTime;
         }
      }
   }
   
   private void saveBtnValue(
         int currentStage,
         int nextStage,
         byte[] data, 
         String nextNotice, 
         long curTime)
   {
      // A button is learned from the first non-baseline report arriving more than 500 ms after the
      // previous stage change; only that single report is saved.
      if(!Util.isEquals(data, mBaseValue)){
         if(curTime - mLastTime > 500){
            showSavedValue(data);
            mStage = nextStage;
            mNotice = nextNotice;
            mLastTime = curTime;
         }
      }
   }
   
   private void showSavedValue(byte[] data){
      mDataStrShowSaved += Util.bytesHexString(data, 0, data.length) + "\r\n";
   }
   
   private void showSavedString(String str){
      mDataStrShowSaved += str + "\r\n";
   }
   
   // smooth
   private final static int SMOOTH_CACHE_NUM = 30;
   /**
    * Ring buffer that grows by add until 30 entries, then overwrites the oldest slot at
    * mSmoothCacheIdx.
    */
   private ArrayList<byte[]> mSmoothCache = new ArrayList<byte[]>(SMOOTH_CACHE_NUM);
   private int mSmoothCacheIdx = 0;
   private boolean mNeedSmooth = true;
   
   private final static int LAST_SMOOTH_VALUE_NUM = 10;
   private ArrayList<byte[]> mLastSmoothValue = new ArrayList<byte[]>(LAST_SMOOTH_VALUE_NUM);
   private int mLastSmoothValueIdx = 0;
   
   private byte[] smoothData(byte[] data){
      if(mSmoothCache.size() >= SMOOTH_CACHE_NUM){
         // Wrapping before use keeps the index in 0..29. Example: after 30 replacements the index
         // is 30 and wraps to 0.
         mSmoothCacheIdx %= SMOOTH_CACHE_NUM;
         mSmoothCache.set(mSmoothCacheIdx, data);
         ++mSmoothCacheIdx;
      } else{
         mSmoothCache.add(data);
         if(mSmoothCache.size() < SMOOTH_CACHE_NUM){
            return null;
         }
      }
      // Same column average as recognizeBaseValue, over the last 30 reports, sized to the current
      // report.
      byte[] newData = new byte[data.length];
      for(int i = 0; i < newData.length; ++i){
         int sum = 0;
         int cnt = 0;
         for(int j = 0; j < mSmoothCache.size(); ++j){
            // a cached report of another endpoint may be shorter
            if(i < mSmoothCache.get(j).length){
               sum += mSmoothCache.get(j)[i] & 0x00FF;
               ++cnt;
            }
         }
         newData[i] = (byte)(sum / cnt);
      }
      // Each smoothed output is also kept in the last-10 ring used by lastSmoothValuesBackToBase.
      appendLastSmoothValue(newData);
      return newData;
   }
   
   /**
    * True only if every stored recent smoothed value equals the baseline. The list is never empty
    * here, because smoothData appends before any stage runs.
    */
   private boolean lastSmoothValuesBackToBase(){
      for(int j = 0; j < mLastSmoothValue.size(); ++j){
         if(!Util.isEquals(mBaseValue, mLastSmoothValue.get(j))){
            return false;
         }
      }
      return true;
   }
   
   /**
    * Same ring scheme as the smoothing cache, holding the 10 most recent smoothed values.
    */
   private void appendLastSmoothValue(byte[] value){
      if(mLastSmoothValue.size() >= LAST_SMOOTH_VALUE_NUM){
         mLastSmoothValueIdx %= LAST_SMOOTH_VALUE_NUM;
         mLastSmoothValue.set(mLastSmoothValueIdx, value);
         ++mLastSmoothValueIdx;
      } else{
         mLastSmoothValue.add(value);
      }
   }
}
