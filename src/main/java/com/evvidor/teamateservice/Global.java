/*
 * Holds constants and mutable static state shared across the service: network ports, request and
 * reply marker strings, license URLs, screen size, input mode, menu flags, the current game, mouse
 * settings and device counts. The fields are plain statics with no synchronization of their own;
 * the current-game fields are changed by AppMonitor under CURRENT_GAME_LOCK. GetScreenResolution
 * fills the screen size from a Context, and mouseEffecting combines two mouse flags.
 */
package com.evvidor.teamateservice;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public final class Global{

  final static public String         LOG_TAG              = "TService";

  final static public int            SERVER_UDP_PORT      = 1235;
  final static public int            SERVER_TCP_PORT      = 1236;
  final static public int            SERVER_UDP_TRLajoin_PORT = 1238;

  final static public int            TEA_STICK_MOUSE      = 2;

  /**
   * TeaMate自定义的KeyCode
   */
  final static public int            TEA_KEYCODE_MOUSE_LEFT        = 102;
  final static public int            TEA_KEYCODE_MOUSE_RIGHT       = 103;
  final static public int            TEA_KEYCODE_MOUSE_DEACTIVE    = 107;

  // 搜索服务器包名
  final static public String         FIND_REQUEST_FLAG           = "FIND_CIBN_REMOTE_SERVER";
  final static public String         FIND_REPLY_FLAG             = "CIBN_REMOTE_SERVER";

  final static public String         CHECK_REQUEST_FLAG           = "CHECK_CIBN_REMOTE_SERVER_LIVE";
  final static public String         CHECK_REPLY_FLAG             = "CIBN_REMOTE_SERVER_LIVE_YES";

  final static public String         GOODBYE_REQUEST_FLAG         = "CHECK_CIBN_REMOTE_SERVER_GOODBYE";

  static public String               LOCAL_IPS                    = "";

  static public boolean              SERVICE_AUTHORIZED           = false;
  
  /**
   * Sent as the sver parameter in the license requests built by License.
   */
  final static public int            TEA_MATE_SERVICE__INTERNEL_VERSION_NUMBER = 1;
  final static public String         URL_BASE_LICENSE_CONNECTOR = "http://www.vendor.example/tea/ts/checkConnector.php";
  final static public String         URL_BASE_LICENSE_SERVICE   = "http://www.vendor.example/tea/ts/checkService.php";
  final static public String         URL_BASE_APP_LIST          = "http://www.vendor.example/tea/ts/applist.php";
  
  /**
   * Stay 0 until GetScreenResolution runs.
   */
  static public int                  SCREEN_WIDTH                 = 0;
  static public int                  SCREEN_HEIGHT                = 0;
  /**
   * AppMonitor sets 6 for the two reserved packages and 12 for any other app; 12 is also the start
   * value.
   */
  static public int                  TEA_MODE                     = 12;
  /**
   * Starts equal to TEA_MODE; AppMonitor writes here instead of TEA_MODE while the global menu is
   * showing.
   */
  static public int                  TEA_MODE_PREV                = TEA_MODE;
  static public boolean              FORCE_REMOER_MODE            = false;

  final static public int            GLOBAL_MENU_HELP_TYPE__RESERVED_APP = 1;
  final static public int            GLOBAL_MENU_HELP_TYPE__REPACKER_GAME = 2;
  final static public int            GLOBAL_MENU_HELP_TYPE__OTHER_APP     = 3;

  /**
   * Set by AppMonitor to one of the three types above, depending on which branch the front package
   * took.
   */
  static public int                  GLOBAL_MENU_HELP_TYPE        = GLOBAL_MENU_HELP_TYPE__OTHER_APP;
  /**
   * While true, AppMonitor.runOnce returns without reading the log.
   */
  static public boolean              GLOBAL_MENU_SHOWING          = false;
  static public boolean              USB_JOYSTICK_LEARNING_VIEW_SHOWING = false;

  /**
   * Lock for the current-game fields below.
   */
  static public Object               CURRENT_GAME_LOCK            = new Object();
  /**
   * An empty name means no game; AppMonitor empties it after killing the game.
   */
  static public String               CURRENT_GAME_PACKAGE_NAME    = "";
  /**
   * Milliseconds, compared by AppMonitor with event log times converted from nanoseconds.
   */
  static public long                 CURRENT_GAME_PACKAGE_TIME    = 0L;
  static public String               CURRENT_GAME_CONTROL_JSON    = "";

  static public boolean              CLEAR_MEMORY_WHILE_GAME      = false;

  static public boolean              TEA_MOUSE_SUPPORTED          = true;                // 是否支持鼠标模式
  static public boolean              TEA_MOUSE_ACTIVED            = false;               // 是否激活鼠标模式

  static public int                  TEA_MOUSE_MOVING_SENSITIVITY_FACTOR =
                                                                      10;

  static public int                  DEVICE_CNT_USB_JOYSTICK            = 0;                   // USB手柄数
  static public int                  DEVICE_CNT_BLUETOOTH_JOYSTICK      = 0;                   // 蓝牙手柄数
  static public int                  DEVICE_CNT_TMA                     = 0;                   // Android设备数

  /**
   * While false, AppMonitor.runOnce does nothing.
   */
  static public boolean              PERMISSION_VIRTUAL_INPUT     = true;

  static public void GetScreenResolution(Context ctx){
    WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point size = new Point();
    // getRealSize gives the full display size without subtracting system decorations.
    display.getRealSize(size);
    SCREEN_WIDTH = size.x;
    SCREEN_HEIGHT = size.y;
  }

  /**
   * True only when mouse mode is both supported and activated; with the start values, true and
   * false, it is false until activation.
   */
  static public boolean mouseEffecting(){
    return Global.TEA_MOUSE_SUPPORTED && Global.TEA_MOUSE_ACTIVED;
  }
}
