/*
 * Stand-in for the native VideoPlayback library (AR renderer and tracker), written for this
 * project. Every native method of VideoAR, VideoPlaybackRenderer and ContentManager is defined
 * here; each records its call (except the per-frame renderFrame, setVideoDimensions and setStatus)
 * and returns a success code. Only the screen size is kept, for takeCameraPicture. The recorded
 * calls can be read by tests through com.seltatix.stubs.NativeLog.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>

#define LOG_LINES 64
#define LINE_SIZE 256
#define NAME_SIZE 128

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char logLines[LOG_LINES][LINE_SIZE];
static int logStart;
static int logCount;

static int screenWidth = 1;
static int screenHeight = 1;

static int nextTextureId = 1;

static void record(const char *format, ...)
{
	va_list args;
	pthread_mutex_lock(&lock);
	va_start(args, format);
	vsnprintf(logLines[(logStart + logCount) % LOG_LINES], LINE_SIZE, format, args);
	va_end(args);
	if (logCount < LOG_LINES)
	{
		logCount++;
	}
	else
	{
		logStart = (logStart + 1) % LOG_LINES;
	}
	pthread_mutex_unlock(&lock);
}

/* Copies a Java string into buffer; null becomes "". */
static const char *copyString(JNIEnv *env, jstring string, char *buffer, size_t size)
{
	buffer[0] = '\0';
	if (string != NULL)
	{
		const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
		if (chars != NULL)
		{
			snprintf(buffer, size, "%s", chars);
			(*env)->ReleaseStringUTFChars(env, string, chars);
		}
	}
	return buffer;
}

static const char *boolText(jboolean value)
{
	return value ? "true" : "false";
}

/****************************** VideoAR */

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_VideoAR_initApplicationNative(JNIEnv *env, jobject obj, jint width, jint height)
{
	screenWidth = width;
	screenHeight = height;
	record("initApplicationNative %d %d", width, height);
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_VideoAR_deinitApplicationNative(JNIEnv *env, jobject obj)
{
	record("deinitApplicationNative");
}

JNIEXPORT jint JNICALL Java_com_seltatix_VideoAR_VideoAR_initTracker(JNIEnv *env, jobject obj)
{
	record("initTracker");
	return 1;
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_VideoAR_deinitTracker(JNIEnv *env, jobject obj)
{
	record("deinitTracker");
}

JNIEXPORT jint JNICALL Java_com_seltatix_VideoAR_VideoAR_loadTrackerData(JNIEnv *env, jobject obj, jstring resPath)
{
	char path[NAME_SIZE];
	copyString(env, resPath, path, sizeof path);
	record("loadTrackerData %s", path);
	return path[0] != '\0';
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_VideoAR_destroyTrackerData(JNIEnv *env, jobject obj)
{
	record("destroyTrackerData");
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_VideoAR_setProjectionMatrix(JNIEnv *env, jobject obj)
{
	record("setProjectionMatrix");
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_VideoAR_startCamera(JNIEnv *env, jobject obj)
{
	record("startCamera");
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_VideoAR_stopCamera(JNIEnv *env, jobject obj)
{
	record("stopCamera");
}

JNIEXPORT jboolean JNICALL Java_com_seltatix_VideoAR_VideoAR_activateFlash(JNIEnv *env, jobject obj, jboolean flash)
{
	record("activateFlash %s", boolText(flash));
	return flash;
}

JNIEXPORT jboolean JNICALL Java_com_seltatix_VideoAR_VideoAR_autofocus(JNIEnv *env, jobject obj)
{
	record("autofocus");
	return JNI_TRUE;
}

/* Calls back VideoAR.storePixels(0, width, height), as the real renderer does after drawing. */
JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_VideoAR_takeCameraPicture(JNIEnv *env, jobject obj)
{
	jclass cls;
	jmethodID storePixels;
	record("takeCameraPicture");
	cls = (*env)->GetObjectClass(env, obj);
	storePixels = (*env)->GetMethodID(env, cls, "storePixels", "(III)V");
	if (storePixels != NULL)
	{
		(*env)->CallVoidMethod(env, obj, storePixels, (jint) 0, (jint) screenWidth, (jint) screenHeight);
	}
	(*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_VideoAR_setScannerEnabled(JNIEnv *env, jobject obj, jboolean enabled)
{
	record("setScannerEnabled %s", boolText(enabled));
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_VideoAR_setScreenSize(JNIEnv *env, jobject obj, jint width, jint height)
{
	screenWidth = width;
	screenHeight = height;
	record("setScreenSize %d %d", width, height);
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_VideoAR_setActivityPortraitMode(JNIEnv *env, jobject obj, jint isPortrait)
{
	record("setActivityPortraitMode %d", isPortrait);
}

/* Returns 2, VideoARLoader.INIT_SUCCESS. */
JNIEXPORT jint JNICALL Java_com_seltatix_VideoAR_VideoAR_initCloudReco(JNIEnv *env, jobject obj, jstring secretId, jstring accessId)
{
	record("initCloudReco");
	return 2;
}

JNIEXPORT jint JNICALL Java_com_seltatix_VideoAR_VideoAR_deinitCloudReco(JNIEnv *env, jobject obj)
{
	record("deinitCloudReco");
	return 1;
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_VideoAR_openFullscreen(JNIEnv *env, jobject obj, jint state)
{
	record("openFullscreen %d", state);
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_VideoAR_closeFullscreen(JNIEnv *env, jobject obj)
{
	record("closeFullscreen");
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_VideoAR_minimizeFullscreen(JNIEnv *env, jobject obj)
{
	record("minimizeFullscreen");
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_VideoAR_setRenderingEnabled(JNIEnv *env, jobject obj, jboolean enableRendering)
{
	record("setRenderingEnabled %s", boolText(enableRendering));
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_VideoAR_setIsVideoTexture(JNIEnv *env, jobject obj, jboolean isVideoTexture)
{
	record("setIsVideoTexture %s", boolText(isVideoTexture));
}

/****************************** VideoPlaybackRenderer */

/* A new texture id for each call. */
JNIEXPORT jint JNICALL Java_com_seltatix_VideoAR_VideoPlaybackRenderer_getVideoTextureID(JNIEnv *env, jobject obj, jstring base64)
{
	char name[NAME_SIZE];
	int id;
	pthread_mutex_lock(&lock);
	id = nextTextureId++;
	pthread_mutex_unlock(&lock);
	record("getVideoTextureID %s", copyString(env, base64, name, sizeof name));
	return id;
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_VideoPlaybackRenderer_setVideoDimensions(JNIEnv *env, jobject obj, jstring base64, jfloat width, jfloat height, jfloatArray textureCoordMatrixData)
{
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_VideoPlaybackRenderer_setStatus(JNIEnv *env, jobject obj, jstring base64, jint value)
{
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_VideoPlaybackRenderer_initRendering(JNIEnv *env, jobject obj)
{
	record("initRendering");
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_VideoPlaybackRenderer_updateRendering(JNIEnv *env, jobject obj, jint width, jint height)
{
	record("updateRendering %d %d", width, height);
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_VideoPlaybackRenderer_renderFrame(JNIEnv *env, jobject obj)
{
}

/****************************** ContentManager */

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_ContentManager_unloadContent(JNIEnv *env, jobject obj, jstring trackableName)
{
	char name[NAME_SIZE];
	record("unloadContent %s", copyString(env, trackableName, name, sizeof name));
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_ContentManager_setContentType(JNIEnv *env, jobject obj, jstring trackableName, jstring contentType)
{
	char name[NAME_SIZE];
	char type[NAME_SIZE];
	copyString(env, trackableName, name, sizeof name);
	record("setContentType %s %s", name, copyString(env, contentType, type, sizeof type));
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_ContentManager_activateMediaPack(JNIEnv *env, jobject obj, jstring trackableName)
{
	char name[NAME_SIZE];
	record("activateMediaPack %s", copyString(env, trackableName, name, sizeof name));
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_ContentManager_deactivateMediaPack(JNIEnv *env, jobject obj, jstring trackableName)
{
	char name[NAME_SIZE];
	record("deactivateMediaPack %s", copyString(env, trackableName, name, sizeof name));
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_ContentManager_onTouchMove(JNIEnv *env, jobject obj, jfloat x, jfloat y)
{
	record("onTouchMove %g %g", (double) x, (double) y);
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_ContentManager_changeGalleryImage(JNIEnv *env, jobject obj, jstring trackableName, jobject texture)
{
	char name[NAME_SIZE];
	record("changeGalleryImage %s", copyString(env, trackableName, name, sizeof name));
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_ContentManager_adjust(JNIEnv *env, jobject obj, jint x)
{
	record("adjust %d", x);
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_ContentManager_adjust2(JNIEnv *env, jobject obj, jint x)
{
	record("adjust2 %d", x);
}

JNIEXPORT void JNICALL Java_com_seltatix_VideoAR_ContentManager_regenerateTexture(JNIEnv *env, jobject obj, jstring trackableName)
{
	char name[NAME_SIZE];
	record("regenerateTexture %s", copyString(env, trackableName, name, sizeof name));
}

/****************************** com.seltatix.stubs.NativeLog (test probe) */

/* The recorded calls, oldest first, one per line. */
JNIEXPORT jstring JNICALL Java_com_seltatix_stubs_NativeLog_lastCalls(JNIEnv *env, jclass cls)
{
	static char text[LOG_LINES * LINE_SIZE + 1];
	size_t length = 0;
	int i;
	jstring result;
	pthread_mutex_lock(&lock);
	text[0] = '\0';
	for (i = 0; i < logCount; i++)
	{
		length += snprintf(text + length, sizeof text - length, "%s\n", logLines[(logStart + i) % LOG_LINES]);
	}
	result = (*env)->NewStringUTF(env, text);
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT void JNICALL Java_com_seltatix_stubs_NativeLog_clear(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	logStart = 0;
	logCount = 0;
	pthread_mutex_unlock(&lock);
}
