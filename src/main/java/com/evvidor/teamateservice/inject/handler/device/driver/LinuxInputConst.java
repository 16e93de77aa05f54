/*
 * Holds the numeric codes of the Linux input and uinput interfaces as int constants: event types,
 * key and button codes, relative and absolute axes, switches, LEDs, sounds, repeat settings, bus
 * types, device ID indexes and force-feedback effects. It also resolves such a code from its name
 * given as text. Callers that name a code in Java source read the static fields, and callers that
 * hold only a name string call constValueByName, which returns a caller-chosen default when the
 * name is unknown. The fields and the method keep their values separately, because the method
 * returns its own literals. All fields are static final and nothing is mutated, so no call order
 * or instance is needed.
 */
package com.evvidor.teamateservice.inject.handler.device.driver;

/**
 * Fields are listed in name order, not numeric order, so codes that sit next to each other in
 * value lie far apart here. Many names share a value because a group name aliases the first member
 * of its block: BTN_GAMEPAD and BTN_A are both 304. A number therefore cannot be turned back into
 * one unique name, and any reverse table built from these fields must choose which alias wins.
 */
public class LinuxInputConst {
    /**
     * Absolute-axis codes use 0 to 10, 16 to 28, 32, 40 and 47 to 58, up to ABS_MAX. Values such
     * as 11 to 15 or 29 to 31 have no name here, so an axis with one of those codes can only be
     * written as a bare number.
     */
    public static final int ABS_BRAKE = 10;
    public static final int ABS_DISTANCE = 25;
    public static final int ABS_GAS = 9;
    public static final int ABS_HAT0X = 16;
    public static final int ABS_HAT0Y = 17;
    public static final int ABS_HAT1X = 18;
    public static final int ABS_HAT1Y = 19;
    public static final int ABS_HAT2X = 20;
    public static final int ABS_HAT2Y = 21;
    public static final int ABS_HAT3X = 22;
    public static final int ABS_HAT3Y = 23;
    /**
     * ABS_MAX is the highest axis code, 63, so a per-axis array needs 64 slots and a per-axis bit
     * set fits exactly in one 64-bit long (bit 63 is the top bit).
     */
    public static final int ABS_MAX = 63;
    public static final int ABS_MISC = 40;
    /**
     * The multi-touch axis codes run without a gap from ABS_MT_SLOT at 47 to ABS_MT_PRESSURE at
     * 58. Their field order here is alphabetical, so this BLOB_ID entry at 56 appears before SLOT
     * at 47.
     */
    public static final int ABS_MT_BLOB_ID = 56;
    public static final int ABS_MT_ORIENTATION = 52;
    public static final int ABS_MT_POSITION_X = 53;
    public static final int ABS_MT_POSITION_Y = 54;
    public static final int ABS_MT_PRESSURE = 58;
    public static final int ABS_MT_SLOT = 47;
    public static final int ABS_MT_TOOL_TYPE = 55;
    public static final int ABS_MT_TOUCH_MAJOR = 48;
    public static final int ABS_MT_TOUCH_MINOR = 49;
    public static final int ABS_MT_TRACKING_ID = 57;
    public static final int ABS_MT_WIDTH_MAJOR = 50;
    public static final int ABS_MT_WIDTH_MINOR = 51;
    public static final int ABS_PRESSURE = 24;
    public static final int ABS_RUDDER = 7;
    public static final int ABS_RX = 3;
    public static final int ABS_RY = 4;
    public static final int ABS_RZ = 5;
    public static final int ABS_THROTTLE = 6;
    public static final int ABS_TILT_X = 26;
    public static final int ABS_TILT_Y = 27;
    public static final int ABS_TOOL_WIDTH = 28;
    public static final int ABS_VOLUME = 32;
    public static final int ABS_WHEEL = 8;
    public static final int ABS_X = 0;
    public static final int ABS_Y = 1;
    public static final int ABS_Z = 2;
    /**
     * ACTION_KEY_DOWN and ACTION_KEY_UP follow the usual key event value convention, 1 for press
     * and 0 for release. Because 0 is also EV_SYN, SYN_REPORT and KEY_RESERVED, a number alone
     * does not say which of these it is; the field of the event it fills decides.
     */
    public static final int ACTION_KEY_DOWN = 1;
    public static final int ACTION_KEY_UP = 0;
    /**
     * BTN_0 to BTN_9 are consecutive, 256 to 265, so BTN_0 + n gives digit button n for n from 0
     * to 9. For example, 256 + 7 = 263, which is BTN_7. BTN_MISC names the same 256 as the start
     * of this block.
     */
    public static final int BTN_0 = 256;
    public static final int BTN_1 = 257;
    public static final int BTN_2 = 258;
    public static final int BTN_3 = 259;
    public static final int BTN_4 = 260;
    public static final int BTN_5 = 261;
    public static final int BTN_6 = 262;
    public static final int BTN_7 = 263;
    public static final int BTN_8 = 264;
    public static final int BTN_9 = 265;
    /**
     * BTN_A shares 304 with BTN_GAMEPAD, the name of the gamepad block that runs from 304 to 318.
     */
    public static final int BTN_A = 304;
    public static final int BTN_B = 305;
    public static final int BTN_BACK = 278;
    public static final int BTN_BASE = 294;
    public static final int BTN_BASE2 = 295;
    public static final int BTN_BASE3 = 296;
    public static final int BTN_BASE4 = 297;
    public static final int BTN_BASE5 = 298;
    public static final int BTN_BASE6 = 299;
    public static final int BTN_C = 306;
    /**
     * BTN_DEAD is 303, the last code of the joystick block that starts at BTN_JOYSTICK 288. Values
     * 300 to 302 between BTN_BASE6 and BTN_DEAD have no name here.
     */
    public static final int BTN_DEAD = 303;
    public static final int BTN_DIGI = 320;
    public static final int BTN_EXTRA = 276;
    public static final int BTN_FORWARD = 277;
    public static final int BTN_GAMEPAD = 304;
    public static final int BTN_GEAR_DOWN = 336;
    public static final int BTN_GEAR_UP = 337;
    /**
     * BTN_JOYSTICK and BTN_TRIGGER are both 288. One value serves as the group label and as the
     * first joystick button.
     */
    public static final int BTN_JOYSTICK = 288;
    public static final int BTN_LEFT = 272;
    public static final int BTN_MIDDLE = 274;
    public static final int BTN_MISC = 256;
    public static final int BTN_MODE = 316;
    /**
     * BTN_MOUSE and BTN_LEFT are both 272. The mouse buttons fill 272 to 279 in the order left,
     * right, middle, side, extra, forward, back, task.
     */
    public static final int BTN_MOUSE = 272;
    public static final int BTN_PINKIE = 293;
    public static final int BTN_RIGHT = 273;
    public static final int BTN_SELECT = 314;
    public static final int BTN_SIDE = 275;
    public static final int BTN_START = 315;
    public static final int BTN_STYLUS = 331;
    public static final int BTN_STYLUS2 = 332;
    public static final int BTN_TASK = 279;
    public static final int BTN_THUMB = 289;
    public static final int BTN_THUMB2 = 290;
    public static final int BTN_THUMBL = 317;
    public static final int BTN_THUMBR = 318;
    public static final int BTN_TL = 310;
    public static final int BTN_TL2 = 312;
    public static final int BTN_TOOL_AIRBRUSH = 324;
    public static final int BTN_TOOL_BRUSH = 322;
    public static final int BTN_TOOL_DOUBLETAP = 333;
    public static final int BTN_TOOL_FINGER = 325;
    public static final int BTN_TOOL_LENS = 327;
    public static final int BTN_TOOL_MOUSE = 326;
    /**
     * BTN_TOOL_PEN shares 320 with BTN_DIGI, which opens the digitizer block running to 335.
     */
    public static final int BTN_TOOL_PEN = 320;
    public static final int BTN_TOOL_PENCIL = 323;
    public static final int BTN_TOOL_QUADTAP = 335;
    /**
     * The tool codes are not ordered by finger count. QUINTTAP is 328, while DOUBLETAP, TRIPLETAP
     * and QUADTAP are 333, 334 and 335. Code that derives a tool code from the number of contacts
     * cannot add an offset to one base; it needs a lookup.
     */
    public static final int BTN_TOOL_QUINTTAP = 328;
    public static final int BTN_TOOL_RUBBER = 321;
    public static final int BTN_TOOL_TRIPLETAP = 334;
    public static final int BTN_TOP = 291;
    public static final int BTN_TOP2 = 292;
    public static final int BTN_TOUCH = 330;
    public static final int BTN_TR = 311;
    public static final int BTN_TR2 = 313;
    public static final int BTN_TRIGGER = 288;
    /**
     * BTN_WHEEL and BTN_GEAR_DOWN are both 336, and BTN_GEAR_UP follows at 337.
     */
    public static final int BTN_WHEEL = 336;
    public static final int BTN_X = 307;
    public static final int BTN_Y = 308;
    public static final int BTN_Z = 309;
    /**
     * Bus types fill two runs, 1 to 6 and 16 to 26. Values 7 to 15 are unnamed, so a bus number in
     * that range has no constant here.
     */
    public static final int BUS_ADB = 23;
    public static final int BUS_AMIGA = 22;
    public static final int BUS_BLUETOOTH = 5;
    public static final int BUS_GAMEPORT = 20;
    public static final int BUS_GSC = 26;
    public static final int BUS_HIL = 4;
    public static final int BUS_HOST = 25;
    public static final int BUS_I2C = 24;
    public static final int BUS_I8042 = 17;
    public static final int BUS_ISA = 16;
    public static final int BUS_ISAPNP = 2;
    public static final int BUS_PARPORT = 21;
    public static final int BUS_PCI = 1;
    public static final int BUS_RS232 = 19;
    public static final int BUS_USB = 3;
    public static final int BUS_VIRTUAL = 6;
    public static final int BUS_XTKBD = 18;
    /**
     * Named event types are 0 to 5, 17, 18 and 20 to 23. Types 6 to 16, 19 and 24 to 30 have no
     * constant here, and 31 is only EV_MAX.
     */
    public static final int EV_ABS = 3;
    /**
     * EV_CNT is EV_MAX + 1 = 32, the count of possible event types, so one bit per type fits a
     * 32-bit int. For example, a mask of EV_KEY and EV_ABS is (1 << 1) | (1 << 3) = 2 + 8 = 10.
     */
    public static final int EV_CNT = 32;
    public static final int EV_FF = 21;
    public static final int EV_FF_STATUS = 23;
    public static final int EV_KEY = 1;
    public static final int EV_LED = 17;
    public static final int EV_MAX = 31;
    public static final int EV_MSC = 4;
    public static final int EV_PWR = 22;
    public static final int EV_REL = 2;
    public static final int EV_REP = 20;
    public static final int EV_SND = 18;
    public static final int EV_SW = 5;
    public static final int EV_SYN = 0;
    /**
     * Force-feedback codes split into effect kinds 80 to 87, waveforms 88 to 93, and device
     * settings FF_GAIN 96 and FF_AUTOCENTER 97, with 94 and 95 unnamed. FF_MAX caps the range at
     * 127, so a per-code array needs 128 entries.
     */
    public static final int FF_AUTOCENTER = 97;
    public static final int FF_CONSTANT = 82;
    public static final int FF_CUSTOM = 93;
    public static final int FF_DAMPER = 85;
    public static final int FF_FRICTION = 84;
    public static final int FF_GAIN = 96;
    public static final int FF_INERTIA = 86;
    public static final int FF_MAX = 127;
    public static final int FF_PERIODIC = 81;
    public static final int FF_RAMP = 87;
    public static final int FF_RUMBLE = 80;
    public static final int FF_SAW_DOWN = 92;
    public static final int FF_SAW_UP = 91;
    public static final int FF_SINE = 90;
    public static final int FF_SPRING = 83;
    public static final int FF_SQUARE = 88;
    /**
     * FF_STATUS_MAX equals the last status, FF_STATUS_PLAYING at 1. Here the MAX name marks the
     * highest named value rather than a padded bound as EV_MAX does, so a loop up to and including
     * FF_STATUS_MAX visits exactly stopped and playing.
     */
    public static final int FF_STATUS_MAX = 1;
    public static final int FF_STATUS_PLAYING = 1;
    public static final int FF_STATUS_STOPPED = 0;
    public static final int FF_TRIANGLE = 89;
    /**
     * ID_BUS, ID_VENDOR, ID_PRODUCT and ID_VERSION are indexes 0 to 3. They suit a four-element
     * int array holding one device identity in that fixed order.
     */
    public static final int ID_BUS = 0;
    public static final int ID_PRODUCT = 2;
    public static final int ID_VENDOR = 1;
    public static final int ID_VERSION = 3;
    /**
     * Digit keys do not start at 0: KEY_1 is 2 through KEY_9 at 10, and KEY_0 comes after them at
     * 11. Digit d from 1 to 9 maps to KEY_1 + (d - 1), so 5 gives 2 + 4 = 6, which is KEY_5. Zero
     * must be handled on its own.
     */
    public static final int KEY_0 = 11;
    /**
     * KEY_0_5 shares 234 with KEY_SAVE, and KEY_2_5 below shares 235 with KEY_DOCUMENTS, so these
     * values each carry two names.
     */
    public static final int KEY_0_5 = 234;
    public static final int KEY_1 = 2;
    public static final int KEY_102ND = 86;
    public static final int KEY_2 = 3;
    public static final int KEY_2_5 = 235;
    public static final int KEY_3 = 4;
    public static final int KEY_4 = 5;
    public static final int KEY_5 = 6;
    public static final int KEY_6 = 7;
    public static final int KEY_7 = 8;
    public static final int KEY_8 = 9;
    public static final int KEY_9 = 10;
    /**
     * Letter codes follow keyboard rows, not the alphabet: Q to P are 16 to 25, A to L are 30 to
     * 38, and Z to M are 44 to 50. A code cannot be computed as KEY_A plus a letter's offset; 'B'
     * would give 31, which is KEY_S.
     */
    public static final int KEY_A = 30;
    public static final int KEY_AB = 406;
    public static final int KEY_AGAIN = 129;
    public static final int KEY_ALTERASE = 222;
    public static final int KEY_ANGLE = 371;
    public static final int KEY_APOSTROPHE = 40;
    public static final int KEY_ARCHIVE = 361;
    public static final int KEY_AUDIO = 392;
    public static final int KEY_AUX = 390;
    public static final int KEY_B = 48;
    public static final int KEY_BACK = 158;
    public static final int KEY_BACKSLASH = 43;
    public static final int KEY_BACKSPACE = 14;
    public static final int KEY_BASSBOOST = 209;
    public static final int KEY_BATTERY = 236;
    public static final int KEY_BLUE = 401;
    public static final int KEY_BOOKMARKS = 156;
    public static final int KEY_BREAK = 411;
    public static final int KEY_BRIGHTNESSDOWN = 224;
    public static final int KEY_BRIGHTNESSUP = 225;
    public static final int KEY_BRL_DOT1 = 497;
    public static final int KEY_BRL_DOT2 = 498;
    public static final int KEY_BRL_DOT3 = 499;
    public static final int KEY_BRL_DOT4 = 500;
    public static final int KEY_BRL_DOT5 = 501;
    public static final int KEY_BRL_DOT6 = 502;
    public static final int KEY_BRL_DOT7 = 503;
    public static final int KEY_BRL_DOT8 = 504;
    public static final int KEY_C = 46;
    public static final int KEY_CALC = 140;
    public static final int KEY_CALENDAR = 397;
    public static final int KEY_CAMERA = 212;
    public static final int KEY_CANCEL = 223;
    public static final int KEY_CAPSLOCK = 58;
    public static final int KEY_CD = 383;
    public static final int KEY_CENTER = 232;
    public static final int KEY_CHANNEL = 363;
    public static final int KEY_CHANNELDOWN = 403;
    public static final int KEY_CHANNELUP = 402;
    public static final int KEY_CHAT = 216;
    public static final int KEY_CLEAR = 355;
    public static final int KEY_CLOSE = 206;
    public static final int KEY_CLOSECD = 160;
    public static final int KEY_COFFEE = 152;
    public static final int KEY_COMMA = 51;
    public static final int KEY_COMPOSE = 127;
    public static final int KEY_COMPUTER = 157;
    public static final int KEY_CONFIG = 171;
    public static final int KEY_CONNECT = 218;
    public static final int KEY_COPY = 133;
    public static final int KEY_CUT = 137;
    public static final int KEY_CYCLEWINDOWS = 154;
    public static final int KEY_D = 32;
    public static final int KEY_DELETE = 111;
    public static final int KEY_DELETEFILE = 146;
    public static final int KEY_DEL_EOL = 448;
    public static final int KEY_DEL_EOS = 449;
    public static final int KEY_DEL_LINE = 451;
    public static final int KEY_DIGITS = 413;
    public static final int KEY_DIRECTION = 153;
    public static final int KEY_DIRECTORY = 394;
    public static final int KEY_DOCUMENTS = 235;
    public static final int KEY_DOT = 52;
    public static final int KEY_DOWN = 108;
    public static final int KEY_DVD = 389;
    public static final int KEY_E = 18;
    public static final int KEY_EDIT = 176;
    public static final int KEY_EJECTCD = 161;
    public static final int KEY_EJECTCLOSECD = 162;
    public static final int KEY_EMAIL = 215;
    public static final int KEY_END = 107;
    public static final int KEY_ENTER = 28;
    public static final int KEY_EPG = 365;
    public static final int KEY_EQUAL = 13;
    public static final int KEY_ESC = 1;
    public static final int KEY_EXIT = 174;
    public static final int KEY_F = 33;
    /**
     * Function keys come in three runs: F1 to F10 at 59 to 68, F11 and F12 at 87 and 88, and F13
     * to F24 at 183 to 194. KEY_F1 + (n - 1) is only right for n up to 10. For F11 it gives 69,
     * which is KEY_NUMLOCK.
     */
    public static final int KEY_F1 = 59;
    public static final int KEY_F10 = 68;
    public static final int KEY_F11 = 87;
    public static final int KEY_F12 = 88;
    public static final int KEY_F13 = 183;
    public static final int KEY_F14 = 184;
    public static final int KEY_F15 = 185;
    public static final int KEY_F16 = 186;
    public static final int KEY_F17 = 187;
    public static final int KEY_F18 = 188;
    public static final int KEY_F19 = 189;
    public static final int KEY_F2 = 60;
    public static final int KEY_F20 = 190;
    public static final int KEY_F21 = 191;
    public static final int KEY_F22 = 192;
    public static final int KEY_F23 = 193;
    public static final int KEY_F24 = 194;
    public static final int KEY_F3 = 61;
    public static final int KEY_F4 = 62;
    public static final int KEY_F5 = 63;
    public static final int KEY_F6 = 64;
    public static final int KEY_F7 = 65;
    public static final int KEY_F8 = 66;
    public static final int KEY_F9 = 67;
    public static final int KEY_FASTFORWARD = 208;
    public static final int KEY_FAVORITES = 364;
    public static final int KEY_FILE = 144;
    public static final int KEY_FINANCE = 219;
    public static final int KEY_FIND = 136;
    public static final int KEY_FIRST = 404;
    public static final int KEY_FN = 464;
    public static final int KEY_FN_1 = 478;
    public static final int KEY_FN_2 = 479;
    public static final int KEY_FN_B = 484;
    public static final int KEY_FN_D = 480;
    public static final int KEY_FN_E = 481;
    public static final int KEY_FN_ESC = 465;
    public static final int KEY_FN_F = 482;
    public static final int KEY_FN_F1 = 466;
    public static final int KEY_FN_F10 = 475;
    public static final int KEY_FN_F11 = 476;
    public static final int KEY_FN_F12 = 477;
    public static final int KEY_FN_F2 = 467;
    public static final int KEY_FN_F3 = 468;
    public static final int KEY_FN_F4 = 469;
    public static final int KEY_FN_F5 = 470;
    public static final int KEY_FN_F6 = 471;
    public static final int KEY_FN_F7 = 472;
    public static final int KEY_FN_F8 = 473;
    public static final int KEY_FN_F9 = 474;
    public static final int KEY_FN_S = 483;
    public static final int KEY_FORWARD = 159;
    public static final int KEY_FORWARDMAIL = 233;
    public static final int KEY_FRONT = 132;
    public static final int KEY_G = 34;
    public static final int KEY_GOTO = 354;
    public static final int KEY_GRAVE = 41;
    public static final int KEY_GREEN = 399;
    public static final int KEY_H = 35;
    /**
     * KEY_HANGEUL and KEY_HANGUEL are two spellings of one code, 122, and both are accepted by
     * name lookup.
     */
    public static final int KEY_HANGEUL = 122;
    public static final int KEY_HANGUEL = 122;
    public static final int KEY_HANJA = 123;
    /**
     * KEY_HEADSETHOOK and KEY_FORWARDMAIL both hold 233, another value with two names.
     */
    public static final int KEY_HEADSETHOOK = 233;
    public static final int KEY_HELP = 138;
    public static final int KEY_HENKAN = 92;
    public static final int KEY_HIRAGANA = 91;
    public static final int KEY_HOME = 102;
    public static final int KEY_HOMEPAGE = 172;
    public static final int KEY_HP = 211;
    public static final int KEY_I = 23;
    public static final int KEY_INFO = 358;
    public static final int KEY_INSERT = 110;
    public static final int KEY_INS_LINE = 450;
    public static final int KEY_ISO = 170;
    public static final int KEY_J = 36;
    public static final int KEY_K = 37;
    public static final int KEY_KATAKANA = 90;
    public static final int KEY_KATAKANAHIRAGANA = 93;
    public static final int KEY_KBDILLUMDOWN = 238;
    public static final int KEY_KBDILLUMTOGGLE = 237;
    public static final int KEY_KBDILLUMUP = 239;
    public static final int KEY_KEYBOARD = 374;
    /**
     * Keypad digits follow the keypad layout from the top row down: KP7 to KP9 are 71 to 73, KP4
     * to KP6 are 75 to 77, KP1 to KP3 are 79 to 81 and KP0 is 82. KEY_KP0 + n does not give keypad
     * digit n; for n = 1 it gives 83, which is KEY_KPDOT.
     */
    public static final int KEY_KP0 = 82;
    public static final int KEY_KP1 = 79;
    public static final int KEY_KP2 = 80;
    public static final int KEY_KP3 = 81;
    public static final int KEY_KP4 = 75;
    public static final int KEY_KP5 = 76;
    public static final int KEY_KP6 = 77;
    public static final int KEY_KP7 = 71;
    public static final int KEY_KP8 = 72;
    public static final int KEY_KP9 = 73;
    public static final int KEY_KPASTERISK = 55;
    public static final int KEY_KPCOMMA = 121;
    public static final int KEY_KPDOT = 83;
    public static final int KEY_KPENTER = 96;
    public static final int KEY_KPEQUAL = 117;
    public static final int KEY_KPJPCOMMA = 95;
    public static final int KEY_KPLEFTPAREN = 179;
    public static final int KEY_KPMINUS = 74;
    public static final int KEY_KPPLUS = 78;
    public static final int KEY_KPPLUSMINUS = 118;
    public static final int KEY_KPRIGHTPAREN = 180;
    public static final int KEY_KPSLASH = 98;
    public static final int KEY_L = 38;
    public static final int KEY_LANGUAGE = 368;
    public static final int KEY_LAST = 405;
    public static final int KEY_LEFT = 105;
    public static final int KEY_LEFTALT = 56;
    public static final int KEY_LEFTBRACE = 26;
    public static final int KEY_LEFTCTRL = 29;
    public static final int KEY_LEFTMETA = 125;
    public static final int KEY_LEFTSHIFT = 42;
    public static final int KEY_LINEFEED = 101;
    public static final int KEY_LIST = 395;
    public static final int KEY_M = 50;
    public static final int KEY_MACRO = 112;
    public static final int KEY_MAIL = 155;
    /**
     * KEY_MAX is 511, the highest key or button code, so a bit set over all keys and buttons needs
     * 512 bits, which is 64 bytes or eight longs.
     */
    public static final int KEY_MAX = 511;
    public static final int KEY_MEDIA = 226;
    public static final int KEY_MEMO = 396;
    public static final int KEY_MENU = 139;
    public static final int KEY_MHP = 367;
    public static final int KEY_MINUS = 12;
    /**
     * KEY_MIN_INTERESTING holds the same 113 as KEY_MUTE.
     */
    public static final int KEY_MIN_INTERESTING = 113;
    public static final int KEY_MODE = 373;
    public static final int KEY_MOVE = 175;
    public static final int KEY_MP3 = 391;
    public static final int KEY_MSDOS = 151;
    public static final int KEY_MUHENKAN = 94;
    public static final int KEY_MUTE = 113;
    public static final int KEY_N = 49;
    public static final int KEY_NEW = 181;
    public static final int KEY_NEXT = 407;
    public static final int KEY_NEXTSONG = 163;
    public static final int KEY_NUMLOCK = 69;
    public static final int KEY_O = 24;
    public static final int KEY_OK = 352;
    public static final int KEY_OPEN = 134;
    public static final int KEY_OPTION = 357;
    public static final int KEY_P = 25;
    public static final int KEY_PAGEDOWN = 109;
    public static final int KEY_PAGEUP = 104;
    public static final int KEY_PASTE = 135;
    public static final int KEY_PAUSE = 119;
    public static final int KEY_PAUSECD = 201;
    public static final int KEY_PC = 376;
    public static final int KEY_PHONE = 169;
    public static final int KEY_PLAY = 207;
    public static final int KEY_PLAYCD = 200;
    public static final int KEY_PLAYER = 387;
    public static final int KEY_PLAYPAUSE = 164;
    public static final int KEY_POWER = 116;
    public static final int KEY_POWER2 = 356;
    public static final int KEY_PREVIOUS = 412;
    public static final int KEY_PREVIOUSSONG = 165;
    public static final int KEY_PRINT = 210;
    public static final int KEY_PROG1 = 148;
    public static final int KEY_PROG2 = 149;
    public static final int KEY_PROG3 = 202;
    public static final int KEY_PROG4 = 203;
    public static final int KEY_PROGRAM = 362;
    public static final int KEY_PROPS = 130;
    public static final int KEY_PVR = 366;
    public static final int KEY_Q = 16;
    public static final int KEY_QUESTION = 214;
    public static final int KEY_R = 19;
    public static final int KEY_RADIO = 385;
    public static final int KEY_RECORD = 167;
    public static final int KEY_RED = 398;
    public static final int KEY_REDO = 182;
    public static final int KEY_REFRESH = 173;
    /**
     * KEY_REPLY shares 232 with KEY_CENTER, so 232 alone cannot tell the two apart.
     */
    public static final int KEY_REPLY = 232;
    /**
     * KEY_RESERVED is 0, the same number as EV_SYN, SYN_REPORT and ACTION_KEY_UP.
     */
    public static final int KEY_RESERVED = 0;
    public static final int KEY_RESTART = 408;
    public static final int KEY_REWIND = 168;
    public static final int KEY_RIGHT = 106;
    public static final int KEY_RIGHTALT = 100;
    public static final int KEY_RIGHTBRACE = 27;
    public static final int KEY_RIGHTCTRL = 97;
    public static final int KEY_RIGHTMETA = 126;
    public static final int KEY_RIGHTSHIFT = 54;
    public static final int KEY_RO = 89;
    public static final int KEY_S = 31;
    public static final int KEY_SAT = 381;
    public static final int KEY_SAT2 = 382;
    public static final int KEY_SAVE = 234;
    public static final int KEY_SCREEN = 375;
    public static final int KEY_SCROLLDOWN = 178;
    public static final int KEY_SCROLLLOCK = 70;
    public static final int KEY_SCROLLUP = 177;
    public static final int KEY_SEARCH = 217;
    public static final int KEY_SELECT = 353;
    public static final int KEY_SEMICOLON = 39;
    public static final int KEY_SEND = 231;
    public static final int KEY_SENDFILE = 145;
    public static final int KEY_SETUP = 141;
    public static final int KEY_SHARP = 228;
    public static final int KEY_SHOP = 221;
    public static final int KEY_SHUFFLE = 410;
    public static final int KEY_SLASH = 53;
    public static final int KEY_SLEEP = 142;
    public static final int KEY_SLOW = 409;
    public static final int KEY_SOFT1 = 229;
    public static final int KEY_SOFT2 = 230;
    public static final int KEY_SOUND = 213;
    public static final int KEY_SPACE = 57;
    public static final int KEY_SPORT = 220;
    public static final int KEY_STAR = 227;
    public static final int KEY_STOP = 128;
    public static final int KEY_STOPCD = 166;
    public static final int KEY_SUBTITLE = 370;
    public static final int KEY_SUSPEND = 205;
    /**
     * KEY_SWITCHVIDEOMODE and KEY_BATTERY both hold 236.
     */
    public static final int KEY_SWITCHVIDEOMODE = 236;
    public static final int KEY_SYSRQ = 99;
    public static final int KEY_T = 20;
    public static final int KEY_TAB = 15;
    public static final int KEY_TAPE = 384;
    public static final int KEY_TEEN = 414;
    public static final int KEY_TEXT = 388;
    public static final int KEY_TIME = 359;
    public static final int KEY_TITLE = 369;
    public static final int KEY_TUNER = 386;
    public static final int KEY_TV = 377;
    public static final int KEY_TV2 = 378;
    public static final int KEY_TWEN = 415;
    public static final int KEY_U = 22;
    public static final int KEY_UNDO = 131;
    /**
     * KEY_UNKNOWN is 240, one above KEY_KBDILLUMUP at 239. Nothing here is named between 241 and
     * 255, so 256 and up are the button codes.
     */
    public static final int KEY_UNKNOWN = 240;
    public static final int KEY_UP = 103;
    public static final int KEY_V = 47;
    public static final int KEY_VCR = 379;
    public static final int KEY_VCR2 = 380;
    public static final int KEY_VENDOR = 360;
    public static final int KEY_VIDEO = 393;
    public static final int KEY_VOLUMEDOWN = 114;
    public static final int KEY_VOLUMEUP = 115;
    public static final int KEY_W = 17;
    public static final int KEY_WAKEUP = 143;
    public static final int KEY_WWW = 150;
    public static final int KEY_X = 45;
    public static final int KEY_XFER = 147;
    public static final int KEY_Y = 21;
    public static final int KEY_YELLOW = 400;
    public static final int KEY_YEN = 124;
    public static final int KEY_Z = 44;
    public static final int KEY_ZENKAKUHANKAKU = 85;
    public static final int KEY_ZOOM = 372;
    /**
     * LED codes run 0 to 10 without gaps, and LED_MAX at 15 leaves 11 to 14 unnamed. A 16-bit
     * value can hold one bit per LED.
     */
    public static final int LED_CAPSL = 1;
    public static final int LED_CHARGING = 10;
    public static final int LED_COMPOSE = 3;
    public static final int LED_KANA = 4;
    public static final int LED_MAIL = 9;
    public static final int LED_MAX = 15;
    public static final int LED_MISC = 8;
    public static final int LED_MUTE = 7;
    public static final int LED_NUML = 0;
    public static final int LED_SCROLLL = 2;
    public static final int LED_SLEEP = 5;
    public static final int LED_SUSPEND = 6;
    /**
     * Miscellaneous event codes run 0 to 4, with MSC_MAX at 7 as the bound, so 5 and 6 have no
     * name.
     */
    public static final int MSC_GESTURE = 2;
    public static final int MSC_MAX = 7;
    public static final int MSC_PULSELED = 1;
    public static final int MSC_RAW = 3;
    public static final int MSC_SCAN = 4;
    public static final int MSC_SERIAL = 0;
    /**
     * MT_TOOL_MAX equals the last tool value, MT_TOOL_PEN at 1, so the valid tool values are
     * exactly 0 and 1.
     */
    public static final int MT_TOOL_FINGER = 0;
    public static final int MT_TOOL_MAX = 1;
    public static final int MT_TOOL_PEN = 1;
    /**
     * Relative-axis codes run 0 to 9 with REL_MAX at 15. The horizontal wheel (6) and the vertical
     * wheel (8) are not adjacent, because REL_DIAL takes 7 between them.
     */
    public static final int REL_DIAL = 7;
    public static final int REL_HWHEEL = 6;
    public static final int REL_MAX = 15;
    public static final int REL_MISC = 9;
    public static final int REL_RX = 3;
    public static final int REL_RY = 4;
    public static final int REL_RZ = 5;
    public static final int REL_WHEEL = 8;
    public static final int REL_X = 0;
    public static final int REL_Y = 1;
    public static final int REL_Z = 2;
    /**
     * REP_DELAY is 0 and REP_PERIOD is 1, and REP_MAX equals REP_PERIOD, so a two-element array
     * indexed by these holds both repeat settings.
     */
    public static final int REP_DELAY = 0;
    public static final int REP_MAX = 1;
    public static final int REP_PERIOD = 1;
    /**
     * Sound codes 0 to 2 are named, with SND_MAX at 7 as the bound.
     */
    public static final int SND_BELL = 1;
    public static final int SND_CLICK = 0;
    public static final int SND_MAX = 7;
    public static final int SND_TONE = 2;
    /**
     * Switch codes 0 to 2 are named, with SW_MAX at 15 as the bound.
     */
    public static final int SW_HEADPHONE_INSERT = 2;
    public static final int SW_LID = 0;
    public static final int SW_MAX = 15;
    public static final int SW_TABLET_MODE = 1;
    /**
     * SYN_REPORT is 0, like EV_SYN, so an event with type 0 and code 0 reads as a synchronization
     * report.
     */
    public static final int SYN_CONFIG = 1;
    public static final int SYN_MT_REPORT = 2;
    public static final int SYN_REPORT = 0;
    /**
     * UINPUT_VERSION is 3. The lookup method returns the same literal under this name.
     */
    public static final int UINPUT_VERSION = 3;

    /**
     * Compares varName against each known name in turn with equalsIgnoreCase and returns the value
     * of the first match, or defaultValue after every name fails. Matching ignores case without
     * using the default locale, so "ev_key" gives 1 under any locale. Spaces are not trimmed, so "
     * EV_KEY" gives defaultValue, as does an empty string. A null varName throws
     * NullPointerException at the first comparison. Each name appears once, so the order of checks
     * changes only speed; an unknown name costs hundreds of comparisons. A defaultValue of 0
     * cannot be told apart from EV_SYN or KEY_RESERVED, so -1 is the safer way to detect a miss.
     */
    public static int constValueByName(String varName, int defaultValue) {
        // linux/uinput.h
        if (varName.equalsIgnoreCase("UINPUT_VERSION"))
            return 3;

        // linux/input.h
        // ----- Event types -----
        if (varName.equalsIgnoreCase("EV_SYN"))
            return 0x00;
        // Event types are written in hex here, while the fields use decimal. For example, EV_LED's
        // 0x11 is 16 + 1 = 17, which matches the EV_LED field.
        if (varName.equalsIgnoreCase("EV_KEY"))
            return 0x01;
        if (varName.equalsIgnoreCase("EV_REL"))
            return 0x02;
        if (varName.equalsIgnoreCase("EV_ABS"))
            return 0x03;
        if (varName.equalsIgnoreCase("EV_MSC"))
            return 0x04;
        if (varName.equalsIgnoreCase("EV_SW"))
            return 0x05;
        if (varName.equalsIgnoreCase("EV_LED"))
            return 0x11;
        if (varName.equalsIgnoreCase("EV_SND"))
            return 0x12;
        if (varName.equalsIgnoreCase("EV_REP"))
            return 0x14;
        if (varName.equalsIgnoreCase("EV_FF"))
            return 0x15;
        if (varName.equalsIgnoreCase("EV_PWR"))
            return 0x16;
        if (varName.equalsIgnoreCase("EV_FF_STATUS"))
            return 0x17;
        if (varName.equalsIgnoreCase("EV_MAX"))
            return 0x1f;
        // EV_CNT is the one event entry computed from a field, EV_MAX + 1 = 31 + 1 = 32. Changing
        // the EV_MAX field changes this result, but not the literal 0x1f returned for "EV_MAX"
        // above.
        if (varName.equalsIgnoreCase("EV_CNT"))
            return (EV_MAX + 1);

        // ----- Synchronization events -----
        if (varName.equalsIgnoreCase("SYN_REPORT"))
            return 0;
        // SYN_CONFIG and SYN_MT_REPORT are codes within event type EV_SYN, so their numbers
        // overlap other families: 1 is also EV_KEY, and 2 is also EV_REL.
        if (varName.equalsIgnoreCase("SYN_CONFIG"))
            return 1;
        if (varName.equalsIgnoreCase("SYN_MT_REPORT"))
            return 2;

        // ----- Keys and buttons -----
        if (varName.equalsIgnoreCase("KEY_RESERVED"))
            return 0;
        // From here to KEY_KPDOT, each number from 1 to 83 has exactly one name, so this stretch
        // has no aliases or gaps.
        if (varName.equalsIgnoreCase("KEY_ESC"))
            return 1;
        if (varName.equalsIgnoreCase("KEY_1"))
            return 2;
        if (varName.equalsIgnoreCase("KEY_2"))
            return 3;
        if (varName.equalsIgnoreCase("KEY_3"))
            return 4;
        if (varName.equalsIgnoreCase("KEY_4"))
            return 5;
        if (varName.equalsIgnoreCase("KEY_5"))
            return 6;
        if (varName.equalsIgnoreCase("KEY_6"))
            return 7;
        if (varName.equalsIgnoreCase("KEY_7"))
            return 8;
        if (varName.equalsIgnoreCase("KEY_8"))
            return 9;
        if (varName.equalsIgnoreCase("KEY_9"))
            return 10;
        if (varName.equalsIgnoreCase("KEY_0"))
            return 11;
        if (varName.equalsIgnoreCase("KEY_MINUS"))
            return 12;
        if (varName.equalsIgnoreCase("KEY_EQUAL"))
            return 13;
        if (varName.equalsIgnoreCase("KEY_BACKSPACE"))
            return 14;
        if (varName.equalsIgnoreCase("KEY_TAB"))
            return 15;
        if (varName.equalsIgnoreCase("KEY_Q"))
            return 16;
        if (varName.equalsIgnoreCase("KEY_W"))
            return 17;
        if (varName.equalsIgnoreCase("KEY_E"))
            return 18;
        if (varName.equalsIgnoreCase("KEY_R"))
            return 19;
        if (varName.equalsIgnoreCase("KEY_T"))
            return 20;
        if (varName.equalsIgnoreCase("KEY_Y"))
            return 21;
        if (varName.equalsIgnoreCase("KEY_U"))
            return 22;
        if (varName.equalsIgnoreCase("KEY_I"))
            return 23;
        if (varName.equalsIgnoreCase("KEY_O"))
            return 24;
        if (varName.equalsIgnoreCase("KEY_P"))
            return 25;
        if (varName.equalsIgnoreCase("KEY_LEFTBRACE"))
            return 26;
        if (varName.equalsIgnoreCase("KEY_RIGHTBRACE"))
            return 27;
        if (varName.equalsIgnoreCase("KEY_ENTER"))
            return 28;
        if (varName.equalsIgnoreCase("KEY_LEFTCTRL"))
            return 29;
        if (varName.equalsIgnoreCase("KEY_A"))
            return 30;
        if (varName.equalsIgnoreCase("KEY_S"))
            return 31;
        if (varName.equalsIgnoreCase("KEY_D"))
            return 32;
        if (varName.equalsIgnoreCase("KEY_F"))
            return 33;
        if (varName.equalsIgnoreCase("KEY_G"))
            return 34;
        if (varName.equalsIgnoreCase("KEY_H"))
            return 35;
        if (varName.equalsIgnoreCase("KEY_J"))
            return 36;
        if (varName.equalsIgnoreCase("KEY_K"))
            return 37;
        if (varName.equalsIgnoreCase("KEY_L"))
            return 38;
        if (varName.equalsIgnoreCase("KEY_SEMICOLON"))
            return 39;
        if (varName.equalsIgnoreCase("KEY_APOSTROPHE"))
            return 40;
        if (varName.equalsIgnoreCase("KEY_GRAVE"))
            return 41;
        if (varName.equalsIgnoreCase("KEY_LEFTSHIFT"))
            return 42;
        if (varName.equalsIgnoreCase("KEY_BACKSLASH"))
            return 43;
        if (varName.equalsIgnoreCase("KEY_Z"))
            return 44;
        if (varName.equalsIgnoreCase("KEY_X"))
            return 45;
        if (varName.equalsIgnoreCase("KEY_C"))
            return 46;
        if (varName.equalsIgnoreCase("KEY_V"))
            return 47;
        if (varName.equalsIgnoreCase("KEY_B"))
            return 48;
        if (varName.equalsIgnoreCase("KEY_N"))
            return 49;
        if (varName.equalsIgnoreCase("KEY_M"))
            return 50;
        if (varName.equalsIgnoreCase("KEY_COMMA"))
            return 51;
        if (varName.equalsIgnoreCase("KEY_DOT"))
            return 52;
        if (varName.equalsIgnoreCase("KEY_SLASH"))
            return 53;
        if (varName.equalsIgnoreCase("KEY_RIGHTSHIFT"))
            return 54;
        if (varName.equalsIgnoreCase("KEY_KPASTERISK"))
            return 55;
        if (varName.equalsIgnoreCase("KEY_LEFTALT"))
            return 56;
        if (varName.equalsIgnoreCase("KEY_SPACE"))
            return 57;
        if (varName.equalsIgnoreCase("KEY_CAPSLOCK"))
            return 58;
        if (varName.equalsIgnoreCase("KEY_F1"))
            return 59;
        if (varName.equalsIgnoreCase("KEY_F2"))
            return 60;
        if (varName.equalsIgnoreCase("KEY_F3"))
            return 61;
        if (varName.equalsIgnoreCase("KEY_F4"))
            return 62;
        if (varName.equalsIgnoreCase("KEY_F5"))
            return 63;
        if (varName.equalsIgnoreCase("KEY_F6"))
            return 64;
        if (varName.equalsIgnoreCase("KEY_F7"))
            return 65;
        if (varName.equalsIgnoreCase("KEY_F8"))
            return 66;
        if (varName.equalsIgnoreCase("KEY_F9"))
            return 67;
        if (varName.equalsIgnoreCase("KEY_F10"))
            return 68;
        if (varName.equalsIgnoreCase("KEY_NUMLOCK"))
            return 69;
        if (varName.equalsIgnoreCase("KEY_SCROLLLOCK"))
            return 70;
        if (varName.equalsIgnoreCase("KEY_KP7"))
            return 71;
        if (varName.equalsIgnoreCase("KEY_KP8"))
            return 72;
        if (varName.equalsIgnoreCase("KEY_KP9"))
            return 73;
        if (varName.equalsIgnoreCase("KEY_KPMINUS"))
            return 74;
        if (varName.equalsIgnoreCase("KEY_KP4"))
            return 75;
        if (varName.equalsIgnoreCase("KEY_KP5"))
            return 76;
        if (varName.equalsIgnoreCase("KEY_KP6"))
            return 77;
        if (varName.equalsIgnoreCase("KEY_KPPLUS"))
            return 78;
        if (varName.equalsIgnoreCase("KEY_KP1"))
            return 79;
        if (varName.equalsIgnoreCase("KEY_KP2"))
            return 80;
        if (varName.equalsIgnoreCase("KEY_KP3"))
            return 81;
        if (varName.equalsIgnoreCase("KEY_KP0"))
            return 82;
        if (varName.equalsIgnoreCase("KEY_KPDOT"))
            return 83;

        // The chain goes from 83 to 85, because no name maps to 84. A lookup can never return 84.
        if (varName.equalsIgnoreCase("KEY_ZENKAKUHANKAKU"))
            return 85;
        if (varName.equalsIgnoreCase("KEY_102ND"))
            return 86;
        if (varName.equalsIgnoreCase("KEY_F11"))
            return 87;
        if (varName.equalsIgnoreCase("KEY_F12"))
            return 88;
        if (varName.equalsIgnoreCase("KEY_RO"))
            return 89;
        if (varName.equalsIgnoreCase("KEY_KATAKANA"))
            return 90;
        if (varName.equalsIgnoreCase("KEY_HIRAGANA"))
            return 91;
        if (varName.equalsIgnoreCase("KEY_HENKAN"))
            return 92;
        if (varName.equalsIgnoreCase("KEY_KATAKANAHIRAGANA"))
            return 93;
        if (varName.equalsIgnoreCase("KEY_MUHENKAN"))
            return 94;
        if (varName.equalsIgnoreCase("KEY_KPJPCOMMA"))
            return 95;
        if (varName.equalsIgnoreCase("KEY_KPENTER"))
            return 96;
        if (varName.equalsIgnoreCase("KEY_RIGHTCTRL"))
            return 97;
        if (varName.equalsIgnoreCase("KEY_KPSLASH"))
            return 98;
        if (varName.equalsIgnoreCase("KEY_SYSRQ"))
            return 99;
        if (varName.equalsIgnoreCase("KEY_RIGHTALT"))
            return 100;
        if (varName.equalsIgnoreCase("KEY_LINEFEED"))
            return 101;
        if (varName.equalsIgnoreCase("KEY_HOME"))
            return 102;
        if (varName.equalsIgnoreCase("KEY_UP"))
            return 103;
        if (varName.equalsIgnoreCase("KEY_PAGEUP"))
            return 104;
        if (varName.equalsIgnoreCase("KEY_LEFT"))
            return 105;
        if (varName.equalsIgnoreCase("KEY_RIGHT"))
            return 106;
        if (varName.equalsIgnoreCase("KEY_END"))
            return 107;
        if (varName.equalsIgnoreCase("KEY_DOWN"))
            return 108;
        if (varName.equalsIgnoreCase("KEY_PAGEDOWN"))
            return 109;
        if (varName.equalsIgnoreCase("KEY_INSERT"))
            return 110;
        if (varName.equalsIgnoreCase("KEY_DELETE"))
            return 111;
        if (varName.equalsIgnoreCase("KEY_MACRO"))
            return 112;
        if (varName.equalsIgnoreCase("KEY_MUTE"))
            return 113;
        if (varName.equalsIgnoreCase("KEY_VOLUMEDOWN"))
            return 114;
        if (varName.equalsIgnoreCase("KEY_VOLUMEUP"))
            return 115;
        if (varName.equalsIgnoreCase("KEY_POWER"))
            return 116;	/* SC System Power Down */
        if (varName.equalsIgnoreCase("KEY_KPEQUAL"))
            return 117;
        if (varName.equalsIgnoreCase("KEY_KPPLUSMINUS"))
            return 118;
        if (varName.equalsIgnoreCase("KEY_PAUSE"))
            return 119;
        // KEY_PAUSE is 119 and KEY_KPCOMMA is 121, so 120 has no name and is never returned.
        if (varName.equalsIgnoreCase("KEY_KPCOMMA"))
            return 121;
        if (varName.equalsIgnoreCase("KEY_HANGEUL"))
            return 122;
        // KEY_HANGUEL returns the KEY_HANGEUL field rather than a literal. The two spellings stay
        // equal if that field changes, which no other key name here guarantees.
        if (varName.equalsIgnoreCase("KEY_HANGUEL"))
            return KEY_HANGEUL;
        if (varName.equalsIgnoreCase("KEY_HANJA"))
            return 123;
        if (varName.equalsIgnoreCase("KEY_YEN"))
            return 124;
        if (varName.equalsIgnoreCase("KEY_LEFTMETA"))
            return 125;
        if (varName.equalsIgnoreCase("KEY_RIGHTMETA"))
            return 126;
        if (varName.equalsIgnoreCase("KEY_COMPOSE"))
            return 127;

        // The comments on the return lines beside these key names are usage labels, not inputs;
        // only the name string on the if line takes part in matching.
        if (varName.equalsIgnoreCase("KEY_STOP"))
            return 128;	/* AC Stop */
        if (varName.equalsIgnoreCase("KEY_AGAIN"))
            return 129;
        if (varName.equalsIgnoreCase("KEY_PROPS"))
            return 130;	/* AC Properties */
        if (varName.equalsIgnoreCase("KEY_UNDO"))
            return 131;	/* AC Undo */
        if (varName.equalsIgnoreCase("KEY_FRONT"))
            return 132;
        if (varName.equalsIgnoreCase("KEY_COPY"))
            return 133;	/* AC Copy */
        if (varName.equalsIgnoreCase("KEY_OPEN"))
            return 134;	/* AC Open */
        if (varName.equalsIgnoreCase("KEY_PASTE"))
            return 135;	/* AC Paste */
        if (varName.equalsIgnoreCase("KEY_FIND"))
            return 136;	/* AC Search */
        if (varName.equalsIgnoreCase("KEY_CUT"))
            return 137;	/* AC Cut */
        if (varName.equalsIgnoreCase("KEY_HELP"))
            return 138;	/* AL Integrated Help Center */
        if (varName.equalsIgnoreCase("KEY_MENU"))
            return 139;	/* Menu (show menu) */
        if (varName.equalsIgnoreCase("KEY_CALC"))
            return 140;	/* AL Calculator */
        if (varName.equalsIgnoreCase("KEY_SETUP"))
            return 141;
        if (varName.equalsIgnoreCase("KEY_SLEEP"))
            return 142;	/* SC System Sleep */
        if (varName.equalsIgnoreCase("KEY_WAKEUP"))
            return 143;	/* System Wake Up */
        if (varName.equalsIgnoreCase("KEY_FILE"))
            return 144;	/* AL Local Machine Browser */
        if (varName.equalsIgnoreCase("KEY_SENDFILE"))
            return 145;
        if (varName.equalsIgnoreCase("KEY_DELETEFILE"))
            return 146;
        if (varName.equalsIgnoreCase("KEY_XFER"))
            return 147;
        if (varName.equalsIgnoreCase("KEY_PROG1"))
            return 148;
        if (varName.equalsIgnoreCase("KEY_PROG2"))
            return 149;
        if (varName.equalsIgnoreCase("KEY_WWW"))
            return 150;	/* AL Internet Browser */
        if (varName.equalsIgnoreCase("KEY_MSDOS"))
            return 151;
        if (varName.equalsIgnoreCase("KEY_COFFEE"))
            return 152;	/* AL Terminal Lock/Screensaver */
        if (varName.equalsIgnoreCase("KEY_DIRECTION"))
            return 153;
        if (varName.equalsIgnoreCase("KEY_CYCLEWINDOWS"))
            return 154;
        if (varName.equalsIgnoreCase("KEY_MAIL"))
            return 155;
        if (varName.equalsIgnoreCase("KEY_BOOKMARKS"))
            return 156;	/* AC Bookmarks */
        if (varName.equalsIgnoreCase("KEY_COMPUTER"))
            return 157;
        if (varName.equalsIgnoreCase("KEY_BACK"))
            return 158;	/* AC Back */
        if (varName.equalsIgnoreCase("KEY_FORWARD"))
            return 159;	/* AC Forward */
        if (varName.equalsIgnoreCase("KEY_CLOSECD"))
            return 160;
        if (varName.equalsIgnoreCase("KEY_EJECTCD"))
            return 161;
        if (varName.equalsIgnoreCase("KEY_EJECTCLOSECD"))
            return 162;
        if (varName.equalsIgnoreCase("KEY_NEXTSONG"))
            return 163;
        if (varName.equalsIgnoreCase("KEY_PLAYPAUSE"))
            return 164;
        if (varName.equalsIgnoreCase("KEY_PREVIOUSSONG"))
            return 165;
        if (varName.equalsIgnoreCase("KEY_STOPCD"))
            return 166;
        if (varName.equalsIgnoreCase("KEY_RECORD"))
            return 167;
        if (varName.equalsIgnoreCase("KEY_REWIND"))
            return 168;
        if (varName.equalsIgnoreCase("KEY_PHONE"))
            return 169;	/* Media Select Telephone */
        if (varName.equalsIgnoreCase("KEY_ISO"))
            return 170;
        if (varName.equalsIgnoreCase("KEY_CONFIG"))
            return 171;	/* AL Consumer Control Configuration */
        if (varName.equalsIgnoreCase("KEY_HOMEPAGE"))
            return 172;	/* AC Home */
        if (varName.equalsIgnoreCase("KEY_REFRESH"))
            return 173;	/* AC Refresh */
        if (varName.equalsIgnoreCase("KEY_EXIT"))
            return 174;	/* AC Exit */
        if (varName.equalsIgnoreCase("KEY_MOVE"))
            return 175;
        if (varName.equalsIgnoreCase("KEY_EDIT"))
            return 176;
        if (varName.equalsIgnoreCase("KEY_SCROLLUP"))
            return 177;
        if (varName.equalsIgnoreCase("KEY_SCROLLDOWN"))
            return 178;
        if (varName.equalsIgnoreCase("KEY_KPLEFTPAREN"))
            return 179;
        if (varName.equalsIgnoreCase("KEY_KPRIGHTPAREN"))
            return 180;

        if (varName.equalsIgnoreCase("KEY_NEW"))
            return 181;	/* AC New */
        if (varName.equalsIgnoreCase("KEY_REDO"))
            return 182;	/* AC Redo/Repeat */

        // F13 to F24 run 183 to 194 without gaps, so once KEY_F13 matches, the others are KEY_F13
        // plus 1 to 11.
        if (varName.equalsIgnoreCase("KEY_F13"))
            return 183;
        if (varName.equalsIgnoreCase("KEY_F14"))
            return 184;
        if (varName.equalsIgnoreCase("KEY_F15"))
            return 185;
        if (varName.equalsIgnoreCase("KEY_F16"))
            return 186;
        if (varName.equalsIgnoreCase("KEY_F17"))
            return 187;
        if (varName.equalsIgnoreCase("KEY_F18"))
            return 188;
        if (varName.equalsIgnoreCase("KEY_F19"))
            return 189;
        if (varName.equalsIgnoreCase("KEY_F20"))
            return 190;
        if (varName.equalsIgnoreCase("KEY_F21"))
            return 191;
        if (varName.equalsIgnoreCase("KEY_F22"))
            return 192;
        if (varName.equalsIgnoreCase("KEY_F23"))
            return 193;
        if (varName.equalsIgnoreCase("KEY_F24"))
            return 194;

        // The chain goes from F24 at 194 to KEY_PLAYCD at 200, so 195 to 199 are never returned.
        // 204 is skipped as well, between KEY_PROG4 and KEY_SUSPEND.
        if (varName.equalsIgnoreCase("KEY_PLAYCD"))
            return 200;
        if (varName.equalsIgnoreCase("KEY_PAUSECD"))
            return 201;
        if (varName.equalsIgnoreCase("KEY_PROG3"))
            return 202;
        if (varName.equalsIgnoreCase("KEY_PROG4"))
            return 203;
        if (varName.equalsIgnoreCase("KEY_SUSPEND"))
            return 205;
        if (varName.equalsIgnoreCase("KEY_CLOSE"))
            return 206;	/* AC Close */
        if (varName.equalsIgnoreCase("KEY_PLAY"))
            return 207;
        if (varName.equalsIgnoreCase("KEY_FASTFORWARD"))
            return 208;
        if (varName.equalsIgnoreCase("KEY_BASSBOOST"))
            return 209;
        if (varName.equalsIgnoreCase("KEY_PRINT"))
            return 210;	/* AC Print */
        if (varName.equalsIgnoreCase("KEY_HP"))
            return 211;
        if (varName.equalsIgnoreCase("KEY_CAMERA"))
            return 212;
        if (varName.equalsIgnoreCase("KEY_SOUND"))
            return 213;
        if (varName.equalsIgnoreCase("KEY_QUESTION"))
            return 214;
        if (varName.equalsIgnoreCase("KEY_EMAIL"))
            return 215;
        if (varName.equalsIgnoreCase("KEY_CHAT"))
            return 216;
        if (varName.equalsIgnoreCase("KEY_SEARCH"))
            return 217;
        if (varName.equalsIgnoreCase("KEY_CONNECT"))
            return 218;
        if (varName.equalsIgnoreCase("KEY_FINANCE"))
            return 219;	/* AL Checkbook/Finance */
        if (varName.equalsIgnoreCase("KEY_SPORT"))
            return 220;
        if (varName.equalsIgnoreCase("KEY_SHOP"))
            return 221;
        if (varName.equalsIgnoreCase("KEY_ALTERASE"))
            return 222;
        if (varName.equalsIgnoreCase("KEY_CANCEL"))
            return 223;	/* AC Cancel */
        if (varName.equalsIgnoreCase("KEY_BRIGHTNESSDOWN"))
            return 224;
        if (varName.equalsIgnoreCase("KEY_BRIGHTNESSUP"))
            return 225;
        if (varName.equalsIgnoreCase("KEY_MEDIA"))
            return 226;

        // KEY_STAR and KEY_SHARP continue the sequence at 227 and 228, directly after KEY_MEDIA at
        // 226.
        if (varName.equalsIgnoreCase("KEY_STAR"))
            return 227;
        if (varName.equalsIgnoreCase("KEY_SHARP"))
            return 228;

        if (varName.equalsIgnoreCase("KEY_SOFT1"))
            return 229;
        if (varName.equalsIgnoreCase("KEY_SOFT2"))
            return 230;

        if (varName.equalsIgnoreCase("KEY_SEND"))
            return 231;
        if (varName.equalsIgnoreCase("KEY_CENTER"))
            return 232;

        // KEY_HEADSETHOOK returns 233. KEY_FORWARDMAIL, further down, returns the same value.
        if (varName.equalsIgnoreCase("KEY_HEADSETHOOK"))
            return 233;

        // KEY_0_5 and KEY_2_5 return 234 and 235. KEY_SAVE and KEY_DOCUMENTS return these same
        // numbers further down.
        if (varName.equalsIgnoreCase("KEY_0_5"))
            return 234;
        if (varName.equalsIgnoreCase("KEY_2_5"))
            return 235;

        if (varName.equalsIgnoreCase("KEY_SWITCHVIDEOMODE"))
            return 236;	/* Monitor/TV output on/off/toggle */
        if (varName.equalsIgnoreCase("KEY_KBDILLUMTOGGLE"))
            return 237;
        if (varName.equalsIgnoreCase("KEY_KBDILLUMDOWN"))
            return 238;
        if (varName.equalsIgnoreCase("KEY_KBDILLUMUP"))
            return 239;

        // KEY_REPLY through KEY_DOCUMENTS reuse 232 to 235, which KEY_CENTER, KEY_HEADSETHOOK,
        // KEY_0_5 and KEY_2_5 already return. Both names of each pair still resolve, since the
        // strings differ and so the earlier check does not hide the later one.
        if (varName.equalsIgnoreCase("KEY_REPLY"))
            return 232;	/* AL Email reply */
        if (varName.equalsIgnoreCase("KEY_FORWARDMAIL"))
            return 233;	/* AL Email forward */
        if (varName.equalsIgnoreCase("KEY_SAVE"))
            return 234;	/* AL Save */
        if (varName.equalsIgnoreCase("KEY_DOCUMENTS"))
            return 235;

        // KEY_BATTERY returns 236, the same value KEY_SWITCHVIDEOMODE returns above.
        if (varName.equalsIgnoreCase("KEY_BATTERY"))
            return 236;

        // KEY_UNKNOWN at 240 is the highest plain key code in this part of the chain; the next
        // entries switch to hex button codes from 0x100.
        if (varName.equalsIgnoreCase("KEY_UNKNOWN"))
            return 240;

        // Button codes are written in hex, with each group on a multiple of 16. BTN_MISC and BTN_0
        // are both 0x100, which is 256, and each later group name aliases its first button the
        // same way.
        if (varName.equalsIgnoreCase("BTN_MISC"))
            return 0x100;
        if (varName.equalsIgnoreCase("BTN_0"))
            return 0x100;
        if (varName.equalsIgnoreCase("BTN_1"))
            return 0x101;
        if (varName.equalsIgnoreCase("BTN_2"))
            return 0x102;
        if (varName.equalsIgnoreCase("BTN_3"))
            return 0x103;
        if (varName.equalsIgnoreCase("BTN_4"))
            return 0x104;
        if (varName.equalsIgnoreCase("BTN_5"))
            return 0x105;
        if (varName.equalsIgnoreCase("BTN_6"))
            return 0x106;
        if (varName.equalsIgnoreCase("BTN_7"))
            return 0x107;
        if (varName.equalsIgnoreCase("BTN_8"))
            return 0x108;
        if (varName.equalsIgnoreCase("BTN_9"))
            return 0x109;

        // The mouse group starts at 0x110, which is 256 + 16 = 272. BTN_MOUSE and BTN_LEFT both
        // return it, and BTN_TASK ends the group at 0x117 = 279.
        if (varName.equalsIgnoreCase("BTN_MOUSE"))
            return 0x110;
        if (varName.equalsIgnoreCase("BTN_LEFT"))
            return 0x110;
        if (varName.equalsIgnoreCase("BTN_RIGHT"))
            return 0x111;
        if (varName.equalsIgnoreCase("BTN_MIDDLE"))
            return 0x112;
        if (varName.equalsIgnoreCase("BTN_SIDE"))
            return 0x113;
        if (varName.equalsIgnoreCase("BTN_EXTRA"))
            return 0x114;
        if (varName.equalsIgnoreCase("BTN_FORWARD"))
            return 0x115;
        if (varName.equalsIgnoreCase("BTN_BACK"))
            return 0x116;
        if (varName.equalsIgnoreCase("BTN_TASK"))
            return 0x117;

        // The joystick group starts at 0x120 = 288. BTN_BASE6 at 0x12b = 299 is followed by
        // BTN_DEAD at 0x12f = 303, so 0x12c to 0x12e have no name here.
        if (varName.equalsIgnoreCase("BTN_JOYSTICK"))
            return 0x120;
        if (varName.equalsIgnoreCase("BTN_TRIGGER"))
            return 0x120;
        if (varName.equalsIgnoreCase("BTN_THUMB"))
            return 0x121;
        if (varName.equalsIgnoreCase("BTN_THUMB2"))
            return 0x122;
        if (varName.equalsIgnoreCase("BTN_TOP"))
            return 0x123;
        if (varName.equalsIgnoreCase("BTN_TOP2"))
            return 0x124;
        if (varName.equalsIgnoreCase("BTN_PINKIE"))
            return 0x125;
        if (varName.equalsIgnoreCase("BTN_BASE"))
            return 0x126;
        if (varName.equalsIgnoreCase("BTN_BASE2"))
            return 0x127;
        if (varName.equalsIgnoreCase("BTN_BASE3"))
            return 0x128;
        if (varName.equalsIgnoreCase("BTN_BASE4"))
            return 0x129;
        // The hex values keep counting in this group: BTN_BASE5's 0x12a is 256 + 32 + 10 = 298,
        // which matches the BTN_BASE5 field.
        if (varName.equalsIgnoreCase("BTN_BASE5"))
            return 0x12a;
        if (varName.equalsIgnoreCase("BTN_BASE6"))
            return 0x12b;
        if (varName.equalsIgnoreCase("BTN_DEAD"))
            return 0x12f;

        // The gamepad group starts at 0x130 = 304 and ends with BTN_THUMBR at 0x13e = 318. 0x13f
        // has no name.
        if (varName.equalsIgnoreCase("BTN_GAMEPAD"))
            return 0x130;
        if (varName.equalsIgnoreCase("BTN_A"))
            return 0x130;
        if (varName.equalsIgnoreCase("BTN_B"))
            return 0x131;
        if (varName.equalsIgnoreCase("BTN_C"))
            return 0x132;
        if (varName.equalsIgnoreCase("BTN_X"))
            return 0x133;
        if (varName.equalsIgnoreCase("BTN_Y"))
            return 0x134;
        if (varName.equalsIgnoreCase("BTN_Z"))
            return 0x135;
        if (varName.equalsIgnoreCase("BTN_TL"))
            return 0x136;
        if (varName.equalsIgnoreCase("BTN_TR"))
            return 0x137;
        if (varName.equalsIgnoreCase("BTN_TL2"))
            return 0x138;
        if (varName.equalsIgnoreCase("BTN_TR2"))
            return 0x139;
        if (varName.equalsIgnoreCase("BTN_SELECT"))
            return 0x13a;
        if (varName.equalsIgnoreCase("BTN_START"))
            return 0x13b;
        if (varName.equalsIgnoreCase("BTN_MODE"))
            return 0x13c;
        if (varName.equalsIgnoreCase("BTN_THUMBL"))
            return 0x13d;
        if (varName.equalsIgnoreCase("BTN_THUMBR"))
            return 0x13e;

        // The digitizer group starts at 0x140 = 320. BTN_DIGI and BTN_TOOL_PEN both return it.
        if (varName.equalsIgnoreCase("BTN_DIGI"))
            return 0x140;
        if (varName.equalsIgnoreCase("BTN_TOOL_PEN"))
            return 0x140;
        if (varName.equalsIgnoreCase("BTN_TOOL_RUBBER"))
            return 0x141;
        if (varName.equalsIgnoreCase("BTN_TOOL_BRUSH"))
            return 0x142;
        if (varName.equalsIgnoreCase("BTN_TOOL_PENCIL"))
            return 0x143;
        if (varName.equalsIgnoreCase("BTN_TOOL_AIRBRUSH"))
            return 0x144;
        if (varName.equalsIgnoreCase("BTN_TOOL_FINGER"))
            return 0x145;
        if (varName.equalsIgnoreCase("BTN_TOOL_MOUSE"))
            return 0x146;
        if (varName.equalsIgnoreCase("BTN_TOOL_LENS"))
            return 0x147;
        if (varName.equalsIgnoreCase("BTN_TOOL_QUINTTAP"))
            return 0x148;	/* Five fingers on trackpad */
        // 0x149 has no name here. BTN_TOUCH is 0x14a = 330.
        if (varName.equalsIgnoreCase("BTN_TOUCH"))
            return 0x14a;
        // BTN_STYLUS and BTN_STYLUS2 are 0x14b and 0x14c, which are 331 and 332, and the double-,
        // triple- and four-finger tool codes follow at 333 to 335.
        if (varName.equalsIgnoreCase("BTN_STYLUS"))
            return 0x14b;
        if (varName.equalsIgnoreCase("BTN_STYLUS2"))
            return 0x14c;
        if (varName.equalsIgnoreCase("BTN_TOOL_DOUBLETAP"))
            return 0x14d;
        if (varName.equalsIgnoreCase("BTN_TOOL_TRIPLETAP"))
            return 0x14e;
        if (varName.equalsIgnoreCase("BTN_TOOL_QUADTAP"))
            return 0x14f;	/* Four fingers on trackpad */

        // BTN_WHEEL and BTN_GEAR_DOWN both return 0x150 = 336, and BTN_GEAR_UP returns 0x151 =
        // 337, the highest button code here.
        if (varName.equalsIgnoreCase("BTN_WHEEL"))
            return 0x150;
        if (varName.equalsIgnoreCase("BTN_GEAR_DOWN"))
            return 0x150;
        if (varName.equalsIgnoreCase("BTN_GEAR_UP"))
            return 0x151;

        // Key names resume above the buttons at KEY_OK, 0x160 = 352, after the unnamed 0x152 to
        // 0x15f. They run without a gap to KEY_TWEN at 0x19f = 415.
        if (varName.equalsIgnoreCase("KEY_OK"))
            return 0x160;
        if (varName.equalsIgnoreCase("KEY_SELECT"))
            return 0x161;
        if (varName.equalsIgnoreCase("KEY_GOTO"))
            return 0x162;
        if (varName.equalsIgnoreCase("KEY_CLEAR"))
            return 0x163;
        if (varName.equalsIgnoreCase("KEY_POWER2"))
            return 0x164;
        if (varName.equalsIgnoreCase("KEY_OPTION"))
            return 0x165;
        if (varName.equalsIgnoreCase("KEY_INFO"))
            return 0x166;	/* AL OEM Features/Tips/Tutorial */
        if (varName.equalsIgnoreCase("KEY_TIME"))
            return 0x167;
        if (varName.equalsIgnoreCase("KEY_VENDOR"))
            return 0x168;
        if (varName.equalsIgnoreCase("KEY_ARCHIVE"))
            return 0x169;
        if (varName.equalsIgnoreCase("KEY_PROGRAM"))
            return 0x16a;	/* Media Select Program Guide */
        if (varName.equalsIgnoreCase("KEY_CHANNEL"))
            return 0x16b;
        if (varName.equalsIgnoreCase("KEY_FAVORITES"))
            return 0x16c;
        if (varName.equalsIgnoreCase("KEY_EPG"))
            return 0x16d;
        if (varName.equalsIgnoreCase("KEY_PVR"))
            return 0x16e;	/* Media Select Home */
        if (varName.equalsIgnoreCase("KEY_MHP"))
            return 0x16f;
        if (varName.equalsIgnoreCase("KEY_LANGUAGE"))
            return 0x170;
        if (varName.equalsIgnoreCase("KEY_TITLE"))
            return 0x171;
        if (varName.equalsIgnoreCase("KEY_SUBTITLE"))
            return 0x172;
        if (varName.equalsIgnoreCase("KEY_ANGLE"))
            return 0x173;
        if (varName.equalsIgnoreCase("KEY_ZOOM"))
            return 0x174;
        if (varName.equalsIgnoreCase("KEY_MODE"))
            return 0x175;
        if (varName.equalsIgnoreCase("KEY_KEYBOARD"))
            return 0x176;
        if (varName.equalsIgnoreCase("KEY_SCREEN"))
            return 0x177;
        if (varName.equalsIgnoreCase("KEY_PC"))
            return 0x178;	/* Media Select Computer */
        if (varName.equalsIgnoreCase("KEY_TV"))
            return 0x179;	/* Media Select TV */
        if (varName.equalsIgnoreCase("KEY_TV2"))
            return 0x17a;	/* Media Select Cable */
        if (varName.equalsIgnoreCase("KEY_VCR"))
            return 0x17b;	/* Media Select VCR */
        if (varName.equalsIgnoreCase("KEY_VCR2"))
            return 0x17c;	/* VCR Plus */
        if (varName.equalsIgnoreCase("KEY_SAT"))
            return 0x17d;	/* Media Select Satellite */
        if (varName.equalsIgnoreCase("KEY_SAT2"))
            return 0x17e;
        if (varName.equalsIgnoreCase("KEY_CD"))
            return 0x17f;	/* Media Select CD */
        if (varName.equalsIgnoreCase("KEY_TAPE"))
            return 0x180;	/* Media Select Tape */
        if (varName.equalsIgnoreCase("KEY_RADIO"))
            return 0x181;
        if (varName.equalsIgnoreCase("KEY_TUNER"))
            return 0x182;	/* Media Select Tuner */
        if (varName.equalsIgnoreCase("KEY_PLAYER"))
            return 0x183;
        if (varName.equalsIgnoreCase("KEY_TEXT"))
            return 0x184;
        if (varName.equalsIgnoreCase("KEY_DVD"))
            return 0x185;	/* Media Select DVD */
        if (varName.equalsIgnoreCase("KEY_AUX"))
            return 0x186;
        if (varName.equalsIgnoreCase("KEY_MP3"))
            return 0x187;
        if (varName.equalsIgnoreCase("KEY_AUDIO"))
            return 0x188;	/* AL Audio Browser */
        if (varName.equalsIgnoreCase("KEY_VIDEO"))
            return 0x189;	/* AL Movie Browser */
        if (varName.equalsIgnoreCase("KEY_DIRECTORY"))
            return 0x18a;
        if (varName.equalsIgnoreCase("KEY_LIST"))
            return 0x18b;
        if (varName.equalsIgnoreCase("KEY_MEMO"))
            return 0x18c;	/* Media Select Messages */
        if (varName.equalsIgnoreCase("KEY_CALENDAR"))
            return 0x18d;
        if (varName.equalsIgnoreCase("KEY_RED"))
            return 0x18e;
        if (varName.equalsIgnoreCase("KEY_GREEN"))
            return 0x18f;
        if (varName.equalsIgnoreCase("KEY_YELLOW"))
            return 0x190;
        if (varName.equalsIgnoreCase("KEY_BLUE"))
            return 0x191;
        if (varName.equalsIgnoreCase("KEY_CHANNELUP"))
            return 0x192;	/* Channel Increment */
        if (varName.equalsIgnoreCase("KEY_CHANNELDOWN"))
            return 0x193;	/* Channel Decrement */
        if (varName.equalsIgnoreCase("KEY_FIRST"))
            return 0x194;
        if (varName.equalsIgnoreCase("KEY_LAST"))
            return 0x195;	/* Recall Last */
        if (varName.equalsIgnoreCase("KEY_AB"))
            return 0x196;
        if (varName.equalsIgnoreCase("KEY_NEXT"))
            return 0x197;
        if (varName.equalsIgnoreCase("KEY_RESTART"))
            return 0x198;
        if (varName.equalsIgnoreCase("KEY_SLOW"))
            return 0x199;
        if (varName.equalsIgnoreCase("KEY_SHUFFLE"))
            return 0x19a;
        if (varName.equalsIgnoreCase("KEY_BREAK"))
            return 0x19b;
        if (varName.equalsIgnoreCase("KEY_PREVIOUS"))
            return 0x19c;
        if (varName.equalsIgnoreCase("KEY_DIGITS"))
            return 0x19d;
        if (varName.equalsIgnoreCase("KEY_TEEN"))
            return 0x19e;
        if (varName.equalsIgnoreCase("KEY_TWEN"))
            return 0x19f;
        // The line-editing keys start at 0x1c0 = 448, so 0x1a0 to 0x1bf, which is 416 to 447, have
        // no name here.
        if (varName.equalsIgnoreCase("KEY_DEL_EOL"))
            return 0x1c0;
        if (varName.equalsIgnoreCase("KEY_DEL_EOS"))
            return 0x1c1;
        if (varName.equalsIgnoreCase("KEY_INS_LINE"))
            return 0x1c2;
        if (varName.equalsIgnoreCase("KEY_DEL_LINE"))
            return 0x1c3;

        // The Fn keys run without a gap from 0x1d0 = 464 to KEY_FN_B at 0x1e4 = 484. They are in
        // the order of this chain, not alphabetical, so KEY_FN_D is 0x1e0 while KEY_FN_B is last.
        if (varName.equalsIgnoreCase("KEY_FN"))
            return 0x1d0;
        if (varName.equalsIgnoreCase("KEY_FN_ESC"))
            return 0x1d1;
        if (varName.equalsIgnoreCase("KEY_FN_F1"))
            return 0x1d2;
        if (varName.equalsIgnoreCase("KEY_FN_F2"))
            return 0x1d3;
        if (varName.equalsIgnoreCase("KEY_FN_F3"))
            return 0x1d4;
        if (varName.equalsIgnoreCase("KEY_FN_F4"))
            return 0x1d5;
        if (varName.equalsIgnoreCase("KEY_FN_F5"))
            return 0x1d6;
        if (varName.equalsIgnoreCase("KEY_FN_F6"))
            return 0x1d7;
        if (varName.equalsIgnoreCase("KEY_FN_F7"))
            return 0x1d8;
        if (varName.equalsIgnoreCase("KEY_FN_F8"))
            return 0x1d9;
        if (varName.equalsIgnoreCase("KEY_FN_F9"))
            return 0x1da;
        if (varName.equalsIgnoreCase("KEY_FN_F10"))
            return 0x1db;
        if (varName.equalsIgnoreCase("KEY_FN_F11"))
            return 0x1dc;
        if (varName.equalsIgnoreCase("KEY_FN_F12"))
            return 0x1dd;
        if (varName.equalsIgnoreCase("KEY_FN_1"))
            return 0x1de;
        if (varName.equalsIgnoreCase("KEY_FN_2"))
            return 0x1df;
        if (varName.equalsIgnoreCase("KEY_FN_D"))
            return 0x1e0;
        if (varName.equalsIgnoreCase("KEY_FN_E"))
            return 0x1e1;
        if (varName.equalsIgnoreCase("KEY_FN_F"))
            return 0x1e2;
        if (varName.equalsIgnoreCase("KEY_FN_S"))
            return 0x1e3;
        if (varName.equalsIgnoreCase("KEY_FN_B"))
            return 0x1e4;

        // Braille dots 1 to 8 are 0x1f1 to 0x1f8, so dot n is 0x1f0 + n; dot 3 gives 496 + 3 =
        // 499. 0x1f0 itself has no name.
        if (varName.equalsIgnoreCase("KEY_BRL_DOT1"))
            return 0x1f1;
        if (varName.equalsIgnoreCase("KEY_BRL_DOT2"))
            return 0x1f2;
        if (varName.equalsIgnoreCase("KEY_BRL_DOT3"))
            return 0x1f3;
        if (varName.equalsIgnoreCase("KEY_BRL_DOT4"))
            return 0x1f4;
        if (varName.equalsIgnoreCase("KEY_BRL_DOT5"))
            return 0x1f5;
        if (varName.equalsIgnoreCase("KEY_BRL_DOT6"))
            return 0x1f6;
        if (varName.equalsIgnoreCase("KEY_BRL_DOT7"))
            return 0x1f7;
        if (varName.equalsIgnoreCase("KEY_BRL_DOT8"))
            return 0x1f8;

        // KEY_MIN_INTERESTING is written in decimal here and returns 113, the same value as the
        // KEY_MUTE entry.
        if (varName.equalsIgnoreCase("KEY_MIN_INTERESTING"))
            return 113;

        // KEY_MAX returns 0x1ff, which is 511, the same as the field. Every key and button code
        // returned above lies at or below it.
        if (varName.equalsIgnoreCase("KEY_MAX"))
            return 0x1ff;

        // ----- REL -----
        if (varName.equalsIgnoreCase("REL_X"))
            return 0x00;
        // Relative-axis names reuse the numbers 0 to 9 that ABS and other families also use. A
        // value only has meaning together with its event type, so REL_X and ABS_X both return 0.
        if (varName.equalsIgnoreCase("REL_Y"))
            return 0x01;
        if (varName.equalsIgnoreCase("REL_Z"))
            return 0x02;
        if (varName.equalsIgnoreCase("REL_RX"))
            return 0x03;
        if (varName.equalsIgnoreCase("REL_RY"))
            return 0x04;
        if (varName.equalsIgnoreCase("REL_RZ"))
            return 0x05;
        if (varName.equalsIgnoreCase("REL_HWHEEL"))
            return 0x06;
        if (varName.equalsIgnoreCase("REL_DIAL"))
            return 0x07;
        // REL_WHEEL is 8, two above REL_HWHEEL at 6, with REL_DIAL at 7 between them.
        if (varName.equalsIgnoreCase("REL_WHEEL"))
            return 0x08;
        if (varName.equalsIgnoreCase("REL_MISC"))
            return 0x09;
        if (varName.equalsIgnoreCase("REL_MAX"))
            return 0x0f;

        // ----- ABS -----
        if (varName.equalsIgnoreCase("ABS_X"))
            return 0x00;
        // Absolute axes restart at 0. ABS_BRAKE ends the first run at 0x0a = 10.
        if (varName.equalsIgnoreCase("ABS_Y"))
            return 0x01;
        if (varName.equalsIgnoreCase("ABS_Z"))
            return 0x02;
        if (varName.equalsIgnoreCase("ABS_RX"))
            return 0x03;
        if (varName.equalsIgnoreCase("ABS_RY"))
            return 0x04;
        if (varName.equalsIgnoreCase("ABS_RZ"))
            return 0x05;
        if (varName.equalsIgnoreCase("ABS_THROTTLE"))
            return 0x06;
        if (varName.equalsIgnoreCase("ABS_RUDDER"))
            return 0x07;
        if (varName.equalsIgnoreCase("ABS_WHEEL"))
            return 0x08;
        if (varName.equalsIgnoreCase("ABS_GAS"))
            return 0x09;
        if (varName.equalsIgnoreCase("ABS_BRAKE"))
            return 0x0a;
        // The hat axes jump to 0x10 = 16, leaving 11 to 15 unnamed. Each hat takes an X,Y pair, so
        // hat n's X axis is 16 + 2n; hat 2 gives 20, which is ABS_HAT2X.
        if (varName.equalsIgnoreCase("ABS_HAT0X"))
            return 0x10;
        if (varName.equalsIgnoreCase("ABS_HAT0Y"))
            return 0x11;
        if (varName.equalsIgnoreCase("ABS_HAT1X"))
            return 0x12;
        if (varName.equalsIgnoreCase("ABS_HAT1Y"))
            return 0x13;
        if (varName.equalsIgnoreCase("ABS_HAT2X"))
            return 0x14;
        if (varName.equalsIgnoreCase("ABS_HAT2Y"))
            return 0x15;
        if (varName.equalsIgnoreCase("ABS_HAT3X"))
            return 0x16;
        if (varName.equalsIgnoreCase("ABS_HAT3Y"))
            return 0x17;
        if (varName.equalsIgnoreCase("ABS_PRESSURE"))
            return 0x18;
        if (varName.equalsIgnoreCase("ABS_DISTANCE"))
            return 0x19;
        if (varName.equalsIgnoreCase("ABS_TILT_X"))
            return 0x1a;
        if (varName.equalsIgnoreCase("ABS_TILT_Y"))
            return 0x1b;
        if (varName.equalsIgnoreCase("ABS_TOOL_WIDTH"))
            return 0x1c;
        // ABS_VOLUME at 0x20 = 32 and ABS_MISC at 0x28 = 40 stand alone, with unnamed values
        // around them.
        if (varName.equalsIgnoreCase("ABS_VOLUME"))
            return 0x20;
        if (varName.equalsIgnoreCase("ABS_MISC"))
            return 0x28;
        // The multi-touch entries run from 0x2f = 47 to 0x3a = 58 with no gap, matching the
        // ABS_MT_ fields.
        if (varName.equalsIgnoreCase("ABS_MT_SLOT"))
            return 0x2f;	/* MT slot being modified */
        if (varName.equalsIgnoreCase("ABS_MT_TOUCH_MAJOR"))
            return 0x30;	/* Major axis of touching ellipse */
        if (varName.equalsIgnoreCase("ABS_MT_TOUCH_MINOR"))
            return 0x31;	/* Minor axis (omit if circular) */
        if (varName.equalsIgnoreCase("ABS_MT_WIDTH_MAJOR"))
            return 0x32;	/* Major axis of approaching ellipse */
        if (varName.equalsIgnoreCase("ABS_MT_WIDTH_MINOR"))
            return 0x33;	/* Minor axis (omit if circular) */
        if (varName.equalsIgnoreCase("ABS_MT_ORIENTATION"))
            return 0x34;	/* Ellipse orientation */
        if (varName.equalsIgnoreCase("ABS_MT_POSITION_X"))
            return 0x35;	/* Center X touch position */
        if (varName.equalsIgnoreCase("ABS_MT_POSITION_Y"))
            return 0x36;	/* Center Y touch position */
        if (varName.equalsIgnoreCase("ABS_MT_TOOL_TYPE"))
            return 0x37;	/* Type of touching device */
        if (varName.equalsIgnoreCase("ABS_MT_BLOB_ID"))
            return 0x38;	/* Group a set of packets as a blob */
        if (varName.equalsIgnoreCase("ABS_MT_TRACKING_ID"))
            return 0x39;	/* Unique ID of initiated contact */
        if (varName.equalsIgnoreCase("ABS_MT_PRESSURE"))
            return 0x3a;	/* Pressure on contact area */

        // ABS_MAX returns 0x3f = 63, so 0x3b to 0x3e above the multi-touch codes have no name
        // here.
        if (varName.equalsIgnoreCase("ABS_MAX"))
            return 0x3f;

        // ----- SW -----
        if (varName.equalsIgnoreCase("SW_LID"))
            return 0x00 ;            /* set = lid shut */
        // Switch codes are bit numbers, so the trailing comments describe what a set bit means for
        // each switch.
        if (varName.equalsIgnoreCase("SW_TABLET_MODE"))
            return 0x01;    /* set = tablet mode */
        if (varName.equalsIgnoreCase("SW_HEADPHONE_INSERT"))
            return 0x02;    /* set = inserted */
        if (varName.equalsIgnoreCase("SW_MAX"))
            return 0x0f;

        // ----- MSC -----
        if (varName.equalsIgnoreCase("MSC_SERIAL"))
            return 0x00;
        // Miscellaneous codes return 0 to 4, and MSC_MAX returns the bound 7.
        if (varName.equalsIgnoreCase("MSC_PULSELED"))
            return 0x01;
        if (varName.equalsIgnoreCase("MSC_GESTURE"))
            return 0x02;
        if (varName.equalsIgnoreCase("MSC_RAW"))
            return 0x03;
        if (varName.equalsIgnoreCase("MSC_SCAN"))
            return 0x04;
        if (varName.equalsIgnoreCase("MSC_MAX"))
            return 0x07;

        // ----- LED -----
        if (varName.equalsIgnoreCase("LED_NUML"))
            return 0x00;
        // LED codes return 0 to 10 in order, and LED_MAX returns 0x0f = 15.
        if (varName.equalsIgnoreCase("LED_CAPSL"))
            return 0x01;
        if (varName.equalsIgnoreCase("LED_SCROLLL"))
            return 0x02;
        if (varName.equalsIgnoreCase("LED_COMPOSE"))
            return 0x03;
        if (varName.equalsIgnoreCase("LED_KANA"))
            return 0x04;
        if (varName.equalsIgnoreCase("LED_SLEEP"))
            return 0x05;
        if (varName.equalsIgnoreCase("LED_SUSPEND"))
            return 0x06;
        if (varName.equalsIgnoreCase("LED_MUTE"))
            return 0x07;
        if (varName.equalsIgnoreCase("LED_MISC"))
            return 0x08;
        if (varName.equalsIgnoreCase("LED_MAIL"))
            return 0x09;
        if (varName.equalsIgnoreCase("LED_CHARGING"))
            return 0x0a;
        if (varName.equalsIgnoreCase("LED_MAX"))
            return 0x0f;

        // ----- REP -----
        if (varName.equalsIgnoreCase("REP_DELAY"))
            return 0x00;
        // REP_PERIOD and REP_MAX both return 1, so the repeat settings have only two slots, 0 and
        // 1.
        if (varName.equalsIgnoreCase("REP_PERIOD"))
            return 0x01;
        if (varName.equalsIgnoreCase("REP_MAX"))
            return 0x01;

        // ----- SND -----
        if (varName.equalsIgnoreCase("SND_CLICK"))
            return 0x00;
        // Sound codes return 0 to 2, and SND_MAX returns 7.
        if (varName.equalsIgnoreCase("SND_BELL"))
            return 0x01;
        if (varName.equalsIgnoreCase("SND_TONE"))
            return 0x02;
        if (varName.equalsIgnoreCase("SND_MAX"))
            return 0x07;

        // ----- Device properties -----
        if (varName.equalsIgnoreCase("ID_BUS"))
            return 0x00;
        // Device ID indexes return 0 to 3 in the order bus, vendor, product, version.
        if (varName.equalsIgnoreCase("ID_VENDOR"))
            return 0x01;
        if (varName.equalsIgnoreCase("ID_PRODUCT"))
            return 0x02;
        if (varName.equalsIgnoreCase("ID_VERSION"))
            return 0x03;

        // ----- Bus values -----
        if (varName.equalsIgnoreCase("BUS_PCI"))
            return 0x01;
        // The first bus run returns 1 to 6.
        if (varName.equalsIgnoreCase("BUS_ISAPNP"))
            return 0x02;
        if (varName.equalsIgnoreCase("BUS_USB"))
            return 0x03;
        if (varName.equalsIgnoreCase("BUS_HIL"))
            return 0x04;
        if (varName.equalsIgnoreCase("BUS_BLUETOOTH"))
            return 0x05;
        if (varName.equalsIgnoreCase("BUS_VIRTUAL"))
            return 0x06;

        // The second bus run starts at 0x10 = 16, so 7 to 15 are never returned for a bus name.
        if (varName.equalsIgnoreCase("BUS_ISA"))
            return 0x10;
        if (varName.equalsIgnoreCase("BUS_I8042"))
            return 0x11;
        if (varName.equalsIgnoreCase("BUS_XTKBD"))
            return 0x12;
        if (varName.equalsIgnoreCase("BUS_RS232"))
            return 0x13;
        if (varName.equalsIgnoreCase("BUS_GAMEPORT"))
            return 0x14;
        if (varName.equalsIgnoreCase("BUS_PARPORT"))
            return 0x15;
        if (varName.equalsIgnoreCase("BUS_AMIGA"))
            return 0x16;
        if (varName.equalsIgnoreCase("BUS_ADB"))
            return 0x17;
        if (varName.equalsIgnoreCase("BUS_I2C"))
            return 0x18;
        if (varName.equalsIgnoreCase("BUS_HOST"))
            return 0x19;
        // Uppercase hex digits mean the same in Java, so 0x1A is 16 + 10 = 26, which matches the
        // BUS_GSC field.
        if (varName.equalsIgnoreCase("BUS_GSC"))
            return 0x1A;

        // ----- Force feedback effect status -----
        if (varName.equalsIgnoreCase("FF_STATUS_STOPPED"))
            return 0x00;
        // FF_STATUS_MAX returns the same 1 as FF_STATUS_PLAYING.
        if (varName.equalsIgnoreCase("FF_STATUS_PLAYING"))
            return 0x01;
        if (varName.equalsIgnoreCase("FF_STATUS_MAX"))
            return 0x01;

        // Force feedback
        if (varName.equalsIgnoreCase("FF_RUMBLE"))
            return 0x50;
        // Effect kinds return 0x50 to 0x57, which is 80 to 87. FF_RUMBLE is 80 and FF_RAMP is 87.
        if (varName.equalsIgnoreCase("FF_PERIODIC"))
            return 0x51;
        if (varName.equalsIgnoreCase("FF_CONSTANT"))
            return 0x52;
        if (varName.equalsIgnoreCase("FF_SPRING"))
            return 0x53;
        if (varName.equalsIgnoreCase("FF_FRICTION"))
            return 0x54;
        if (varName.equalsIgnoreCase("FF_DAMPER"))
            return 0x55;
        if (varName.equalsIgnoreCase("FF_INERTIA"))
            return 0x56;
        if (varName.equalsIgnoreCase("FF_RAMP"))
            return 0x57;

        // The waveforms continue without a gap from 0x58 = 88 to FF_CUSTOM at 0x5d = 93.
        if (varName.equalsIgnoreCase("FF_SQUARE"))
            return 0x58;
        if (varName.equalsIgnoreCase("FF_TRIANGLE"))
            return 0x59;
        if (varName.equalsIgnoreCase("FF_SINE"))
            return 0x5a;
        if (varName.equalsIgnoreCase("FF_SAW_UP"))
            return 0x5b;
        if (varName.equalsIgnoreCase("FF_SAW_DOWN"))
            return 0x5c;
        if (varName.equalsIgnoreCase("FF_CUSTOM"))
            return 0x5d;

        // FF_GAIN and FF_AUTOCENTER return 0x60 = 96 and 0x61 = 97, after the unnamed 94 and 95.
        if (varName.equalsIgnoreCase("FF_GAIN"))
            return 0x60;
        if (varName.equalsIgnoreCase("FF_AUTOCENTER"))
            return 0x61;

        // FF_MAX returns 0x7f = 127, the upper bound of all force-feedback codes.
        if (varName.equalsIgnoreCase("FF_MAX"))
            return 0x7f;

        // These two names are not grouped under a header comment, but they return 1 for down and 0
        // for up, like the fields.
        if (varName.equalsIgnoreCase("ACTION_KEY_DOWN"))
            return 1;
        if (varName.equalsIgnoreCase("ACTION_KEY_UP"))
            return 0;

        // The tool-type names return 0 and 1, and MT_TOOL_MAX returns 1, matching the last tool.
        if (varName.equalsIgnoreCase("MT_TOOL_FINGER"))
            return 0;
        if (varName.equalsIgnoreCase("MT_TOOL_PEN"))
            return 1;
        if (varName.equalsIgnoreCase("MT_TOOL_MAX"))
            return 1;
        // This is reached only when no name above matched, including for an empty string, a
        // misspelling or a name padded with spaces. The caller's defaultValue comes back
        // unchanged, so a value that is also a real code, such as 0, hides the miss.
        return defaultValue;
    }
}
