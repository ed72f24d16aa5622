/* jni.c: the natives of the Java classes, one implementation each, bound in JNI_OnLoad */
#include <jni.h>
#include <errno.h>
#include <iconv.h>
#include <stdlib.h>
#include <string.h>
#include "aiguantian.h"
#include "neibu.h"

char ag_datadir[1024];

/* GBK bytes to a malloc'd UTF-8 string (GB18030 reads all that Java's GBK writes); a bad byte is skipped */
static char *gbk(JNIEnv *e, jbyteArray b)
{
    jsize n = b ? (*e)->GetArrayLength(e, b) : 0;
    char *in = malloc(n + 1), *out = malloc(2 * n + 8), *ip = in, *op = out;
    size_t il = n, ol = 2 * n + 4;
    iconv_t cd = iconv_open("UTF-8", "GB18030");
    if (n) (*e)->GetByteArrayRegion(e, b, 0, n, (jbyte *)in);
    if (cd == (iconv_t)-1) { memcpy(out, in, n); op = out + n; }
    else {
        while (il && iconv(cd, &ip, &il, &op, &ol) == (size_t)-1 && errno != E2BIG) { ip++; il--; }
        iconv_close(cd);
    }
    *op = 0;
    free(in);
    return out;
}

/* a Java String to a malloc'd UTF-8 string */
static char *u8(JNIEnv *e, jstring s)
{
    jsize n = s ? (*e)->GetStringLength(e, s) : 0, i;
    jchar *c = malloc((n + 1) * sizeof *c);
    char *r = malloc(3 * n + 1), *q = r;
    if (n) (*e)->GetStringRegion(e, s, 0, n, c);
    for (i = 0; i < n; i++) {
        unsigned v = c[i];
        if (v >= 0xD800 && v < 0xDC00 && i + 1 < n && c[i + 1] >= 0xDC00 && c[i + 1] < 0xE000)
            v = 0x10000 + ((v - 0xD800) << 10) + (c[++i] - 0xDC00);
        else if (v >= 0xD800 && v < 0xE000) v = 0xFFFD;
        if (v < 0x80) *q++ = v;
        else if (v < 0x800) { *q++ = 0xC0 | v >> 6; *q++ = 0x80 | (v & 63); }
        else if (v < 0x10000) { *q++ = 0xE0 | v >> 12; *q++ = 0x80 | (v >> 6 & 63); *q++ = 0x80 | (v & 63); }
        else { *q++ = 0xF0 | v >> 18; *q++ = 0x80 | (v >> 12 & 63); *q++ = 0x80 | (v >> 6 & 63); *q++ = 0x80 | (v & 63); }
    }
    *q = 0;
    free(c);
    return r;
}

/* a UTF-8 string to a Java String; a bad byte becomes U+FFFD */
static jstring js(JNIEnv *e, const char *s)
{
    const unsigned char *u = (const unsigned char *)(s ? s : "");
    jchar *c = malloc((strlen((const char *)u) + 1) * sizeof *c);
    jsize n = 0;
    jstring r;
    while (*u) {
        unsigned v = *u++, k = v >= 0xF0 ? 3 : v >= 0xE0 ? 2 : v >= 0xC0 ? 1 : 0;
        if (v >= 0x80 && (!k || v >= 0xF8)) { c[n++] = 0xFFFD; continue; }
        v &= k ? 0x3F >> k : 0x7F;
        while (k && (*u & 0xC0) == 0x80) { v = v << 6 | (*u++ & 63); k--; }
        if (k) v = 0xFFFD;
        if (v >= 0x10000) { c[n++] = 0xD800 + ((v - 0x10000) >> 10); v = 0xDC00 + (v & 0x3FF); }
        c[n++] = v;
    }
    r = (*e)->NewString(e, c, n);
    free(c);
    return r;
}

/* start afresh from a data dir other than the last */
static void JNICALL setdatadirJNI(JNIEnv *e, jobject o, jstring dir)
{
    char *d = u8(e, dir);
    if (strcmp(d, ag_datadir) && strlen(d) < sizeof ag_datadir) {
        strcpy(ag_datadir, d);
        ag_time_reset();
        sky_reset();
        ag_szload();
        ag_gcjlload();
    }
    free(d);
}

/* place and targets: sky.c */
#define KEYF(nm, fn) static jfloat JNICALL nm(JNIEnv *e, jobject o, jbyteArray b) \
    { char *k = gbk(e, b); jfloat r = fn(k); free(k); return r; }
KEYF(getdpgdJNI, sky_dpgd)
KEYF(getdpfwJNI, sky_dpfw)
KEYF(getmaxdpgdJNI, sky_maxdpgd)
KEYF(findmddxdJNI, sky_xd)
static jstring JNICALL findmddsizeinfoJNI(JNIEnv *e, jobject o, jbyteArray b)
    { char *k = gbk(e, b), r[256]; sky_sizeinfo(k, r, sizeof r); free(k); return js(e, r); }
static jstring JNICALL getshengtimestringJNI(JNIEnv *e, jobject o, jbyteArray b)
    { char *k = gbk(e, b), r[32]; sky_shengluo(k, 1, r, sizeof r); free(k); return js(e, r); }
static jstring JNICALL getluotimestringJNI(JNIEnv *e, jobject o, jbyteArray b)
    { char *k = gbk(e, b), r[32]; sky_shengluo(k, 0, r, sizeof r); free(k); return js(e, r); }
static jstring JNICALL findJNI(JNIEnv *e, jobject o, jbyteArray b)
    { char *k = gbk(e, b), r[512]; sky_find(k, r, sizeof r); free(k); return js(e, r); }
static void JNICALL setmubiaoJNI(JNIEnv *e, jobject o, jbyteArray b)
    { char *k = gbk(e, b); sky_setmubiao(k); free(k); }
static void JNICALL setweizhiJNI(JNIEnv *e, jobject o, jdouble wd, jdouble jd) { sky_setplace(wd, jd); }
static jfloat JNICALL getmddxdJNI(JNIEnv *e, jobject o) { return sky_mubiaoxd(); }
static jfloat JNICALL getmoonxwjJNI(JNIEnv *e, jobject o) { return sky_moonxwj(); }
static jint JNICALL getsungaoduJNI(JNIEnv *e, jobject o) { return sky_sungaodu(); }
static jstring JNICALL gethxdaufilecsFromJNI(JNIEnv *e, jobject o)
    { char *t = sky_hxtable(); jstring r = js(e, t); free(t); return r; }

/* time: time.c */
static void JNICALL setdatetimestringJNI(JNIEnv *e, jobject o, jstring s)
    { char *t = u8(e, s); ag_settime(t); free(t); }
static void JNICALL backupdatetimeJNI(JNIEnv *e, jobject o) { ag_backuptime(); }
static void JNICALL restoredatetimeJNI(JNIEnv *e, jobject o) { ag_restoretime(); }
static jdouble JNICALL datetimestring2dfJNI(JNIEnv *e, jobject o, jstring s)
    { char *t = u8(e, s); double r = ag_df(t); free(t); return r; }
static jstring JNICALL df2datestringJNI(JNIEnv *e, jobject o, jdouble df)
    { char r[32]; ag_dfriqi(df, r); return js(e, r); }
static jboolean JNICALL JianchaDateTimeOriginalstringJNI(JNIEnv *e, jobject o, jstring s)
    { char *t = u8(e, s); int f[6], r = ag_jiexi(t, f); free(t); return r; }

/* settings: settings.c */
#define SZB(nm, i) \
    static jboolean JNICALL getdrawset##nm##JNI(JNIEnv *e, jobject o) { return ag_szget(i) != 0; } \
    static jboolean JNICALL setdrawset##nm##JNI(JNIEnv *e, jobject o, jboolean v) { return ag_szset(i, v != 0); }
#define SZI(nm, i) \
    static jint JNICALL getdrawset##nm##JNI(JNIEnv *e, jobject o) { return ag_szget(i); } \
    static jboolean JNICALL setdrawset##nm##JNI(JNIEnv *e, jobject o, jint v) { return ag_szset(i, v); }
SZB(xingzuolianxian, SZ_XINGZUOLIANXIAN) SZB(xingzuotuxing, SZ_XINGZUOTUXING)
SZB(zhongwenming, SZ_ZHONGWENMING) SZB(bianhao, SZ_BIANHAO) SZB(xinxingxingming, SZ_XINXINGXINGMING)
SZB(shenkong, SZ_SHENKONG) SZB(xsjjbz, SZ_XSJJBZ) SZB(xxns, SZ_XXNS) SZB(mxy, SZ_MXY) SZB(kdw, SZ_KDW)
SZB(mlt, SZ_MLT) SZB(xdgljj, SZ_XDGLJJ) SZB(ngc, SZ_NGC) SZB(drawnosel, SZ_DRAWNOSEL)
SZI(chinesexz, SZ_CHINESEXZ) SZI(xztxld, SZ_XZTXLD) SZI(fdbs, SZ_FDBS) SZI(shuiyin, SZ_SHUIYIN)
static jstring JNICALL getwjhshuiyinJNI(JNIEnv *e, jobject o) { return js(e, "手机天文观测"); }
static jint JNICALL getmaxjiaojuJNI(JNIEnv *e, jobject o) { return 200; }
static void JNICALL setisusegcjlJNI(JNIEnv *e, jobject o, jboolean v) { ag_szset(SZ_ISUSEGCJL, v != 0); }

/* records: records.c */
static jboolean JNICALL pdmiaoshulenJNI(JNIEnv *e, jobject o, jstring s)
{
    jsize n = s ? (*e)->GetStringLength(e, s) : 0, i, z = n;
    jchar *c = malloc((n + 1) * sizeof *c);
    if (n) (*e)->GetStringRegion(e, s, 0, n, c);
    for (i = 1; i < n; i++) z -= c[i] >= 0xDC00 && c[i] < 0xE000 && c[i - 1] >= 0xD800 && c[i - 1] < 0xDC00;
    free(c);
    return z <= 200;
}
static jboolean JNICALL gcjladdJNI(JNIEnv *e, jobject o, jint cg, jstring mb, jstring ms)
    { char *a = u8(e, mb), *b = u8(e, ms); int r = ag_gcjladd(cg, a, b); free(a); free(b); return r; }
static jstring JNICALL gcjlgetlastdayJNI(JNIEnv *e, jobject o) { char r[24]; ag_gcjllastday(r); return js(e, r); }
static jstring JNICALL gcjlgetdaufilecsJNI(JNIEnv *e, jobject o, jint y, jint m, jint d)
    { char *t = ag_gcjlcs(y, m, d); jstring r = js(e, t); free(t); return r; }
static jstring JNICALL ygcgetdaufilecsJNI(JNIEnv *e, jobject o, jint opt)
    { char *t = ag_ygccs(opt); jstring r = js(e, t); free(t); return r; }
static jint JNICALL ygcfindcishuJNI(JNIEnv *e, jobject o, jstring s)
    { char *t = u8(e, s); int r = ag_ygccishu(t); free(t); return r; }

/* camera: mean of the bytes, unsigned */
static jint JNICALL calpjgrayJNI(JNIEnv *e, jobject o, jbyteArray b)
{
    jsize n = b ? (*e)->GetArrayLength(e, b) : 0, i;
    jbyte *p;
    long long s = 0;
    if (!n) return 0;
    p = (*e)->GetByteArrayElements(e, b, NULL);
    for (i = 0; i < n; i++) s += (unsigned char)p[i];
    (*e)->ReleaseByteArrayElements(e, b, p, JNI_ABORT);
    return (jint)(s / n);
}

/* I420 (Y, then U, then V) to ARGB (BT.601 full range) into mab.bmp */
static jboolean JNICALL yuv2rgbJNI(JNIEnv *e, jobject o, jobject mab, jbyteArray yuv)
{
    jobject bmp;
    jclass bc;
    jint w, h, x, y, *px;
    jintArray arr;
    unsigned char *p;
    if (!mab || !yuv) return 0;
    bmp = (*e)->GetObjectField(e, mab, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, mab), "bmp", "Landroid/graphics/Bitmap;"));
    if (!bmp) return 0;
    bc = (*e)->GetObjectClass(e, bmp);
    w = (*e)->CallIntMethod(e, bmp, (*e)->GetMethodID(e, bc, "getWidth", "()I"));
    if ((*e)->ExceptionCheck(e)) return 0;
    h = (*e)->CallIntMethod(e, bmp, (*e)->GetMethodID(e, bc, "getHeight", "()I"));
    if ((*e)->ExceptionCheck(e)) return 0;
    if (w <= 0 || h <= 0 || (*e)->GetArrayLength(e, yuv) != (jlong)w * h * 3 / 2) return 0;
    px = malloc((size_t)w * h * sizeof *px);
    p = (unsigned char *)(*e)->GetByteArrayElements(e, yuv, NULL);
    for (y = 0; y < h; y++)
        for (x = 0; x < w; x++) {
            int i = (y / 2) * (w / 2) + x / 2, Y = (p[y * w + x] << 16) + 32768;
            int U = p[w * h + i] - 128, V = p[w * h + w / 2 * (h / 2) + i] - 128;
            int r = (Y + 91881 * V) >> 16, g = (Y - 22554 * U - 46802 * V) >> 16, b = (Y + 116130 * U) >> 16;
            r = r < 0 ? 0 : r > 255 ? 255 : r; g = g < 0 ? 0 : g > 255 ? 255 : g; b = b < 0 ? 0 : b > 255 ? 255 : b;
            px[y * w + x] = (jint)(0xFF000000u | r << 16 | g << 8 | b);
        }
    (*e)->ReleaseByteArrayElements(e, yuv, (jbyte *)p, JNI_ABORT);
    arr = (*e)->NewIntArray(e, w * h);
    if (arr) {
        (*e)->SetIntArrayRegion(e, arr, 0, w * h, px);
        (*e)->CallVoidMethod(e, bmp, (*e)->GetMethodID(e, bc, "setPixels", "([IIIIIII)V"), arr, 0, w, 0, 0, w, h);
    }
    free(px);
    return arr && !(*e)->ExceptionCheck(e);
}

/* every native: name, signature, the one implementation */
#define M(nm, sig) { #nm, sig, (void *)nm }
#define MB(nm) M(getdrawset##nm##JNI, "()Z"), M(setdrawset##nm##JNI, "(Z)Z")
#define MI(nm) M(getdrawset##nm##JNI, "()I"), M(setdrawset##nm##JNI, "(I)Z")
#define S "Ljava/lang/String;"
static JNINativeMethod quanbu[] = {
    M(setdatadirJNI, "(" S ")V"), M(setweizhiJNI, "(DD)V"), M(setmubiaoJNI, "([B)V"),
    M(getdpgdJNI, "([B)F"), M(getdpfwJNI, "([B)F"), M(getmaxdpgdJNI, "([B)F"), M(findmddxdJNI, "([B)F"),
    M(findmddsizeinfoJNI, "([B)" S), M(getshengtimestringJNI, "([B)" S), M(getluotimestringJNI, "([B)" S),
    M(findJNI, "([B)" S), M(getmddxdJNI, "()F"), M(getmoonxwjJNI, "()F"), M(getsungaoduJNI, "()I"),
    M(gethxdaufilecsFromJNI, "()" S), M(setdatetimestringJNI, "(" S ")V"), M(backupdatetimeJNI, "()V"),
    M(restoredatetimeJNI, "()V"), M(datetimestring2dfJNI, "(" S ")D"), M(df2datestringJNI, "(D)" S),
    M(JianchaDateTimeOriginalstringJNI, "(" S ")Z"),
    MB(xingzuolianxian), MB(xingzuotuxing), MB(zhongwenming), MB(bianhao), MB(xinxingxingming),
    MB(shenkong), MB(xsjjbz), MB(xxns), MB(mxy), MB(kdw), MB(mlt), MB(xdgljj), MB(ngc), MB(drawnosel),
    MI(chinesexz), MI(xztxld), MI(fdbs), MI(shuiyin),
    M(getwjhshuiyinJNI, "()" S), M(getmaxjiaojuJNI, "()I"), M(setisusegcjlJNI, "(Z)V"),
    M(pdmiaoshulenJNI, "(" S ")Z"), M(gcjladdJNI, "(I" S S ")Z"), M(gcjlgetlastdayJNI, "()" S),
    M(gcjlgetdaufilecsJNI, "(III)" S), M(ygcgetdaufilecsJNI, "(I)" S), M(ygcfindcishuJNI, "(" S ")I"),
    M(calpjgrayJNI, "([B)I"), M(yuv2rgbJNI, "(Lcom/privilio/aiguantian/myandroidbitmap;[B)Z"),
};

/* each class and exactly the natives it declares */
static const char *leibiao[][2] = {
    { "BaseActivity", "setdatadirJNI" },
    { "CameraActivity", "setweizhiJNI setmubiaoJNI getdpgdJNI setdatetimestringJNI" },
    { "GotoActivity", "getsungaoduJNI getdpgdJNI getdpfwJNI getmaxdpgdJNI findmddxdJNI findmddsizeinfoJNI "
      "backupdatetimeJNI restoredatetimeJNI" },
    { "JiaojuActivity", "JianchaDateTimeOriginalstringJNI getmaxjiaojuJNI" },
    { "SetActivity", "getdrawsetzhongwenmingJNI setdrawsetzhongwenmingJNI getdrawsetchinesexzJNI "
      "setdrawsetchinesexzJNI getdrawsetdrawnoselJNI setdrawsetdrawnoselJNI getdrawsetxingzuolianxianJNI "
      "setdrawsetxingzuolianxianJNI getdrawsetxingzuotuxingJNI setdrawsetxingzuotuxingJNI getdrawsetbianhaoJNI "
      "setdrawsetbianhaoJNI getdrawsetxinxingxingmingJNI setdrawsetxinxingxingmingJNI getdrawsetshenkongJNI "
      "setdrawsetshenkongJNI getdrawsetxsjjbzJNI setdrawsetxsjjbzJNI getdrawsetxxnsJNI setdrawsetxxnsJNI "
      "getdrawsetmxyJNI setdrawsetmxyJNI getdrawsetkdwJNI setdrawsetkdwJNI getdrawsetmltJNI setdrawsetmltJNI "
      "getdrawsetxdgljjJNI setdrawsetxdgljjJNI getdrawsetngcJNI setdrawsetngcJNI setdrawsetxztxldJNI "
      "getdrawsetxztxldJNI setdrawsetfdbsJNI getdrawsetfdbsJNI" },
    { "SysetActivity", "getdrawsetshuiyinJNI setdrawsetshuiyinJNI getwjhshuiyinJNI" },
    { "addgcjlActivity", "pdmiaoshulenJNI gcjladdJNI getmddxdJNI getdpgdJNI getdpfwJNI getmaxdpgdJNI "
      "setisusegcjlJNI" },
    { "gcjlFragment", "gcjlgetdaufilecsJNI gcjlgetlastdayJNI" },
    { "gotoFragment1", "getdpgdJNI getdpfwJNI getmaxdpgdJNI findmddxdJNI restoredatetimeJNI findmddsizeinfoJNI "
      "ygcfindcishuJNI getmoonxwjJNI" },
    { "gotoFragment10", "ygcfindcishuJNI restoredatetimeJNI getdpgdJNI getdpfwJNI getmaxdpgdJNI findmddxdJNI "
      "findmddsizeinfoJNI gethxdaufilecsFromJNI" },
    { "gotoFragment2", "findJNI restoredatetimeJNI" },
    { "gotoFragment3", "getdpgdJNI getmaxdpgdJNI getdpfwJNI restoredatetimeJNI findmddxdJNI findmddsizeinfoJNI "
      "df2datestringJNI getsungaoduJNI setdatetimestringJNI datetimestring2dfJNI getmoonxwjJNI ygcfindcishuJNI "
      "getshengtimestringJNI getluotimestringJNI" },
    { "ygcFragment", "ygcgetdaufilecsJNI" },
    { "widget/Camera2View", "calpjgrayJNI yuv2rgbJNI" },
};

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *e;
    JNINativeMethod biao[64];
    char lei[128], ming[64];
    unsigned i, j, n;
    const char *p;
    if ((*vm)->GetEnv(vm, (void **)&e, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    ag_szload();
    for (i = 0; i < sizeof leibiao / sizeof *leibiao; i++) {
        jclass c;
        strcpy(lei, "com/privilio/aiguantian/");
        strcat(lei, leibiao[i][0]);
        for (n = 0, p = leibiao[i][1]; *p;) {   /* the names, looked up in quanbu */
            size_t l = strcspn(p, " ");
            memcpy(ming, p, l);
            ming[l] = 0;
            p += l + (p[l] == ' ');
            for (j = 0; j < sizeof quanbu / sizeof *quanbu; j++)
                if (!strcmp(quanbu[j].name, ming)) biao[n++] = quanbu[j];
        }
        c = (*e)->FindClass(e, lei);
        if (!c || (*e)->RegisterNatives(e, c, biao, n) != JNI_OK) (*e)->ExceptionClear(e);
        if (c) (*e)->DeleteLocalRef(e, c);
    }
    return JNI_VERSION_1_6;
}
