/*
 * Stand-in for the server's libMMapSession (absent): the natives of
 * com.belrovio.server.http.session.MMapSessionManager and MMapSession.
 *
 * The original kept its session records in a memory-mapped file under
 * session-data-dir so that several server processes shared them.  The
 * stand-in server is one process, so the records live in process memory
 * instead: a fixed table of maxSessions records (a record's index is its
 * "location"), hashed by session id and guarded by one mutex.  The data
 * directory, storage name and maxLocks are accepted and not used.
 *
 * A record holds the serialized session (the Hashtable MMapSession writes)
 * and its times in seconds; the natives copy the times into the MMapSession
 * fields found by _cacheSessionFieldReference.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MGR(n) Java_com_belrovio_server_http_session_MMapSessionManager_##n
#define SES(n) Java_com_belrovio_server_http_session_MMapSession_##n

typedef struct {
    int used;
    int next;                   /* hash chain, or free list when unused */
    char *id;
    jsize idlen;
    jbyte *data;
    jsize len;
    jlong created;
    jlong accessed;
    jlong maxInactive;          /* seconds; negative: never times out */
} Record;

typedef struct {
    pthread_mutex_t lock;
    int max;
    int nbuckets;
    int *buckets;
    int freelist;
    Record *recs;
} Store;

static jfieldID fCreation, fAccessed, fMaxInactive, fValid;

static unsigned hash(const char *id, jsize len)
{
    unsigned h = 5381;
    while (len-- > 0)
        h = h * 33 + (unsigned char) *id++;
    return h;
}

static int expired(Record *r, jlong now)
{
    return r->maxInactive >= 0 && now - r->accessed >= r->maxInactive;
}

static int lookup(Store *s, const char *id, jsize len)
{
    int i = s->buckets[hash(id, len) % s->nbuckets];
    while (i >= 0 && (s->recs[i].idlen != len || memcmp(s->recs[i].id, id, len) != 0))
        i = s->recs[i].next;
    return i;
}

/* the record at location if it still holds id, else the one found by id */
static int locate(Store *s, const char *id, jsize len, jlong loc)
{
    Record *r;
    if (loc >= 0 && loc < s->max) {
        r = &s->recs[loc];
        if (r->used && r->idlen == len && memcmp(r->id, id, len) == 0)
            return (int) loc;
    }
    return lookup(s, id, len);
}

static void release(Store *s, int i)
{
    Record *r = &s->recs[i];
    int *p = &s->buckets[hash(r->id, r->idlen) % s->nbuckets];
    while (*p != i)
        p = &s->recs[*p].next;
    *p = r->next;
    free(r->id);
    free(r->data);
    memset(r, 0, sizeof(Record));
    r->next = s->freelist;
    s->freelist = i;
}

static int reap(Store *s)
{
    int i, n = 0;
    jlong now = time(NULL);
    for (i = 0; i < s->max; i++) {
        if (s->recs[i].used && expired(&s->recs[i], now)) {
            release(s, i);
            n++;
        }
    }
    return n;
}

static void setTimes(JNIEnv *env, jobject ses, Record *r)
{
    if (fCreation == NULL)
        return;
    (*env)->SetLongField(env, ses, fCreation, r->created);
    (*env)->SetLongField(env, ses, fAccessed, r->accessed);
}

/* ---- MMapSessionManager ---- */

JNIEXPORT jlong JNICALL MGR(_1cppInit)(JNIEnv *env, jobject o, jstring dir, jint maxDataSize,
        jint maxNumberItems, jint numberItemsHint, jint timeout, jstring storageName, jint maxLocks)
{
    Store *s;
    int i;

    if (maxNumberItems <= 0 || (s = calloc(1, sizeof(Store))) == NULL)
        return 0;
    s->max = maxNumberItems;
    s->nbuckets = maxNumberItems;
    s->buckets = malloc(sizeof(int) * s->nbuckets);
    s->recs = calloc(s->max, sizeof(Record));
    if (s->buckets == NULL || s->recs == NULL) {
        free(s->buckets);
        free(s->recs);
        free(s);
        return 0;
    }
    for (i = 0; i < s->nbuckets; i++)
        s->buckets[i] = -1;
    for (i = 0; i < s->max; i++)
        s->recs[i].next = (i + 1 < s->max) ? i + 1 : -1;
    s->freelist = 0;
    pthread_mutex_init(&s->lock, NULL);
    return (jlong) (intptr_t) s;
}

JNIEXPORT void JNICALL MGR(_1cppDestroy)(JNIEnv *env, jobject o, jlong ptr)
{
    Store *s = (Store *) (intptr_t) ptr;
    int i;

    if (s == NULL)
        return;
    for (i = 0; i < s->max; i++) {
        free(s->recs[i].id);
        free(s->recs[i].data);
    }
    pthread_mutex_destroy(&s->lock);
    free(s->buckets);
    free(s->recs);
    free(s);
}

JNIEXPORT jboolean JNICALL MGR(_1isSessionMangerUsable)(JNIEnv *env, jobject o, jlong ptr)
{
    return ptr != 0;
}

JNIEXPORT void JNICALL MGR(_1cacheSessionFieldReference)(JNIEnv *env, jobject o)
{
    jclass c = (*env)->FindClass(env, "com/belrovio/server/http/session/MMapSession");
    if (c == NULL)
        return;
    fCreation = (*env)->GetFieldID(env, c, "_creationTime", "J");
    fAccessed = (*env)->GetFieldID(env, c, "_lastAccessedTime", "J");
    fMaxInactive = (*env)->GetFieldID(env, c, "_maxInactiveInterval", "J");
    fValid = (*env)->GetFieldID(env, c, "_isValid", "Z");
}

JNIEXPORT jboolean JNICALL MGR(_1isValidSession)(JNIEnv *env, jobject o, jlong ptr, jstring id)
{
    Store *s = (Store *) (intptr_t) ptr;
    const char *cid;
    int i;

    if (s == NULL || (cid = (*env)->GetStringUTFChars(env, id, NULL)) == NULL)
        return JNI_FALSE;
    pthread_mutex_lock(&s->lock);
    i = lookup(s, cid, strlen(cid));
    i = (i >= 0 && !expired(&s->recs[i], time(NULL)));
    pthread_mutex_unlock(&s->lock);
    (*env)->ReleaseStringUTFChars(env, id, cid);
    return i ? JNI_TRUE : JNI_FALSE;
}

/* true once no record holds the id */
JNIEXPORT jboolean JNICALL MGR(_1destroySession)(JNIEnv *env, jobject o, jlong ptr, jstring id, jlong loc)
{
    Store *s = (Store *) (intptr_t) ptr;
    const char *cid;
    int i;

    if (s == NULL || (cid = (*env)->GetStringUTFChars(env, id, NULL)) == NULL)
        return JNI_FALSE;
    pthread_mutex_lock(&s->lock);
    if ((i = locate(s, cid, strlen(cid), loc)) >= 0)
        release(s, i);
    pthread_mutex_unlock(&s->lock);
    (*env)->ReleaseStringUTFChars(env, id, cid);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL MGR(_1run_1C_1side_1reaper)(JNIEnv *env, jobject o, jlong ptr)
{
    Store *s = (Store *) (intptr_t) ptr;
    int n;

    if (s == NULL)
        return 0;
    pthread_mutex_lock(&s->lock);
    n = reap(s);
    pthread_mutex_unlock(&s->lock);
    return n;
}

/* ---- MMapSession ---- */

/* a new record for id (an existing one is started afresh); -1 when all are taken */
JNIEXPORT jlong JNICALL SES(_1createSession)(JNIEnv *env, jobject ses, jlong ptr, jbyteArray idBytes, jint timeOut)
{
    Store *s = (Store *) (intptr_t) ptr;
    jsize len = (*env)->GetArrayLength(env, idBytes);
    char *id = malloc(len + 1);
    Record *r;
    int i, *b;

    if (s == NULL || id == NULL) {
        free(id);
        return -1;
    }
    (*env)->GetByteArrayRegion(env, idBytes, 0, len, (jbyte *) id);
    pthread_mutex_lock(&s->lock);
    if ((i = lookup(s, id, len)) >= 0)
        release(s, i);
    if (s->freelist < 0)
        reap(s);
    if ((i = s->freelist) < 0) {
        pthread_mutex_unlock(&s->lock);
        free(id);
        return -1;
    }
    r = &s->recs[i];
    s->freelist = r->next;
    b = &s->buckets[hash(id, len) % s->nbuckets];
    r->next = *b;
    *b = i;
    r->used = 1;
    r->id = id;
    r->idlen = len;
    r->created = r->accessed = time(NULL);
    r->maxInactive = (timeOut < 0) ? 0x7fffffff : timeOut;
    setTimes(env, ses, r);
    pthread_mutex_unlock(&s->lock);
    return i;
}

/* the location of a live record for id; an expired one is dropped */
JNIEXPORT jlong JNICALL SES(_1getSession)(JNIEnv *env, jobject ses, jlong ptr, jbyteArray idBytes)
{
    Store *s = (Store *) (intptr_t) ptr;
    jsize len = (*env)->GetArrayLength(env, idBytes);
    jbyte *id;
    int i;

    if (s == NULL || (id = (*env)->GetByteArrayElements(env, idBytes, NULL)) == NULL)
        return -1;
    pthread_mutex_lock(&s->lock);
    if ((i = lookup(s, (char *) id, len)) >= 0) {
        if (expired(&s->recs[i], time(NULL))) {
            release(s, i);
            i = -1;
        } else {
            setTimes(env, ses, &s->recs[i]);
            if (fMaxInactive != NULL)
                (*env)->SetLongField(env, ses, fMaxInactive, s->recs[i].maxInactive);
        }
    }
    pthread_mutex_unlock(&s->lock);
    (*env)->ReleaseByteArrayElements(env, idBytes, id, JNI_ABORT);
    return i;
}

/* the stored data, marking the session accessed now; a session that is gone
   or has timed out is marked invalid and gives null */
JNIEXPORT jbyteArray JNICALL SES(_1loadSessionData)(JNIEnv *env, jobject ses, jlong ptr, jbyteArray idBytes, jlong loc)
{
    Store *s = (Store *) (intptr_t) ptr;
    jsize len = (*env)->GetArrayLength(env, idBytes);
    jbyte *id;
    jbyteArray data = NULL;
    jlong now = time(NULL);
    Record *r;
    int i;

    if (s == NULL || (id = (*env)->GetByteArrayElements(env, idBytes, NULL)) == NULL)
        return NULL;
    pthread_mutex_lock(&s->lock);
    i = locate(s, (char *) id, len, loc);
    if (i < 0 || expired(&s->recs[i], now)) {
        if (fValid != NULL)
            (*env)->SetBooleanField(env, ses, fValid, JNI_FALSE);
    } else {
        r = &s->recs[i];
        r->accessed = now;
        setTimes(env, ses, r);
        if (r->len > 0 && (data = (*env)->NewByteArray(env, r->len)) != NULL)
            (*env)->SetByteArrayRegion(env, data, 0, r->len, r->data);
    }
    pthread_mutex_unlock(&s->lock);
    (*env)->ReleaseByteArrayElements(env, idBytes, id, JNI_ABORT);
    return data;
}

JNIEXPORT jboolean JNICALL SES(_1saveSessionData)(JNIEnv *env, jobject ses, jlong ptr, jbyteArray idBytes,
        jbyteArray bytes, jlong loc, jlong timeout)
{
    Store *s = (Store *) (intptr_t) ptr;
    jsize len = (*env)->GetArrayLength(env, idBytes);
    jsize n = (*env)->GetArrayLength(env, bytes);
    jbyte *id, *copy;
    Record *r;
    int i;

    if (s == NULL || (copy = malloc(n > 0 ? n : 1)) == NULL)
        return JNI_FALSE;
    (*env)->GetByteArrayRegion(env, bytes, 0, n, copy);
    if ((id = (*env)->GetByteArrayElements(env, idBytes, NULL)) == NULL) {
        free(copy);
        return JNI_FALSE;
    }
    pthread_mutex_lock(&s->lock);
    if ((i = locate(s, (char *) id, len, loc)) >= 0) {
        r = &s->recs[i];
        free(r->data);
        r->data = copy;
        r->len = n;
        r->maxInactive = timeout;
    }
    pthread_mutex_unlock(&s->lock);
    (*env)->ReleaseByteArrayElements(env, idBytes, id, JNI_ABORT);
    if (i < 0)
        free(copy);
    return i >= 0 ? JNI_TRUE : JNI_FALSE;
}
