/*
 * Stand-in for the native web server's servlet glue (absent): the natives of
 * NSServletServer, NSServletSession, CWebAppSupport, MonUtil, SemUtil and
 * SrvUtil, forwarded to standin.server.Natives (libStandinServer, loaded by
 * the stand-in server before it creates the engine).
 */
#include "forward.h"

#define SRV(n) Java_com_belrovio_server_http_servlet_NSServletServer_##n
#define SES(n) Java_com_belrovio_server_http_servlet_NSServletSession_##n
#define CWS(n) Java_com_belrovio_server_http_servlet_CWebAppSupport_##n
#define MON(n) Java_com_belrovio_server_http_util_MonUtil_##n
#define SEM(n) Java_com_belrovio_server_http_util_SemUtil_##n
#define SUT(n) Java_com_belrovio_server_http_util_SrvUtil_##n
#define SP ptr(e, o, "_s_ptr")
#define DP ptr(e, o, "_d_ptr")
#define THIS (jobject o)
#define THIS_S (jobject o, jstring a)
#define THIS_SS (jobject o, jstring a, jstring b)
#define THIS_SSS (jobject o, jstring a, jstring b, jstring c)
#define THIS_I (jobject o, jint i)
#define THIS_BII (jobject o, jbyteArray b, jint i, jint j)

/* NSServletServer */
S_(SRV(getServerInfo), THIS, "srv_getServerInfo", "(J)" STR, SP)
S_(SRV(getServerName), THIS, "srv_getServerName", "(J)" STR, SP)
S_(SRV(getMimeType), THIS_S, "srv_getMimeType", "(J" STR ")" STR, SP, a)
S_(SRV(getClassCacheDir), THIS, "srv_getClassCacheDir", "(J)" STR, SP)
S_(SRV(getSessionDataDir), THIS, "srv_getSessionDataDir", "(J)" STR, SP)
O_(SRV(findServletObj), THIS_SSS, "srv_findServletObj", "(J" STR STR STR ")" OBJ, SP, a, b, c)
I_(SRV(findServletURI), THIS_SSS, "srv_findServletURI", "(J" STR STR STR ")I", SP, a, b, c)
V_(SRV(markServletURI), (jobject o, jstring a, jstring b, jstring c, jboolean z, jobject d, jstring f, jstring g),
   "srv_markServletURI", "(J" STR STR STR "Z" OBJ STR STR ")V", SP, a, b, c, z, d, f, g)
I_(SRV(markRegexpURI), THIS_S, "srv_markRegexpURI", "(J" STR ")I", SP, a)
S_(SRV(getDocRoot), THIS_SS, "srv_getDocRoot", "(J" STR STR ")" STR, SP, a, b)
S_(SRV(getRealPath), THIS_S, "srv_getRealPath", "(J" STR ")" STR, SP, a)

/* NSServletSession: request */
S_(SES(getHeader), THIS_S, "ses_getHeader", "(J" STR ")" STR, DP, a)
A_(SES(getAllHeaderNames), THIS, "ses_getAllHeaderNames", "(J)[" STR, DP)
A_(SES(getAllResponseHeaders), THIS_S, "ses_getAllResponseHeaders", "(J" STR ")[" STR, DP, a)
S_(SES(getResponseHeader), THIS_S, "ses_getResponseHeader", "(J" STR ")" STR, DP, a)
S_(SES(getCgiVariable), THIS_S, "ses_getCgiVariable", "(J" STR ")" STR, DP, a)
S_(SES(getRequestURI), THIS, "ses_getRequestURI", "(J)" STR, DP)
S_(SES(getRequestURL), THIS, "ses_getRequestURL", "(J)" STR, DP)
S_(SES(getMethodName), THIS, "ses_getMethodName", "(J)" STR, DP)
S_(SES(getProtocol), THIS, "ses_getProtocol", "(J)" STR, DP)
I_(SES(getServerPort), THIS, "ses_getServerPort", "(J)I", DP)
S_(SES(getParameter), THIS_S, "ses_getParameter", "(J" STR ")" STR, DP, a)
A_(SES(getParameterValues), THIS_S, "ses_getParameterValues", "(J" STR ")[" STR, DP, a)
A_(SES(getAllParameterNames), THIS, "ses_getAllParameterNames", "(J)[" STR, DP)
B_(SES(getParameterBytes), THIS_S, "ses_getParameterBytes", "(J" STR ")[B", DP, a)
A_(SES(getParameterByteValues), THIS_S, "ses_getParameterByteValues", "(J" STR ")[[B", DP, a)
S_(SES(getRealPath), THIS_S, "ses_getRealPath", "(J" STR ")" STR, DP, a)
S_(SES(getRequestPath), THIS, "ses_getRequestPath", "(J)" STR, DP)
S_(SES(getServerNamePrivate), THIS, "ses_getServerNamePrivate", "(J)" STR, DP)
I_(SES(read), THIS_BII, "ses_read", "(J[BII)I", DP, b, i, j)
I_(SES(readLine), THIS_BII, "ses_readLine", "(J[BII)I", DP, b, i, j)
I_(SES(readByte), THIS, "ses_readByte", "(J)I", DP)
I_(SES(available), THIS_I, "ses_available", "(JI)I", DP, i)
Z_(SES(skip), THIS_I, "ses_skip", "(JI)Z", DP, i)
S_(SES(getQueryString), THIS, "ses_getQueryString", "(J)" STR, DP)
S_(SES(getServletPath), THIS, "ses_getServletPath", "(J)" STR, DP)
S_(SES(getPathInfo), THIS, "ses_getPathInfo", "(J)" STR, DP)
V_(SES(setPathInfo), THIS_S, "ses_setPathInfo", "(J" STR ")V", DP, a)
S_(SES(getPathTranslated), THIS, "ses_getPathTranslated", "(J)" STR, DP)
S_(SES(getScriptName), THIS, "ses_getScriptName", "(J)" STR, DP)
V_(SES(setScriptName), THIS_S, "ses_setScriptName", "(J" STR ")V", DP, a)
I_(SES(getContentLength), THIS, "ses_getContentLength", "(J)I", DP)
S_(SES(getContentType), THIS, "ses_getContentType", "(J)" STR, DP)
S_(SES(getRemoteAddr), THIS, "ses_getRemoteAddr", "(J)" STR, DP)
S_(SES(getRemoteHost), THIS, "ses_getRemoteHost", "(J)" STR, DP)
S_(SES(getAuthType), THIS, "ses_getAuthType", "(J)" STR, DP)
S_(SES(getRemoteUser), THIS, "ses_getRemoteUser", "(J)" STR, DP)
Z_(SES(isSecure), THIS, "ses_isSecure", "(J)Z", DP)
S_(SES(getLocation), THIS_S, "ses_getLocation", "(J" STR ")" STR, DP, a)
S_(SES(getRequestCharacterEncoding), THIS, "ses_getRequestCharacterEncoding", "(J)" STR, DP)
S_(SES(getResponseCharacterEncoding), THIS, "ses_getResponseCharacterEncoding", "(J)" STR, DP)
A_(SES(getAllResponseCharacterEncodings), THIS, "ses_getAllResponseCharacterEncodings", "(J)[" STR, DP)

/* NSServletSession: access control */
Z_(SES(isUserInRole), (jobject o, jstring a, jint i, jstring b, jstring c),
   "ses_isUserInRole", "(J" STR "I" STR STR ")Z", DP, a, i, b, c)
Z_(SES(isAuthRequired), THIS_SS, "ses_isAuthRequired", "(J" STR STR ")Z", DP, a, b)
Z_(SES(Authorize), THIS_SSS, "ses_Authorize", "(J" STR STR STR ")Z", DP, a, b, c)

/* NSServletSession: server-parsed HTML */
Z_(SES(isSSIRequest), THIS, "ses_isSSIRequest", "(J)Z", DP)
S_(SES(getSSIServletName), THIS, "ses_getSSIServletName", "(J)" STR, DP)
S_(SES(getSSIServletCode), THIS, "ses_getSSIServletCode", "(J)" STR, DP)
S_(SES(getSSIServletCodebase), THIS, "ses_getSSIServletCodebase", "(J)" STR, DP)
A_(SES(getSSIServletInitParams), THIS, "ses_getSSIServletInitParams", "(J)[" STR, DP)

/* NSServletSession: NSAPI plumbing */
S_(SES(getObjectType), THIS, "ses_getObjectType", "(J)" STR, DP)
S_(SES(getServerOption), THIS_S, "ses_getServerOption", "(J" STR ")" STR, DP, a)
S_(SES(getClientOption), THIS_S, "ses_getClientOption", "(J" STR ")" STR, DP, a)
S_(SES(getRequestVariable), THIS_S, "ses_getRequestVariable", "(J" STR ")" STR, DP, a)
V_(SES(setRequestVariable), THIS_SS, "ses_setRequestVariable", "(J" STR STR ")V", DP, a, b)
Z_(SES(isInternalRequest), THIS, "ses_isInternalRequest", "(J)Z", DP)
Z_(SES(internalRedirect), (jobject o, jstring a, jboolean z), "ses_internalRedirect", "(J" STR "Z)Z", DP, a, z)
S_(SES(getErrorMessage), THIS, "ses_getErrorMessage", "(J)" STR, DP)
S_(SES(getOrigReqStatusMsg), THIS, "ses_getOrigReqStatusMsg", "(J)" STR, DP)
S_(SES(getOrigReqUri), THIS, "ses_getOrigReqUri", "(J)" STR, DP)

/* NSServletSession: response */
V_(SES(setStatusPrivate), (jobject o, jint i, jstring a, jbyteArray b),
   "ses_setStatusPrivate", "(JI" STR "[B)V", DP, i, a, b)
Z_(SES(startResponsePrivate), THIS, "ses_startResponsePrivate", "(J)Z", DP)
V_(SES(setHeaderPrivate), THIS_SS, "ses_setHeaderPrivate", "(J" STR STR ")V", DP, a, b)
V_(SES(addHeaderPrivate), THIS_SS, "ses_addHeaderPrivate", "(J" STR STR ")V", DP, a, b)
I_(SES(writePrivate), THIS_BII, "ses_writePrivate", "(J[BII)I", DP, b, i, j)
Z_(SES(writeBytePrivate), (jobject o, jbyte y), "ses_writeBytePrivate", "(JB)Z", DP, y)
Z_(SES(ostream_1wasFlushed), THIS, "ses_ostream_wasFlushed", "(J)Z", DP)
Z_(SES(ostream_1canWrite), THIS_I, "ses_ostream_canWrite", "(JI)Z", DP, i)
V_(SES(ostream_1reset), THIS, "ses_ostream_reset", "(J)V", DP)
V_(SES(ostream_1flush), THIS, "ses_ostream_flush", "(J)V", DP)
I_(SES(ostream_1getSize), THIS, "ses_ostream_getSize", "(J)I", DP)
V_(SES(ostream_1setSize), THIS_I, "ses_ostream_setSize", "(JI)V", DP, i)
V_(SES(ostream_1setFlushTimer), THIS_I, "ses_ostream_setFlushTimer", "(JI)V", DP, i)

/* CWebAppSupport (static; vsp first) */
#define C (jclass k, jlong v)
#define C_S (jclass k, jlong v, jstring a)
#define C_SS (jclass k, jlong v, jstring a, jstring b)
#define C_SSS (jclass k, jlong v, jstring a, jstring b, jstring c)
S_(CWS(getVSId), C, "wa_getVSId", "(J)" STR, v)
S_(CWS(getDocRoot), C, "wa_getDocRoot", "(J)" STR, v)
Z_(CWS(addWebAppObject), (jclass k, jlong v, jstring a, jstring b, jobject d),
   "wa_addWebAppObject", "(J" STR STR OBJ ")Z", v, a, b, d)
Z_(CWS(addIndexFileList), C_SS, "wa_addIndexFileList", "(J" STR STR ")Z", v, a, b)
Z_(CWS(addServletMap), C_SSS, "wa_addServletMap", "(J" STR STR STR ")Z", v, a, b, c)
Z_(CWS(addMimeMap), C_SSS, "wa_addMimeMap", "(J" STR STR STR ")Z", v, a, b, c)
Z_(CWS(addErrorPage), (jclass k, jlong v, jstring a, jint i, jstring b),
   "wa_addErrorPage", "(J" STR "I" STR ")Z", v, a, i, b)
S_(CWS(translateUri), C_S, "wa_translateUri", "(J" STR ")" STR, v, a)
S_(CWS(getMimeType), C_S, "wa_getMimeType", "(J" STR ")" STR, v, a)
O_(CWS(getJWebAppObject), C_S, "wa_getJWebAppObject", "(J" STR ")" OBJ, v, a)
Z_(CWS(isDefaultVS), C, "wa_isDefaultVS", "(J)Z", v)
I_(CWS(applyConfig), C, "wa_applyConfig", "(J)I", v)
Z_(CWS(removeWebAppObject), C_S, "wa_removeWebAppObject", "(J" STR ")Z", v, a)
Z_(CWS(isUserDBValid), C_S, "wa_isUserDBValid", "(J" STR ")Z", v, a)
I_(CWS(configWebAppAuthentication), (jclass k, jlong v, jstring a, jstring b, jstring c, jstring d),
   "wa_configWebAppAuthentication", "(J" STR STR STR STR ")I", v, a, b, c, d)
I_(CWS(configWebAppAcl), (jclass k, jlong v, jstring a, jstring b, jstring c, jstring d,
                          jstring f, jstring g, jstring h),
   "wa_configWebAppAcl", "(J" STR STR STR STR STR STR STR ")I", v, a, b, c, d, f, g, h)
Z_(CWS(Authenticate), C_SSS, "wa_Authenticate", "(J" STR STR STR ")Z", v, a, b, c)

/* MonUtil, SemUtil, SrvUtil (static) */
V_(MON(add), (jclass k, jstring a, jstring b, jint i), "mon_add", "(" STR STR "I)V", a, b, i)
V_(MON(remove), (jclass k, jstring a), "mon_remove", "(" STR ")V", a)
Z_(MON(isModified), (jclass k, jstring a), "mon_isModified", "(" STR ")Z", a)
V_(MON(setInterval), (jclass k, jint i), "mon_setInterval", "(I)V", i)
J_(SEM(sem_1get), (jclass k, jstring a), "sem_get", "(" STR ")J", a)
V_(SEM(sem_1close), (jclass k, jlong v), "sem_close", "(J)V", v)
I_(SEM(sem_1grab), (jclass k, jlong v), "sem_grab", "(J)I", v)
I_(SEM(sem_1release), (jclass k, jlong v), "sem_release", "(J)I", v)
S_(SUT(encodeURI), (jclass k, jstring a), "srvutil_encodeURI", "(" STR ")" STR, a)
S_(SUT(decodeURI), (jclass k, jstring a), "srvutil_decodeURI", "(" STR ")" STR, a)
S_(SUT(generateSID), (jclass k), "srvutil_generateSID", "()" STR)
