/*
 * Stand-in for the native web server's JNI glue (absent): each native method
 * of the engine is a small forwarder to a static method of the Java class
 * standin.server.Natives, named after it.  Instance natives of
 * NSServletServer and NSServletSession pass their pointer field (_s_ptr,
 * _d_ptr) first, as the real server read its own structures from it.
 */
#include <jni.h>

#define STR "Ljava/lang/String;"
#define OBJ "Ljava/lang/Object;"
#define UNPAREN(...) __VA_ARGS__

static jclass natives_class;

static jclass natives(JNIEnv *e)
{
    if (natives_class == NULL) {
        jclass c = (*e)->FindClass(e, "standin/server/Natives");
        if (c == NULL)
            return NULL;
        natives_class = (*e)->NewGlobalRef(e, c);
    }
    return natives_class;
}

static jmethodID method(JNIEnv *e, jmethodID *m, const char *name, const char *sig)
{
    if (*m == NULL && natives(e) != NULL)
        *m = (*e)->GetStaticMethodID(e, natives_class, name, sig);
    return *m;
}

static inline jlong ptr(JNIEnv *e, jobject o, const char *field)
{
    jclass c = (*e)->GetObjectClass(e, o);
    return (*e)->GetLongField(e, o, (*e)->GetFieldID(e, c, field, "J"));
}

/* R SYMBOL(JNIEnv *e, PARAMS) { return Natives.NAME(args); } */
#define FWD(R, CALL, SYMBOL, PARAMS, NAME, SIG, ...) \
JNIEXPORT R JNICALL SYMBOL(JNIEnv *e, UNPAREN PARAMS) { \
    static jmethodID m; \
    if (method(e, &m, NAME, SIG) == NULL) return (R)0; \
    return (*e)->CALL(e, natives_class, m, ##__VA_ARGS__); }

#define FWDV(SYMBOL, PARAMS, NAME, SIG, ...) \
JNIEXPORT void JNICALL SYMBOL(JNIEnv *e, UNPAREN PARAMS) { \
    static jmethodID m; \
    if (method(e, &m, NAME, SIG) == NULL) return; \
    (*e)->CallStaticVoidMethod(e, natives_class, m, ##__VA_ARGS__); }

/* shorthands by return type */
#define S_(SYM, P, N, SIG, ...) FWD(jstring, CallStaticObjectMethod, SYM, P, N, SIG, ##__VA_ARGS__)
#define O_(SYM, P, N, SIG, ...) FWD(jobject, CallStaticObjectMethod, SYM, P, N, SIG, ##__VA_ARGS__)
#define A_(SYM, P, N, SIG, ...) FWD(jobjectArray, CallStaticObjectMethod, SYM, P, N, SIG, ##__VA_ARGS__)
#define B_(SYM, P, N, SIG, ...) FWD(jbyteArray, CallStaticObjectMethod, SYM, P, N, SIG, ##__VA_ARGS__)
#define I_(SYM, P, N, SIG, ...) FWD(jint, CallStaticIntMethod, SYM, P, N, SIG, ##__VA_ARGS__)
#define J_(SYM, P, N, SIG, ...) FWD(jlong, CallStaticLongMethod, SYM, P, N, SIG, ##__VA_ARGS__)
#define Z_(SYM, P, N, SIG, ...) FWD(jboolean, CallStaticBooleanMethod, SYM, P, N, SIG, ##__VA_ARGS__)
#define V_(SYM, P, N, SIG, ...) FWDV(SYM, P, N, SIG, ##__VA_ARGS__)
