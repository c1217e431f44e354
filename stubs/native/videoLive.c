/*
 * Stand-in for the native encoder and RTMP pusher behind nativeInterface.CameraPreviewInterface.
 * It keeps the stream settings, hands back an org.webrtc.VideoCapturerAndroid for the device set
 * up, and on nativeStart opens a TCP connection to the URL's host and port (1935 when none is
 * given), calling JNI_Callback(1) when it connects and JNI_Callback(2) when it can't. Nothing is
 * encoded: nativeGetUploadSpeed reports the configured bit rate while connected.
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define NOTIFY_CONNECT_OK 1
#define NOTIFY_CONNECT_TIMEOUT 2
#define DEFAULT_RTMP_PORT "1935"

static JavaVM *vm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int video_kbps;
static int audio_mute;
static int camera_pos;
static int sock = -1;
static int session;	/* bumped by every start and stop, so a late connect of an old push is dropped */
static jobject capturer;

struct push {
	int session;
	char host[256];
	char port[8];
	jobject target;
	jmethodID callback;
};

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
	vm = jvm;
	return JNI_VERSION_1_6;
}

/* rtmp://host[:port]/app/stream -> host, port */
static int parse_url(const char *url, char *host, size_t host_size, char *port, size_t port_size) {
	const char *p = strstr(url, "://");
	p = p ? p + 3 : url;
	size_t len = strcspn(p, ":/");
	if (len == 0 || len >= host_size) return -1;
	memcpy(host, p, len);
	host[len] = 0;
	p += len;
	if (*p == ':') {
		p++;
		size_t plen = strcspn(p, "/");
		if (plen == 0 || plen >= port_size) return -1;
		memcpy(port, p, plen);
		port[plen] = 0;
	} else {
		snprintf(port, port_size, "%s", DEFAULT_RTMP_PORT);
	}
	return 0;
}

static int connect_to(const char *host, const char *port) {
	struct addrinfo hints = {0}, *res, *ai;
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, port, &hints, &res) != 0) return -1;
	int fd = -1;
	for (ai = res; ai; ai = ai->ai_next) {
		fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		if (fd < 0) continue;
		if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) break;
		close(fd);
		fd = -1;
	}
	freeaddrinfo(res);
	return fd;
}

static void *push_thread(void *arg) {
	struct push *push = arg;
	int fd = push->host[0] ? connect_to(push->host, push->port) : -1;
	int code = NOTIFY_CONNECT_TIMEOUT;
	pthread_mutex_lock(&lock);
	if (push->session == session) {
		if (fd >= 0) {
			sock = fd;
			fd = -1;
			code = NOTIFY_CONNECT_OK;
		}
	} else {
		code = 0;
	}
	pthread_mutex_unlock(&lock);
	if (fd >= 0) close(fd);
	JNIEnv *env;
	(*vm)->AttachCurrentThread(vm, (void **)&env, NULL);
	if (code) (*env)->CallVoidMethod(env, push->target, push->callback, code);
	(*env)->DeleteGlobalRef(env, push->target);
	(*vm)->DetachCurrentThread(vm);
	free(push);
	return NULL;
}

static void close_push(void) {
	pthread_mutex_lock(&lock);
	session++;
	if (sock >= 0) close(sock);
	sock = -1;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_nativeInterface_CameraPreviewInterface_initializeAndroidGlobals(JNIEnv *env, jclass cls, jobject context) {
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_nativeInterface_CameraPreviewInterface_nativeCreateInstance(JNIEnv *env, jobject obj) {
	return 0;
}

JNIEXPORT jint JNICALL Java_nativeInterface_CameraPreviewInterface_nativeCreateVideoStream(JNIEnv *env, jobject obj, jint width, jint height, jint fps, jint kbps) {
	video_kbps = kbps;
	return 0;
}

JNIEXPORT jint JNICALL Java_nativeInterface_CameraPreviewInterface_nativeCreateAudioStream(JNIEnv *env, jobject obj, jint samplerate, jint channels, jint bitrate) {
	return 0;
}

JNIEXPORT void JNICALL Java_nativeInterface_CameraPreviewInterface_nativeReleaseInstance(JNIEnv *env, jobject obj) {
	close_push();
}

JNIEXPORT void JNICALL Java_nativeInterface_CameraPreviewInterface_nativeReleaseStream(JNIEnv *env, jobject obj) {
	close_push();
	if (capturer) (*env)->DeleteGlobalRef(env, capturer);
	capturer = NULL;
}

JNIEXPORT void JNICALL Java_nativeInterface_CameraPreviewInterface_nativeSetFilterDescr(JNIEnv *env, jobject obj, jstring wm, jstring beauty) {
}

JNIEXPORT jobject JNICALL Java_nativeInterface_CameraPreviewInterface_nativeGetCaptureObject(JNIEnv *env, jobject obj) {
	return capturer;
}

JNIEXPORT void JNICALL Java_nativeInterface_CameraPreviewInterface_nativeSetAudioMute(JNIEnv *env, jobject obj, jint mute) {
	audio_mute = mute;
}

JNIEXPORT void JNICALL Java_nativeInterface_CameraPreviewInterface_nativeSetCameraPos(JNIEnv *env, jobject obj, jint id) {
	camera_pos = id;
}

JNIEXPORT void JNICALL Java_nativeInterface_CameraPreviewInterface_nativeSetup(JNIEnv *env, jobject obj, jstring camera) {
	jclass cls = (*env)->FindClass(env, "org/webrtc/VideoCapturerAndroid");
	if (!cls) return;
	jmethodID create = (*env)->GetStaticMethodID(env, cls, "create", "(Ljava/lang/String;)Lorg/webrtc/VideoCapturerAndroid;");
	jobject created = (*env)->CallStaticObjectMethod(env, cls, create, camera);
	if ((*env)->ExceptionCheck(env)) return;
	if (capturer) (*env)->DeleteGlobalRef(env, capturer);
	capturer = (*env)->NewGlobalRef(env, created);
}

JNIEXPORT void JNICALL Java_nativeInterface_CameraPreviewInterface_nativeStart(JNIEnv *env, jobject obj, jstring url, jint orientation, jint id) {
	struct push *push = calloc(1, sizeof *push);
	if (url) {
		const char *curl = (*env)->GetStringUTFChars(env, url, NULL);
		if (parse_url(curl, push->host, sizeof push->host, push->port, sizeof push->port) != 0) push->host[0] = 0;
		(*env)->ReleaseStringUTFChars(env, url, curl);
	}
	close_push();
	pthread_mutex_lock(&lock);
	push->session = session;
	pthread_mutex_unlock(&lock);
	push->target = (*env)->NewGlobalRef(env, obj);
	push->callback = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), "JNI_Callback", "(I)V");
	pthread_t thread;
	pthread_create(&thread, NULL, push_thread, push);
	pthread_detach(thread);
}

JNIEXPORT void JNICALL Java_nativeInterface_CameraPreviewInterface_nativeStop(JNIEnv *env, jobject obj) {
	close_push();
}

JNIEXPORT jint JNICALL Java_nativeInterface_CameraPreviewInterface_nativeGetUploadSpeed(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&lock);
	int kbps = sock >= 0 ? video_kbps : 0;
	pthread_mutex_unlock(&lock);
	return kbps;
}
