package com.evvidor.teamateservice.devicemanager.TMAMgr;

import android.graphics.Bitmap;

import com.evvidor.teamateservice.inject.handler.ITMAInject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Wire format is an 8-byte header of two big-endian ints, type then bodySize, followed by bodySize
 * bytes of body. bodySize counts the body only: a change-mode request is 8 + 4 = 12 bytes with
 * bodySize 4.
 */
public class TMAProtocol {

    static class Header {
        public static final int HEADER_SIZE=8;

        int type;
        int bodySize;
    }

    private static final int INT_SIZE = 4;

    /**
     * Gives a readable name for logging. Types without a case here, such as the game-related
     * codes, give "UNDEFINED".
     */
    public static String protoName(int t) {
        String name;
        switch (t) {
            case TMAProtocol.TYPE_UNKNOWN:
                name = "TYPE_UNKNOWN";
                break;

            case TMAProtocol.TYPE_REQ_FIND:
                name = "TYPE_REQ_FIND";
                break;
            case TMAProtocol.TYPE_REQ_CONN:
                name = "TYPE_REQ_CONN";
                break;
            case TMAProtocol.TYPE_REQ_AUTH:
                name = "TYPE_REQ_AUTH";
                break;
            case TMAProtocol.TYPE_REQ_BYE:
                name = "TYPE_REQ_BYE";
                break;
            case TMAProtocol.TYPE_REQ_CHANGE_MODE:
                name = "TYPE_REQ_CHANGE_MODE";
                break;
            case TMAProtocol.TYPE_REQ_CAP_SCREEN:
                name = "TYPE_REQ_CAP_SCREEN";
                break;
            case TMAProtocol.TYPE_REQ_USER_DATA:
                name = "TYPE_REQ_USER_DATA";
                break;

            case TMAProtocol.TYPE_ANS_FOUND:
                name = "TYPE_ANS_FOUND";
                break;
            case TMAProtocol.TYPE_ANS_CONN:
                name ="TYPE_ANS_CONN";
                break;
            case TMAProtocol.TYPE_ANS_AUTH:
                name = "TYPE_ANS_AUTH";
                break;
            case TMAProtocol.TYPE_ANS_CHANGE_MODE:
                name = "TYPE_ANS_CHANGE_MODE";
                break;
            case TMAProtocol.TYPE_ANS_CAP_SCREEN:
                name = "TYPE_ANS_CAP_SCREEN";
                break;
            case TMAProtocol.TYPE_ANS_USER_DATA:
                name = "TYPE_ANS_USER_DATA";
                break;

            default:
                name="UNDEFINED";
        }
        return name;
    }

// Client to Server request:
    public static final int TYPE_UNKNOWN = 0;
    /**
     * Requests use 1..9 and 1001, and answers use 2001..2008 and 10001. Values must stay distinct
     * because protoName and receivers switch on them.
     */
    public static final int TYPE_REQ_FIND = 1;
    public static final int TYPE_REQ_CONN = 2;
    public static final int TYPE_REQ_BYE = 3;
    public static final int TYPE_REQ_AUTH = 4;

    // mode: int
    public static final int TYPE_REQ_CHANGE_MODE = 5;


    public static final int TYPE_REQ_CAP_SCREEN = 6;

    public static final int TYPE_REQ_GAME_LIST = 7;

    public static final int TYPE_REQ_START_GAME = 8;

    public static final int TYPE_REQ_UNINSTALL_GAME = 9;

    public static final int TYPE_REQ_USER_DATA = 1001;




// Server anser to Client
    //json
    public static final int TYPE_ANS_FOUND = 2001;
    public static final int TYPE_ANS_CONN = 2002;
    public static final int TYPE_ANS_AUTH = 2003;
    public static final int TYPE_ANS_CHANGE_MODE = 2004;

    //bitmap stream
    public static final int TYPE_ANS_CAP_SCREEN = 2005;

    public static final int TYPE_ANS_GAME_LIST = 2006;

    public static final int TYPE_ANS_GAME_STARTED = 2007;

    public static final int TYPE_ANS_GAME_STOPPED = 2008;

    public static final int TYPE_ANS_USER_DATA = 10001;

    /**
     * Control event codes form their own set and overlap numerically with the TYPE_ values, so
     * they only mean something where a control event is expected.
     */
    public static final int CTRL_TYPE_KEY_DOWN = 1;
    public static final int CTRL_TYPE_KEY_UP = 2;
    public static final int CTRL_TYPE_KEY_TAP = 3;

    public static final int CTRL_TYPE_TOUCH_DOWN = 101;
    public static final int CTRL_TYPE_TOUCH_UP = 102;
    public static final int CTRL_TYPE_TOUCH_MOVE = 103;
    public static final int CTRL_TYPE_TOUCH_POINTER_DOWN = 104;
    public static final int CTRL_TYPE_TOUCH_POINTER_UP = 105;


    // Header: message type and body size, written as ints in the buffer's byte order
    public static void packHeader(ByteBuffer bb, int type, int bodySize) {
        // Writes at the buffer's current position and needs 8 bytes remaining. Every pack method
        // sets BIG_ENDIAN before calling this.
        bb.putInt(type);
        bb.putInt(bodySize);
    }

    public static byte[] packReqFind() {
        // The allocation is exactly HEADER_SIZE, so array() returns the whole header-only message
        // with bodySize 0.
        ByteBuffer bb = ByteBuffer.allocate(Header.HEADER_SIZE);
        bb.order(ByteOrder.BIG_ENDIAN);
        packHeader(bb, TYPE_REQ_FIND, 0);
        return bb.array();
    }

    public static byte[] packReqConn() {
        ByteBuffer bb = ByteBuffer.allocate(Header.HEADER_SIZE);
        bb.order(ByteOrder.BIG_ENDIAN);
        packHeader(bb, TYPE_REQ_CONN, 0);
        return bb.array();
    }

    public static byte[] packReqBye() {
        ByteBuffer bb = ByteBuffer.allocate(Header.HEADER_SIZE);
        bb.order(ByteOrder.BIG_ENDIAN);
        packHeader(bb, TYPE_REQ_BYE, 0);
        return bb.array();
    }

    public static byte[] packReqChangeMode(int mode) {
        ByteBuffer bb = ByteBuffer.allocate(Header.HEADER_SIZE + INT_SIZE);
        bb.order(ByteOrder.BIG_ENDIAN);
        packHeader(bb, TYPE_REQ_CHANGE_MODE, INT_SIZE);
        bb.putInt(mode);
        return bb.array();
    }

    public static byte[] packReqCapScreen() {
        ByteBuffer bb = ByteBuffer.allocate(Header.HEADER_SIZE);
        bb.order(ByteOrder.BIG_ENDIAN);
        packHeader(bb, TYPE_REQ_CAP_SCREEN, 0);
        return bb.array();
    }

    public static byte[] packReqUserData(byte[] data, int offset, int size) {
        // offset and size must lie within data. A size of 0 yields a header-only message, and a
        // negative size makes allocate throw.
        ByteBuffer bb = ByteBuffer.allocate(Header.HEADER_SIZE + size);
        bb.order(ByteOrder.BIG_ENDIAN);

        packHeader(bb, TYPE_REQ_USER_DATA, size);
        bb.put(data, offset, size);
        return bb.array();
    }

    public static byte[] packReqGameList() {
        ByteBuffer bb = ByteBuffer.allocate(Header.HEADER_SIZE);
        bb.order(ByteOrder.BIG_ENDIAN);
        packHeader(bb, TYPE_REQ_GAME_LIST, 0);
        return bb.array();
    }

    public static byte[] packReqStartGame(String gamePkgName) {
        // getBytes() uses the platform default charset, and the receiver must decode with the same
        // one. bodySize is the byte count, not length(), so non-ASCII names take more bytes than
        // characters.
        byte[] data = gamePkgName.getBytes();
        ByteBuffer bb = ByteBuffer.allocate(Header.HEADER_SIZE+data.length);
        bb.order(ByteOrder.BIG_ENDIAN);
        packHeader(bb, TYPE_REQ_START_GAME, data.length);
        bb.put(data);
        return bb.array();
    }

    public static byte[] packReqUninstallGame(String gamePkgName) {
        byte[] data = gamePkgName.getBytes();
        ByteBuffer bb = ByteBuffer.allocate(Header.HEADER_SIZE+data.length);
        bb.order(ByteOrder.BIG_ENDIAN);
        packHeader(bb, TYPE_REQ_UNINSTALL_GAME, data.length);
        bb.put(data);
        return bb.array();
    }

    public static Header unpackHeader(byte[] data, int offset, int size) {
        // Input shorter than the header gives null. Only the 8 bytes from offset are read, and
        // bodySize is not checked against size, so callers must confirm the whole body has arrived
        // before reading it.
        if (size <Header.HEADER_SIZE) {
            return null;
        }
        ByteBuffer bb = ByteBuffer.wrap(data, offset, size);
        bb.order(ByteOrder.BIG_ENDIAN);

        Header hdr = new Header();
        hdr.type = bb.getInt();
        hdr.bodySize = bb.getInt();
        return hdr;
    }

    /**
     * Works like the other overload but fills a caller-owned Header, so one instance can be reused
     * per message. It returns false and leaves hdr unchanged when fewer than 8 bytes are given.
     */
    public static boolean unpackHeader(Header hdr, byte[] data, int offset, int size) {
        if (size <Header.HEADER_SIZE) {
            return false;
        }
        ByteBuffer bb = ByteBuffer.wrap(data, offset, size);
        bb.order(ByteOrder.BIG_ENDIAN);
        hdr.type = bb.getInt();
        hdr.bodySize = bb.getInt();

        return true;
    }

    /**
     * User data body (TYPE_REQ_USER_DATA): one ITMAInject call a message, a big-endian int call id
     * (USER_CALL_*, numbered in ITMAInject's order) followed by the call's arguments in order, each
     * a big-endian int or float; remoteIM's text is the rest of the body in the default charset.
     * mouseMove(3, -2) is the 12-byte body 00000005 00000003 FFFFFFFE. Send it with packReqUserData.
     */
    public static final int USER_CALL_MOUSE_LEFT_DOWN = 1, USER_CALL_MOUSE_LEFT_UP = 2,
            USER_CALL_MOUSE_RIGHT_DOWN = 3, USER_CALL_MOUSE_RIGHT_UP = 4, USER_CALL_MOUSE_MOVE = 5,
            USER_CALL_REMOTER_KEY_DOWN = 6, USER_CALL_REMOTER_KEY_UP = 7,
            USER_CALL_JOYSTICK_KEY_DOWN = 8, USER_CALL_JOYSTICK_KEY_UP = 9,
            USER_CALL_JOYSTICK_TRIGGER_L2 = 10, USER_CALL_JOYSTICK_TRIGGER_R2 = 11,
            USER_CALL_JOYSTICK_THUMB_LEFT = 12, USER_CALL_JOYSTICK_THUMB_RIGHT = 13,
            USER_CALL_TOUCH_INIT = 14, USER_CALL_TOUCH_SUPPORT_KEY = 15, USER_CALL_TOUCH_SUPPORT_ABS = 16,
            USER_CALL_TOUCH_SET_ABS_RANGE = 17, USER_CALL_TOUCH_CREATE_DEVICE = 18,
            USER_CALL_TOUCH_SEND_EVENT = 19, USER_CALL_TOUCH_CLOSE = 20, USER_CALL_SENSOR = 21,
            USER_CALL_REMOTE_IM = 22;

    /**
     * Makes the one call a user data body carries; an unknown id makes none. A call id or
     * arguments missing from the body throw BufferUnderflowException.
     */
    public static void unpackUserData(ITMAInject inj, byte[] data, int offset, int size) {
        ByteBuffer bb = ByteBuffer.wrap(data, offset, size);
        bb.order(ByteOrder.BIG_ENDIAN);
        switch (bb.getInt()) {
            case USER_CALL_MOUSE_LEFT_DOWN: inj.mouseLeftDown(); break;
            case USER_CALL_MOUSE_LEFT_UP: inj.mouseLeftUp(); break;
            case USER_CALL_MOUSE_RIGHT_DOWN: inj.mouseRightDown(); break;
            case USER_CALL_MOUSE_RIGHT_UP: inj.mouseRightUp(); break;
            case USER_CALL_MOUSE_MOVE: inj.mouseMove(bb.getInt(), bb.getInt()); break;
            case USER_CALL_REMOTER_KEY_DOWN: inj.remoterKeyDown(bb.getInt()); break;
            case USER_CALL_REMOTER_KEY_UP: inj.remoterKeyUp(bb.getInt()); break;
            case USER_CALL_JOYSTICK_KEY_DOWN: inj.joystickKeyDown(bb.getInt()); break;
            case USER_CALL_JOYSTICK_KEY_UP: inj.joystickKeyUp(bb.getInt()); break;
            case USER_CALL_JOYSTICK_TRIGGER_L2: inj.joystickTriggerL2(bb.getFloat()); break;
            case USER_CALL_JOYSTICK_TRIGGER_R2: inj.joystickTriggerR2(bb.getFloat()); break;
            case USER_CALL_JOYSTICK_THUMB_LEFT: inj.joystickThumbLeft(bb.getFloat(), bb.getFloat()); break;
            case USER_CALL_JOYSTICK_THUMB_RIGHT: inj.joystickThumbRight(bb.getFloat(), bb.getFloat()); break;
            case USER_CALL_TOUCH_INIT: inj.touchInit(); break;
            case USER_CALL_TOUCH_SUPPORT_KEY: inj.touchSupportKey(bb.getInt()); break;
            case USER_CALL_TOUCH_SUPPORT_ABS: inj.touchSupportAbs(bb.getInt()); break;
            case USER_CALL_TOUCH_SET_ABS_RANGE:
                inj.touchSetAbsRange(bb.getInt(), bb.getInt(), bb.getInt(), bb.getInt(), bb.getInt()); break;
            case USER_CALL_TOUCH_CREATE_DEVICE: inj.touchCreateDevice(); break;
            case USER_CALL_TOUCH_SEND_EVENT: inj.touchSendEvent(bb.getInt(), bb.getInt(), bb.getInt()); break;
            case USER_CALL_TOUCH_CLOSE: inj.touchClose(); break;
            case USER_CALL_SENSOR: inj.sensor(bb.getInt(), bb.getFloat(), bb.getFloat(), bb.getFloat()); break;
            case USER_CALL_REMOTE_IM: inj.remoteIM(new String(data, bb.position(), bb.remaining())); break;
        }
    }

    public static byte[] packAnsFind(String json) {
        byte[] data = json.getBytes();
        ByteBuffer bb = ByteBuffer.allocate(Header.HEADER_SIZE + data.length);
        bb.order(ByteOrder.BIG_ENDIAN);
        packHeader(bb, TMAProtocol.TYPE_ANS_FOUND, data.length);
        bb.put(data);
        return bb.array();
    }

    public static byte[] packAnsConn() {
        ByteBuffer bb = ByteBuffer.allocate(Header.HEADER_SIZE);
        bb.order(ByteOrder.BIG_ENDIAN);
        packHeader(bb, TMAProtocol.TYPE_ANS_CONN, 0);
        return bb.array();
    }

    public static byte[] packAnsScreenCapture(Bitmap bm) {
        // The body is raw pixels in the bitmap's own config, with no width, height or format, so
        // the receiver must already know them. A 1280x720 ARGB_8888 bitmap gives 1280*720*4 =
        // 3,686,400 bytes, or 3,686,408 with the header.
        int byteCount = bm.getByteCount();
        ByteBuffer bb = ByteBuffer.allocate(Header.HEADER_SIZE + byteCount);
        bb.order(ByteOrder.BIG_ENDIAN);
        packHeader(bb, TMAProtocol.TYPE_ANS_CAP_SCREEN, byteCount);
        // Copies byteCount bytes at the current position, right after the header. The allocation
        // above guarantees they fit.
        bm.copyPixelsToBuffer(bb);
        return bb.array();
    }

    public static byte[] packAnsGameList(String gameList) {
        byte[] data = gameList.getBytes();
        ByteBuffer bb = ByteBuffer.allocate(Header.HEADER_SIZE + data.length);
        bb.order(ByteOrder.BIG_ENDIAN);
        packHeader(bb, TMAProtocol.TYPE_ANS_GAME_LIST, data.length);
        bb.put(data);
        return bb.array();
    }

    public static byte[] packAnsGameStarted(String pkgName) {
        byte[] data = pkgName.getBytes();
        ByteBuffer bb = ByteBuffer.allocate(Header.HEADER_SIZE + data.length);
        bb.order(ByteOrder.BIG_ENDIAN);
        packHeader(bb, TMAProtocol.TYPE_ANS_GAME_STARTED, data.length);
        bb.put(data);
        return bb.array();
    }

    public static byte[] packAnsGameStopped(String pkgName) {
        byte[] data = pkgName.getBytes();
        ByteBuffer bb = ByteBuffer.allocate(Header.HEADER_SIZE + data.length);
        bb.order(ByteOrder.BIG_ENDIAN);
        packHeader(bb, TMAProtocol.TYPE_ANS_GAME_STOPPED, data.length);
        bb.put(data);
        return bb.array();
    }

}
