/*
 * Stand-in for Netscape's web-publishing plug-in (absent): the native library
 * of the Navigator 3 LiveConnect plug-in whose Java peer is netscape.webpub.WebPub.
 * The browser loaded it for the page's <EMBED> tag and bound the natives of
 * netscape.webpub to it; here the applet host loads it (applethost.plugins).
 *
 * It binds those natives to local files, and takes from system properties:
 *   webpub.root       the plug-in root folder (WebPub.getRoot(); editor.txt is read from it)
 *   webpub.userAgent  the browser's user agent (WebPub.getUserAgent(); "Gold" = has the editor)
 *   webpub.editor     the default HTML editor (WebPub.getEditor())
 * unset, root and user agent are null and the editor "" (none).
 *
 * The streams keep the file descriptor plus one in their short field fd (0 = not open).
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <spawn.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/stat.h>
#include <sys/wait.h>
#include <pthread.h>

extern char **environ;

static jstring property(JNIEnv *env, const char *name)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	return (jstring)(*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, name));
}

static void throw(JNIEnv *env, const char *cls, const char *msg)
{
	(*env)->ThrowNew(env, (*env)->FindClass(env, cls), msg);
}

JNIEXPORT jstring JNICALL Java_netscape_webpub_WebPub_getRoot(JNIEnv *env, jclass c)
{
	return property(env, "webpub.root");
}

JNIEXPORT jstring JNICALL Java_netscape_webpub_WebPub_getUserAgent(JNIEnv *env, jclass c)
{
	return property(env, "webpub.userAgent");
}

JNIEXPORT jstring JNICALL Java_netscape_webpub_WebPub_getEditor(JNIEnv *env, jclass c)
{
	jstring editor = property(env, "webpub.editor");
	return editor != NULL ? editor : (*env)->NewStringUTF(env, "");
}

/* --- WebPubFile: the file's getPath() --- */

static char *path_of(JNIEnv *env, jobject file)
{
	jmethodID getPath = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, file), "getPath", "()Ljava/lang/String;");
	jstring s = (jstring)(*env)->CallObjectMethod(env, file, getPath);
	const char *u = (*env)->GetStringUTFChars(env, s, NULL);
	char *p = strdup(u);
	(*env)->ReleaseStringUTFChars(env, s, u);
	return p;
}

static int stat_of(JNIEnv *env, jobject file, struct stat *st)
{
	char *p = path_of(env, file);
	int r = stat(p, st);
	free(p);
	return r;
}

static jboolean access_of(JNIEnv *env, jobject file, int mode)
{
	char *p = path_of(env, file);
	int r = access(p, mode);
	free(p);
	return r == 0;
}

JNIEXPORT jboolean JNICALL Java_netscape_webpub_WebPubFile_canRead0(JNIEnv *env, jobject f)
{
	return access_of(env, f, R_OK);
}

JNIEXPORT jboolean JNICALL Java_netscape_webpub_WebPubFile_canWrite0(JNIEnv *env, jobject f)
{
	return access_of(env, f, W_OK);
}

JNIEXPORT jboolean JNICALL Java_netscape_webpub_WebPubFile_exists0(JNIEnv *env, jobject f)
{
	struct stat st;
	return stat_of(env, f, &st) == 0;
}

JNIEXPORT jboolean JNICALL Java_netscape_webpub_WebPubFile_isFile0(JNIEnv *env, jobject f)
{
	struct stat st;
	return stat_of(env, f, &st) == 0 && S_ISREG(st.st_mode);
}

JNIEXPORT jboolean JNICALL Java_netscape_webpub_WebPubFile_isDirectory0(JNIEnv *env, jobject f)
{
	struct stat st;
	return stat_of(env, f, &st) == 0 && S_ISDIR(st.st_mode);
}

JNIEXPORT jlong JNICALL Java_netscape_webpub_WebPubFile_length0(JNIEnv *env, jobject f)
{
	struct stat st;
	return stat_of(env, f, &st) == 0 ? (jlong)st.st_size : 0;
}

JNIEXPORT jlong JNICALL Java_netscape_webpub_WebPubFile_lastModified0(JNIEnv *env, jobject f)
{
	struct stat st;
	return stat_of(env, f, &st) == 0 ? (jlong)st.st_mtime * 1000 : 0;
}

JNIEXPORT jboolean JNICALL Java_netscape_webpub_WebPubFile_delete0(JNIEnv *env, jobject f)
{
	struct stat st;
	char *p = path_of(env, f);
	int r = stat(p, &st) == 0 && S_ISDIR(st.st_mode) ? rmdir(p) : unlink(p);
	free(p);
	return r == 0;
}

JNIEXPORT jboolean JNICALL Java_netscape_webpub_WebPubFile_renameTo0(JNIEnv *env, jobject f, jobject dest)
{
	char *p = path_of(env, f), *d = path_of(env, dest);
	int r = rename(p, d);
	free(p);
	free(d);
	return r == 0;
}

JNIEXPORT jboolean JNICALL Java_netscape_webpub_WebPubFile_mkdir0(JNIEnv *env, jobject f)
{
	char *p = path_of(env, f);
	int r = mkdir(p, 0777);
	free(p);
	return r == 0;
}

static void *reap(void *pid)
{
	waitpid((pid_t)(long)pid, NULL, 0);
	return NULL;
}

/*
 * Starts the editor: the command's words, the file's path last. A path that
 * names no program is IllegalArgumentException, a program that can't be run
 * NullPointerException (CheckoutDlg reports each).
 */
JNIEXPORT void JNICALL Java_netscape_webpub_WebPubFile_edit1(JNIEnv *env, jobject f, jobject cmd)
{
	jclass vc = (*env)->GetObjectClass(env, cmd);
	jint n = (*env)->CallIntMethod(env, cmd, (*env)->GetMethodID(env, vc, "size", "()I"));
	jmethodID at = (*env)->GetMethodID(env, vc, "elementAt", "(I)Ljava/lang/Object;");
	char **argv = calloc(n + 1, sizeof(char *));
	pid_t pid;
	pthread_t t;
	int i, r;

	for (i = 0; i < n; i++) {
		jstring s = (jstring)(*env)->CallObjectMethod(env, cmd, at, i);
		const char *u = (*env)->GetStringUTFChars(env, s, NULL);
		argv[i] = strdup(u);
		(*env)->ReleaseStringUTFChars(env, s, u);
	}
	r = posix_spawnp(&pid, argv[0], NULL, NULL, argv, environ);
	if (r == 0) {
		pthread_create(&t, NULL, reap, (void *)(long)pid);
		pthread_detach(t);
	} else if (r == ENOENT || r == ENOTDIR) {
		throw(env, "java/lang/IllegalArgumentException", argv[0]);
	} else {
		throw(env, "java/lang/NullPointerException", strerror(r));
	}
	for (i = 0; i < n; i++)
		free(argv[i]);
	free(argv);
}

/* --- WebPubFileInputStream / WebPubFileOutputStream --- */

static jfieldID fd_field(JNIEnv *env, jobject stream)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, stream), "fd", "S");
}

static int fd_of(JNIEnv *env, jobject stream)
{
	return (*env)->GetShortField(env, stream, fd_field(env, stream)) - 1;
}

static void open_stream(JNIEnv *env, jobject stream, jstring path, int flags)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	int fd = open(p, flags, 0666);
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (fd < 0)
		throw(env, "java/io/IOException", strerror(errno));
	else
		(*env)->SetShortField(env, stream, fd_field(env, stream), (jshort)(fd + 1));
}

static void close_stream(JNIEnv *env, jobject stream)
{
	int fd = fd_of(env, stream);
	if (fd < 0)
		return;
	(*env)->SetShortField(env, stream, fd_field(env, stream), 0);
	if (close(fd) != 0)
		throw(env, "java/io/IOException", strerror(errno));
}

JNIEXPORT void JNICALL Java_netscape_webpub_WebPubFileInputStream_open(JNIEnv *env, jobject s, jstring path)
{
	open_stream(env, s, path, O_RDONLY);
}

JNIEXPORT jint JNICALL Java_netscape_webpub_WebPubFileInputStream_read(JNIEnv *env, jobject s)
{
	unsigned char c;
	ssize_t n = read(fd_of(env, s), &c, 1);
	if (n < 0)
		throw(env, "java/io/IOException", strerror(errno));
	return n == 1 ? c : -1;
}

JNIEXPORT jint JNICALL Java_netscape_webpub_WebPubFileInputStream_readBytes(JNIEnv *env, jobject s, jbyteArray b, jint off, jint len)
{
	char *buf;
	ssize_t n;

	if (len <= 0)
		return 0;
	buf = malloc(len);
	n = read(fd_of(env, s), buf, len);
	if (n < 0)
		throw(env, "java/io/IOException", strerror(errno));
	else if (n > 0)
		(*env)->SetByteArrayRegion(env, b, off, n, (jbyte *)buf);
	free(buf);
	return n == 0 ? -1 : n;
}

JNIEXPORT jint JNICALL Java_netscape_webpub_WebPubFileInputStream_available(JNIEnv *env, jobject s)
{
	int fd = fd_of(env, s);
	struct stat st;
	off_t pos;

	if (fstat(fd, &st) != 0 || (pos = lseek(fd, 0, SEEK_CUR)) < 0) {
		throw(env, "java/io/IOException", strerror(errno));
		return 0;
	}
	return S_ISREG(st.st_mode) ? (jint)(st.st_size - pos) : 0;
}

JNIEXPORT void JNICALL Java_netscape_webpub_WebPubFileInputStream_close(JNIEnv *env, jobject s)
{
	close_stream(env, s);
}

JNIEXPORT void JNICALL Java_netscape_webpub_WebPubFileOutputStream_open(JNIEnv *env, jobject s, jstring path)
{
	open_stream(env, s, path, O_WRONLY | O_CREAT | O_TRUNC);
}

static void write_all(JNIEnv *env, int fd, const char *buf, jint len)
{
	while (len > 0) {
		ssize_t n = write(fd, buf, len);
		if (n < 0) {
			throw(env, "java/io/IOException", strerror(errno));
			return;
		}
		buf += n;
		len -= n;
	}
}

JNIEXPORT void JNICALL Java_netscape_webpub_WebPubFileOutputStream_write(JNIEnv *env, jobject s, jint b)
{
	char c = (char)b;
	write_all(env, fd_of(env, s), &c, 1);
}

JNIEXPORT void JNICALL Java_netscape_webpub_WebPubFileOutputStream_writeBytes(JNIEnv *env, jobject s, jbyteArray b, jint off, jint len)
{
	char *buf;

	if (len <= 0)
		return;
	buf = malloc(len);
	(*env)->GetByteArrayRegion(env, b, off, len, (jbyte *)buf);
	if (!(*env)->ExceptionCheck(env))
		write_all(env, fd_of(env, s), buf, len);
	free(buf);
}

JNIEXPORT void JNICALL Java_netscape_webpub_WebPubFileOutputStream_close(JNIEnv *env, jobject s)
{
	close_stream(env, s);
}
