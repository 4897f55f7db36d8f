/*
 * Stand-in for libNSJavaMiscUtil (absent): the natives of EnvUtil, TimeUtil
 * and ThreadUtil, forwarded to standin.server.Natives.
 */
#include "forward.h"

#define MISC(n) Java_com_belrovio_server_http_util_misc_##n

S_(MISC(EnvUtil_getenv), (jclass k, jstring a), "env_getenv", "(" STR ")" STR, a)
J_(MISC(TimeUtil_time), (jclass k), "time_time", "()J")
V_(MISC(ThreadUtil_init), (jclass k), "thr_init", "()V")
I_(MISC(ThreadUtil__1start), (jobject o), "thr_start", "(" OBJ ")I", o)
V_(MISC(ThreadUtil__1join), (jobject o), "thr_join", "(" OBJ ")V", o)
