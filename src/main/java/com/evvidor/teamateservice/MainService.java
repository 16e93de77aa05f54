/*
 * Runs as a foreground service that owns the screen overlay windows and starts the device
 * managers. onCreate builds the overlays and the timer, then spawns a thread running run(). That
 * thread checks the service license and, only on success, creates the receiver, remoter, license,
 * TCP, USB and Bluetooth managers and the environment before setting Global.SERVICE_AUTHORIZED.
 * Other threads reach the UI through the post* methods, which wrap their arguments in Messages for
 * mHandler, so the window, toast, dialog and activity calls in these cases run on the handler's
 * thread. onDestroy stops whatever was created, unregisters the receiver and detaches the views.
 */
package com.evvidor.teamateservice;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvidor.teamateservice.devicemanager.BTMgr.BlueToothDeviceManager;
import com.evvidor.teamateservice.devicemanager.MyBroadcastReceiver;
import com.evvidor.teamateservice.devicemanager.TMAMgr.TMAtcpManager;
import com.evvidor.teamateservice.devicemanager.USBMgr.USBDeviceManager;
import com.evvidor.teamateservice.env.TEABoxEnv;
import com.evvidor.teamateservice.env.account.PurchaseRootActivity;
import com.evvidor.teamateservice.env.account.UserOrder;
import com.evvidor.teamateservice.inject.handler.JoystickConfigMgr;
import com.evvidor.teamateservice.inject.handler.device.JoystickConfig;
import com.evvidor.teamateservice.inject.handler.device.Remoter;
import com.evvidor.teamateservice.show.DebugInfoShow;
import com.evvidor.teamateservice.show.MainOverlayView;
import com.evvidor.teamateservice.show.UsbLearningViewImpl;
import com.evvidor.teamateservice.show.gmenu.GMenuView;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class MainService extends Service implements Runnable{
	/**
	 * Message what codes for mHandler; the grouping into ranges only keeps the values distinct.
	 */
	static final private int HANDLER_EVENT_SCREEN_RESOLUTION_CHANGED	=	1;
	static final private int HANDLER_EVENT_SWITCH_JOYSTICK_MODEL			=	100;
	static final private int HANDLER_EVENT_SWITCH_JOYSTICK_MODEL__WITH_CFG		=	101;

	static final private int HANDLER_EVENT_GLOBAL_MENU_SHOW		=	1001;
	static final private int HANDLER_EVENT_GLOBAL_MENU_HIDE	=	1002;
    static final private int HANDLER_EVENT_CURSOR_VIEW_SHOW		=	2001;
    static final private int HANDLER_EVENT_CURSOR_VIEW_HIDE		=	2002;
    static final private int HANDLER_EVENT_CURSOR_VIEW_POS		=	2003;
    static final private int HANDLER_EVENT_CURSOR_VIEW_ICON		=	2004;

    static final private int HANDLER_EVENT_USB_JOY_ATTACHED     =   3001;
    static final private int HANDLER_EVENT_USB_JOY_DETACHED     =   3002;
    static final private int HANDLER_EVENT_USB_JOY_LEARNING     =   3003;

    static final private int HANDLER_EVENT_ACC_PURCHASE     = 4001;

	/**
	 * Set in onCreate; the handler, the dialog code and MainTimer reach the service through it.
	 */
	public static MainService msInstance = null;

	/**
	 * These are created only by run() on the worker thread after the license check passes, so they
	 * stay null if it fails or has not finished yet; onDestroy and the joystick switch cases
	 * null-check them.
	 */
	private TMAtcpManager	m_tmaManager	=	null;
	private USBDeviceManager   m_usbDeviceMgr = null;
	private BlueToothDeviceManager  m_btDeviceMgr = null;
	
	private Remoter			m_remoter		=	null;
	private TEABoxEnv		mTeaEnv			=	null;
	private License			m_license		=	null;
	private JoystickConfigMgr      mJoystickCfgMgr  = null;
	private MyBroadcastReceiver    m_teaDevListener   = null;

	/**
	 * Inflated once in onCreate, then attached to and detached from the window manager as it is
	 * shown and hidden.
	 */
	private View			m_cursorView	=	null;
	private WindowManager.LayoutParams m_cursorViewParams = null;
	private UsbLearningViewImpl   m_usbLearningView = null;
	private WindowManager.LayoutParams   m_usbLearningViewParams = null;

	private MainOverlayView m_mainView		=	null;
	private WindowManager.LayoutParams m_mainViewParams = null;
	
	private GMenuView		m_globalMenuView				= null;
	private WindowManager.LayoutParams m_gmenuViewParams	= null;
	
    private MainTimer		m_mainTimer		=	null;
    private AppMonitor		m_appMonitor	=	null;
    
    /**
     * True only while m_cursorView is attached; it keeps show from adding the view twice and hide
     * or position updates from touching a detached view.
     */
    private boolean			m_cursorShowing	=	false;
 

	@Override
	public IBinder onBind(Intent intent) {
		// Returns the shared binder created in onCreate, so every client gets the same object.
		return MainBinder.msInstance;
	}
	
	/**
	 * Promotes the service to the foreground with the fixed notification id 1000; calling it again
	 * from onStartCommand re-posts the same notification rather than adding one.
	 */
	private void setGoon(){
        Notification noti = new Notification.Builder(this)
                .setContentTitle("TEAmateService")
                .setContentText("Running").build();
        startForeground(1000, noti);
	}

    /**
     * Re-asserts foreground status on every start request and keeps the default return value from
     * Service.
     */
    public int onStartCommand(Intent intent, int flags, int startId){
    	Log.e("TService", "onStartCommand " + flags + " " + startId);
		setGoon();
		return super.onStartCommand(intent, flags, startId);
	}
    
	@Override
    public void onCreate(){
		Log.e("TService", "onCreate");
		super.onCreate();
		// Published before anything else so the timer and worker threads started below can reach
		// the service through msInstance.
		msInstance = this;
		setGoon();
		// The screen size must be read before the overlays are built, because the main and menu
		// windows are sized from Global.SCREEN_WIDTH and Global.SCREEN_HEIGHT.
		Global.GetScreenResolution(this);

		// The result is discarded; onBind and the resolution handler use MainBinder.msInstance
		// instead.
		new MainBinder();

		m_appMonitor	=	new AppMonitor();
		m_mainTimer		=	new MainTimer();

        mJoystickCfgMgr = new JoystickConfigMgr();

		// Only the main overlay is attached now; the cursor, menu and learning views just get
		// their layout params and are attached later on demand.
		AddMainOverlayView();
		CreateCursorView();
		CreateGlobalMenuView();
        CreateUsbLearningView();

		// AppMonitor and MainOverlayView must exist before the timer starts, because each tick
		// calls AppMonitor.msInstance and MainOverlayView.msInstance.
		m_mainTimer.Start();
		
		// The license check and manager setup run off the main thread; until they finish,
		// Global.SERVICE_AUTHORIZED keeps the timer from running commands.
		Thread th = new Thread(this);
		th.start();

        DebugInfoShow.msInstance.addScrollDebugInfo("Have " + "uinput permission: " + Global.PERMISSION_VIRTUAL_INPUT);
    }

	@Override
	public void onDestroy()
	{
		Log.e("TService", "onDestroy ");
		super.onDestroy();
		// Each part is stopped only if run() got far enough to create it.
		if ( m_license != null ){
			m_license.PostStop();
		}
		if ( m_mainTimer != null ){
			m_mainTimer.PostStop();
		}
        if ( m_usbDeviceMgr != null ){
            m_usbDeviceMgr.PostStop();
        }
        if ( m_btDeviceMgr != null ){
            m_btDeviceMgr.PostStop();
        }
        if ( m_tmaManager != null ){
			m_tmaManager.shutDown();
		}
        if ( m_teaDevListener != null){
            unregisterReceiver(m_teaDevListener);
        }
        if ( m_remoter != null ){
			m_remoter.close();
		}
		// The views are detached after the managers are stopped, and the foreground notification
		// is removed last.
		RemoveViews();
		stopForeground(true);
	}

	/**
	 * Only prepares the params for a full-screen system alert window at 93% opacity; a fresh
	 * GMenuView is built on each show message. Unlike the other overlays it sets no
	 * FLAG_NOT_TOUCHABLE or FLAG_NOT_FOCUSABLE, so the menu receives input.
	 */
	protected void CreateGlobalMenuView(){
		m_gmenuViewParams = new WindowManager.LayoutParams(
				Global.SCREEN_WIDTH, Global.SCREEN_HEIGHT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.RGB_888);

		m_gmenuViewParams.alpha = 0.93f;
		
		m_gmenuViewParams.gravity = Gravity.LEFT | Gravity.TOP;
		m_gmenuViewParams.setTitle("GlobalMenu");
	}

	/**
	 * A 50 by 50 pixel transparent window with top-left gravity, so the x and y of its params are
	 * absolute screen coordinates for the position message; it ignores touch and focus so input
	 * passes through to the app underneath.
	 */
	protected void CreateCursorView(){
		m_cursorView = LayoutInflater.from(this).inflate(com.norveren.tv.room.R.layout.activity_app_list, null);
		m_cursorViewParams = new WindowManager.LayoutParams(50, 50,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSPARENT);

		m_cursorViewParams.gravity = Gravity.LEFT | Gravity.TOP;
		m_cursorViewParams.setTitle("CursorView");
	}

    protected void CreateUsbLearningView(){
        m_usbLearningView = new UsbLearningViewImpl(this);
        // -1 is MATCH_PARENT in both dimensions; the view is attached only by mDismissListener
        // after the learning dialog closes.
        m_usbLearningViewParams = new WindowManager.LayoutParams(-1, -1,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);

        m_usbLearningViewParams.gravity = Gravity.LEFT | Gravity.TOP;
        m_usbLearningViewParams.setTitle("usbLearningView");
    }

	/**
	 * The main overlay is a non-touchable system overlay sized to the current screen, and it is
	 * the only view attached at creation; the timer invalidates it on every tick.
	 */
	protected void AddMainOverlayView(){
		m_mainView = new MainOverlayView(this);
		m_mainViewParams = new WindowManager.LayoutParams(
				Global.SCREEN_WIDTH, Global.SCREEN_HEIGHT,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSPARENT );

		m_mainViewParams.gravity = Gravity.LEFT | Gravity.TOP;
		m_mainViewParams.setTitle("MainView");

		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		wm.addView(m_mainView, m_mainViewParams);
	}

	/**
	 * Each view is detached only if it is attached and then set to null, so a second call does
	 * nothing. The cursor is checked through m_cursorShowing and the learning view through
	 * getParent, because both can exist without being attached.
	 */
	protected void RemoveViews(){
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		if ( m_mainView != null ){
			wm.removeView(m_mainView);
			m_mainView	=	null;
		}
		if ( m_cursorView != null ){
			// the cursor view is only attached while it is shown
			if ( m_cursorShowing ){
				wm.removeView(m_cursorView);
				m_cursorShowing = false;
			}
			m_cursorView = null;
		}
		// m_globalMenuView is non-null only between a show and a hide message, so it is attached
		// here.
		if ( m_globalMenuView != null ){
			wm.removeView(m_globalMenuView.mView);
			m_globalMenuView = null;
		}
        if ( m_usbLearningView != null){
            if ( m_usbLearningView.getParent() != null )
                wm.removeView(m_usbLearningView);
            m_usbLearningView = null;
        }
	}

	/**
	 * Worker thread body. A failed license check sets SERVICE_AUTHORIZED to false and creates no
	 * manager. The remoter, joystick configs and the TCP, USB and Bluetooth managers are opened or
	 * started only when PERMISSION_VIRTUAL_INPUT is true, while the license and environment start
	 * either way. SERVICE_AUTHORIZED is set true last, so the timer begins processing commands
	 * only after every manager exists.
	 */
	public void run(){
		if ( !License.checkServiceLicense() ){
			Global.SERVICE_AUTHORIZED	=	false;
			return;
		}

        m_teaDevListener = new MyBroadcastReceiver();
        m_teaDevListener.createBroadcastReceiver();
        m_remoter = new Remoter();
        if(Global.PERMISSION_VIRTUAL_INPUT){
            m_remoter.open(this);
        }
		m_license	=	new License();
		m_tmaManager	=	new TMAtcpManager();
        m_usbDeviceMgr = new USBDeviceManager();
        m_btDeviceMgr = new BlueToothDeviceManager();
		mTeaEnv		=	new TEABoxEnv();
		
		m_license.Start();
        if(Global.PERMISSION_VIRTUAL_INPUT) {
            mJoystickCfgMgr.initConfigs();
            m_tmaManager.startUp();
            m_usbDeviceMgr.Start();
            m_btDeviceMgr.Start();
        }
        mTeaEnv.Start(3);

		Global.SERVICE_AUTHORIZED	=	true;
	}

	/**
	 * Call after Global.SCREEN_WIDTH and Global.SCREEN_HEIGHT have been updated, because the
	 * handler reads them to resize the windows.
	 */
	public void postScreenResolutioinChanged(){
		mHandler.sendEmptyMessage( HANDLER_EVENT_SCREEN_RESOLUTION_CHANGED );
	}

	/**
	 * The JSON is parsed on the handler thread into a JoystickConfig, whose venderId and productId
	 * select the config to switch to.
	 */
	public void postSwitchJoystickModel(String jsonStringCfg){
        Message msg = mHandler.obtainMessage(HANDLER_EVENT_SWITCH_JOYSTICK_MODEL__WITH_CFG, jsonStringCfg);
        mHandler.sendMessage(msg);
    }

    public void postSwitchJoystickModel(){
        mHandler.sendEmptyMessage(HANDLER_EVENT_SWITCH_JOYSTICK_MODEL);
    }

	public void postShowGlobalMenu(){
		mHandler.sendEmptyMessage(HANDLER_EVENT_GLOBAL_MENU_SHOW);
	}

	public void postHideGlobalMenu(){
		mHandler.sendEmptyMessage(HANDLER_EVENT_GLOBAL_MENU_HIDE);
	}

	/**
	 * Positions are dropped unless Global.mouseEffecting() is true; the coordinates travel as a
	 * two-element int array {x, y}.
	 */
	public void postCursorViewPosition(int x, int y){
		if ( Global.mouseEffecting() ){
			int[] pos = new int[2];
			pos[0] = x;
			pos[1] = y;
			Message msg = mHandler.obtainMessage(HANDLER_EVENT_CURSOR_VIEW_POS, pos);
			mHandler.sendMessage(msg);
		}
	}

    public void postShowCursorView(boolean bShow){
        mHandler.sendEmptyMessage(bShow ? HANDLER_EVENT_CURSOR_VIEW_SHOW : HANDLER_EVENT_CURSOR_VIEW_HIDE );
    }

    public void postCursorIcon(Bitmap icon){
        mHandler.sendMessage(mHandler.obtainMessage(HANDLER_EVENT_CURSOR_VIEW_ICON, icon));
    }

    /**
     * The message carries a single int array, so the boolean is packed as 1 or 0 in the third slot
     * and read back with p[2] > 0; for example (1, 2, true) becomes {1, 2, 1}.
     */
    public void postJoystickAttached(int venderId, int productId, boolean isBetopBad){
        int[] p = new int[3];
        p[0] = venderId;
        p[1] = productId;
        p[2] = isBetopBad ? 1 : 0;
        Message msg = mHandler.obtainMessage(HANDLER_EVENT_USB_JOY_ATTACHED, p);
        mHandler.sendMessage(msg);
    }

    public void postJoystickDetached(int venderId, int productId){
        int[] p = new int[2];
        p[0] = venderId;
        p[1] = productId;
        Message msg = mHandler.obtainMessage(HANDLER_EVENT_USB_JOY_DETACHED, p);
        mHandler.sendMessage(msg);
    }

    /**
     * The handler unpacks the manager and the device from this array in the same order.
     */
    public void postLearningUsbJoystick(UsbManager usbmgr, UsbDevice dev){
        Object[] objs = new Object[2];
        objs[0] = usbmgr;
        objs[1] = dev;
        Message msg = mHandler.obtainMessage(HANDLER_EVENT_USB_JOY_LEARNING, objs);
        mHandler.sendMessage(msg);
    }

    /**
     * The UserOrder is built on the caller's thread; the handler copies it into the intent for
     * PurchaseRootActivity.
     */
    public void postShowAccPurchase(String gameId, String gameName, String productName, String amount){
        UserOrder order = new UserOrder(gameId, gameName, productName, amount);
        Message msg = mHandler.obtainMessage(HANDLER_EVENT_ACC_PURCHASE, order);
        mHandler.sendMessage(msg);
    }

	/**
	 * Created while the service is constructed on the main thread, so it uses the main looper and
	 * the cases below run there one message at a time.
	 */
	public Handler	mHandler		=	new Handler(){
	    public void handleMessage(Message msg){
	        switch (msg.what) {
	        case HANDLER_EVENT_SCREEN_RESOLUTION_CHANGED:
	        	{
	        		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
	        		
					// The menu params always receive the new size so the next show uses it, but
					// updateViewLayout needs an attached view, so the menu window is updated only
					// while it is showing.
					m_mainViewParams.width = Global.SCREEN_WIDTH;
					m_mainViewParams.height = Global.SCREEN_HEIGHT;
					wm.updateViewLayout(m_mainView, m_mainViewParams);
					
					m_gmenuViewParams.width = Global.SCREEN_WIDTH;
					m_gmenuViewParams.height = Global.SCREEN_HEIGHT;
					if ( Global.GLOBAL_MENU_SHOWING )
						wm.updateViewLayout(m_globalMenuView.mView, m_gmenuViewParams);

					MainBinder.msInstance.onScreenResolutionChanged();
					m_tmaManager.onScreenResolutionChanged();
				}
	        	break;

                case HANDLER_EVENT_SWITCH_JOYSTICK_MODEL:
                    // If switchToNextConfig returns false the managers are left alone; on true
                    // each existing manager is told to switch model.
                    if ( mJoystickCfgMgr != null && mJoystickCfgMgr.switchToNextConfig() ){
                        if ( m_usbDeviceMgr != null)
                            m_usbDeviceMgr.switchJoystickModel();
                        if ( m_btDeviceMgr != null)
                            m_btDeviceMgr.switchJoystickModel();
                        if ( m_tmaManager != null){
                            m_tmaManager.switchJoystickModel();
                        }
                    }
                    break;

                case HANDLER_EVENT_SWITCH_JOYSTICK_MODEL__WITH_CFG:
                    String jsonStringCfg = (String)msg.obj;
                    if ( mJoystickCfgMgr != null ){
                        // The managers are notified only if switchToConfig accepts the vendor and
                        // product pair loaded from the JSON.
                        JoystickConfig cfg = new JoystickConfig();
                        cfg.load(jsonStringCfg);
                        if ( mJoystickCfgMgr.switchToConfig(cfg.venderId, cfg.productId) ){
                            if ( m_usbDeviceMgr != null)
                                m_usbDeviceMgr.switchJoystickModel();
                            if ( m_btDeviceMgr != null)
                                m_btDeviceMgr.switchJoystickModel();
                            if ( m_tmaManager != null){
                                m_tmaManager.switchJoystickModel();
                            }
                        }
                    }
                    break;

	        	case HANDLER_EVENT_GLOBAL_MENU_SHOW:
	        		// A new GMenuView is created for each show message, and the hide message
	        		// destroys and releases it.
	        		m_globalMenuView = new GMenuView(msInstance);
	        		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
					wm.addView(m_globalMenuView.mView, m_gmenuViewParams);
					m_globalMenuView.onDisplay();
					Global.GLOBAL_MENU_SHOWING	=	true;
	        		break;
	        	case HANDLER_EVENT_GLOBAL_MENU_HIDE:
	        		// A hide without a matching show is ignored because GLOBAL_MENU_SHOWING is
	        		// still false.
	        		if ( Global.GLOBAL_MENU_SHOWING ){
			        	wm = (WindowManager)getSystemService(WINDOW_SERVICE);
						wm.removeView(m_globalMenuView.mView);
						m_globalMenuView.onDestroy();
						Global.GLOBAL_MENU_SHOWING	=	false;
						m_globalMenuView = null;
	                }
	        		break;
                case HANDLER_EVENT_CURSOR_VIEW_SHOW:
                    if ( !m_cursorShowing ){
                        wm = (WindowManager)getSystemService(WINDOW_SERVICE);
                        wm.addView(m_cursorView, m_cursorViewParams);
                        m_cursorShowing	=	true;
                    }
                    break;
                case HANDLER_EVENT_CURSOR_VIEW_HIDE:
                    if ( m_cursorShowing ){
                        wm = (WindowManager)getSystemService(WINDOW_SERVICE);
                        wm.removeView(m_cursorView);
                        m_cursorShowing	=	false;
                    }
                    break;
                case HANDLER_EVENT_CURSOR_VIEW_POS:
                    // Position updates are discarded while the cursor is hidden.
                    if ( m_cursorShowing ){
                        int[] pos = (int[])msg.obj;
                        m_cursorViewParams.x	= pos[0];
                        m_cursorViewParams.y	= pos[1];
                        wm = (WindowManager)getSystemService(WINDOW_SERVICE);
                        wm.updateViewLayout(m_cursorView, m_cursorViewParams);
                    }
                    break;
                case HANDLER_EVENT_CURSOR_VIEW_ICON:
                    // The icon replaces the cursor background whether or not the cursor is
                    // currently attached.
                    m_cursorView.setBackground(new BitmapDrawable(getResources(), (Bitmap)msg.obj));
                    break;
                case HANDLER_EVENT_USB_JOY_ATTACHED:
                    int[] p = (int[])msg.obj;
                    int vendorId = p[0];
                    int productId = p[1];
                    boolean isBetopBad = p[2] > 0;
                    // When the third flag was set, a long toast is shown with an image added to
                    // the toast's own layout; otherwise a short plain toast is shown.
                    if (isBetopBad){
                        Toast imgToast = Toast.makeText(msInstance, "", Toast.LENGTH_LONG);
                        LinearLayout toastLayout = (LinearLayout)imgToast.getView();
                        ImageView imageView = new ImageView(msInstance);
                        imageView.setImageResource(R.drawable.btn_acc_pressed);
                        toastLayout.addView(imageView);
                        imgToast.show();
                    }else{
                        Toast.makeText(msInstance, "", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case HANDLER_EVENT_USB_JOY_DETACHED:
                    Toast.makeText(msInstance, "", Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_EVENT_USB_JOY_LEARNING:
                    Object[] objs = (Object[])msg.obj;
                    UsbManager usbmgr = (UsbManager)objs[0];
                    UsbDevice dev = (UsbDevice)objs[1];
                    // The view gets the device now but is attached only after the dialog is
                    // dismissed, and only if Global.USB_JOYSTICK_LEARNING_VIEW_SHOWING is still
                    // true then.
                    m_usbLearningView.setUsbDevice(usbmgr, dev);

                    AlertDialog.Builder builder = new AlertDialog.Builder(msInstance);
                    builder.setMessage("");

                    builder.setTitle("");
                    builder.setPositiveButton("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // The negative button clears the flag before dismissing, so mDismissListener
                    // will not attach the learning view; the positive button leaves it set.
                    builder.setNegativeButton("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Global.USB_JOYSTICK_LEARNING_VIEW_SHOWING = false;
                            dialog.dismiss();
                        }
                    });

                    AlertDialog dlg = builder.create();
                    dlg.setOnDismissListener(mDismissListener);
                    // A system alert window type is needed because a Service has no activity
                    // window to attach the dialog to.
                    dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    dlg.show();
                    break;

                case HANDLER_EVENT_ACC_PURCHASE:
                    UserOrder order = (UserOrder)msg.obj;
                    Intent intent = new Intent(msInstance, PurchaseRootActivity.class);

                    order.putToIntent(intent);

                    // Starting an activity from a non-activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
	        }
	    }
	};


	/**
	 * Runs on every dismissal of the learning dialog. While the flag is still true it attaches the
	 * learning view, requests a redraw and starts a new thread running the view as a Runnable.
	 */
	private DialogInterface.OnDismissListener   mDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if ( Global.USB_JOYSTICK_LEARNING_VIEW_SHOWING ){
                WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
                wm.addView(m_usbLearningView, m_usbLearningViewParams);
                m_usbLearningView.postInvalidate();
                new Thread(m_usbLearningView).start();
            }
        }
    };

	/**
	 * Walks the running processes and, for each one less important than perceptible (a larger
	 * importance value means less important), logs every package in its pkgList and asks the
	 * system to kill that package's background processes. Processes with a null pkgList are
	 * skipped. Synchronized, so overlapping clear-memory requests run one after another.
	 */
	public synchronized void killBackgroundProcesses(){
		ActivityManager am = (ActivityManager)getSystemService(Service.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();

		for (Iterator<ActivityManager.RunningAppProcessInfo> it=list.iterator(); it.hasNext();) {
			ActivityManager.RunningAppProcessInfo process = it.next(); 
            if ( process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE ) { 
                String [] pkgs = process.pkgList;
                if ( pkgs == null )
                    continue;
                for ( String pkg : pkgs ) {
                    DebugInfoShow.msInstance.addScrollDebugInfo("Kill: " + pkg);
                    am.killBackgroundProcesses(pkg);
                }
            } 
        } 
    }

 
    /**
     * Looks up forceStopPackage on the ActivityManager's class by reflection and invokes it with
     * the package name; any exception, including a missing method or a refused call, is only
     * printed.
     */
    public void killPackage(String packageName) { 
        ActivityManager am = (ActivityManager)getSystemService(Service.ACTIVITY_SERVICE);
        Class<?>[] type = new Class<?>[1]; 
        type[0] = String.class; 
        Method method; 
        try { 
            method = am.getClass().getDeclaredMethod("forceStopPackage", type); 
            method.setAccessible(true); 
            String[] args= new String[1]; 
            args[0]= packageName; 
            method.invoke(am, args); 
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 
    } 


}
