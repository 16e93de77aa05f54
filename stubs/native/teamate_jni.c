/*
 * Stand-in for the native library teamate.jni (libteamate.jni.so), which on the TV box drives the
 * kernel's uinput devices and reads the framebuffer. Here no kernel device is made: each device
 * and each event is written down as one text line, and screen capture serves a plain frame.
 *
 * Java callers:
 *   inject.handler.device.driver.UInputDevice
 *     int     nativeCreate(String name, int bus, int vendor, int product, int[] bits, int[] absRanges)
 *             bits: (event type, code) pairs; absRanges: (abs code, min, max, fuzz, flat) groups.
 *             Returns the new device id (1, 2, 3, ... never reused), or -1.
 *     boolean nativeWriteEvent(int id, int type, int code, int value)
 *             false, and nothing written, for an id that is not an existing device.
 *     void    nativeDestroy(int id)
 *   show.ScreenCap
 *     boolean captureScreen(String filename)   writes the frame as a binary PPM (P6) file.
 *     int[]   captureScreenToIntBuffer(int blurFactor)   returns {w, h, argb...}; a solid frame
 *             looks the same at any blur, so blurFactor is not used.
 *   The frame is solid 0xFF808080; its size comes from the Java system property
 *   "teamate.screen.size" ("<w>x<h>", e.g. "1280x720"), default 1920x1080.
 *
 * Device log: if the environment variable TEAMATE_DEVICE_LOG names a file, one line is appended
 * per call, all numbers decimal, the name last because it may hold spaces:
 *   create <id> bus=<bus> vendor=<vendor> product=<product> bits=<type>:<code>,... abs=<code>:<min>:<max>:<fuzz>:<flat>,... name=<name>
 *   event <id> <type> <code> <value>
 *   destroy <id>
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FRAME_COLOR ((jint) 0xFF808080)

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static unsigned char *dev_open = NULL; /* dev_open[id] != 0 while device id exists */
static int dev_count = 0;              /* ids handed out so far */

/* Opens the device log for appending, or returns NULL when there is none. */
static FILE *open_log(void)
{
	const char *path = getenv("TEAMATE_DEVICE_LOG");
	return (path && *path) ? fopen(path, "a") : NULL;
}

static int is_open(int id)
{
	return id > 0 && id <= dev_count && dev_open[id];
}

JNIEXPORT jint JNICALL
Java_com_evvidor_teamateservice_inject_handler_device_driver_UInputDevice_nativeCreate(JNIEnv *env, jclass cls,
		jstring name, jint bus, jint vendor, jint product, jintArray bits, jintArray absRanges)
{
	unsigned char *grown;
	const char *cname = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
	jsize nbits = (*env)->GetArrayLength(env, bits);
	jsize nabs = (*env)->GetArrayLength(env, absRanges);
	jint *b = (*env)->GetIntArrayElements(env, bits, NULL);
	jint *a = (*env)->GetIntArrayElements(env, absRanges, NULL);
	jint id = -1;
	jsize i;
	FILE *log;

	pthread_mutex_lock(&lock);
	grown = realloc(dev_open, dev_count + 2);
	if (grown) {
		dev_open = grown;
		id = ++dev_count;
		dev_open[id] = 1;
		log = open_log();
		if (log) {
			fprintf(log, "create %d bus=%d vendor=%d product=%d bits=", id, bus, vendor, product);
			for (i = 0; i + 1 < nbits; i += 2)
				fprintf(log, "%s%d:%d", i ? "," : "", b[i], b[i + 1]);
			fprintf(log, " abs=");
			for (i = 0; i + 4 < nabs; i += 5)
				fprintf(log, "%s%d:%d:%d:%d:%d", i ? "," : "", a[i], a[i + 1], a[i + 2], a[i + 3], a[i + 4]);
			fprintf(log, " name=%s\n", cname ? cname : "");
			fclose(log);
		}
	}
	pthread_mutex_unlock(&lock);

	(*env)->ReleaseIntArrayElements(env, bits, b, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, absRanges, a, JNI_ABORT);
	if (cname)
		(*env)->ReleaseStringUTFChars(env, name, cname);
	return id;
}

JNIEXPORT jboolean JNICALL
Java_com_evvidor_teamateservice_inject_handler_device_driver_UInputDevice_nativeWriteEvent(JNIEnv *env, jclass cls,
		jint id, jint type, jint code, jint value)
{
	jboolean ok;
	FILE *log;

	pthread_mutex_lock(&lock);
	ok = is_open(id) ? JNI_TRUE : JNI_FALSE;
	if (ok) {
		log = open_log();
		if (log) {
			fprintf(log, "event %d %d %d %d\n", id, type, code, value);
			fclose(log);
		}
	}
	pthread_mutex_unlock(&lock);
	return ok;
}

JNIEXPORT void JNICALL
Java_com_evvidor_teamateservice_inject_handler_device_driver_UInputDevice_nativeDestroy(JNIEnv *env, jclass cls, jint id)
{
	FILE *log;

	pthread_mutex_lock(&lock);
	if (is_open(id)) {
		dev_open[id] = 0;
		log = open_log();
		if (log) {
			fprintf(log, "destroy %d\n", id);
			fclose(log);
		}
	}
	pthread_mutex_unlock(&lock);
}

/* Reads the frame size from the system property "teamate.screen.size", default 1920x1080. */
static void screen_size(JNIEnv *env, int *w, int *h)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring key = (*env)->NewStringUTF(env, "teamate.screen.size");
	jstring val = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, key);
	int pw, ph;

	*w = 1920;
	*h = 1080;
	if (val) {
		const char *s = (*env)->GetStringUTFChars(env, val, NULL);
		if (sscanf(s, "%dx%d", &pw, &ph) == 2 && pw > 0 && ph > 0) {
			*w = pw;
			*h = ph;
		}
		(*env)->ReleaseStringUTFChars(env, val, s);
	}
}

JNIEXPORT jboolean JNICALL
Java_com_evvidor_teamateservice_show_ScreenCap_captureScreen(JNIEnv *env, jobject obj, jstring filename)
{
	int w, h, i;
	const char *path = (*env)->GetStringUTFChars(env, filename, NULL);
	FILE *f = fopen(path, "wb");
	unsigned char rgb[3] = { (FRAME_COLOR >> 16) & 0xFF, (FRAME_COLOR >> 8) & 0xFF, FRAME_COLOR & 0xFF };
	int ok = 0;

	(*env)->ReleaseStringUTFChars(env, filename, path);
	if (!f)
		return JNI_FALSE;
	screen_size(env, &w, &h);
	fprintf(f, "P6\n%d %d\n255\n", w, h);
	for (i = 0; i < w * h; i++)
		fwrite(rgb, 1, 3, f);
	ok = !ferror(f);
	return (fclose(f) == 0 && ok) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jintArray JNICALL
Java_com_evvidor_teamateservice_show_ScreenCap_captureScreenToIntBuffer(JNIEnv *env, jobject obj, jint blurFactor)
{
	int w, h, i;
	jint *data;
	jintArray result;

	screen_size(env, &w, &h);
	result = (*env)->NewIntArray(env, 2 + w * h);
	if (!result)
		return NULL;
	data = (*env)->GetIntArrayElements(env, result, NULL);
	data[0] = w;
	data[1] = h;
	for (i = 0; i < w * h; i++)
		data[2 + i] = FRAME_COLOR;
	(*env)->ReleaseIntArrayElements(env, result, data, 0);
	return result;
}
