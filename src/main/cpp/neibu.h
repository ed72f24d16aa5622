/* neibu.h: what jni.c calls in time.c, settings.c and records.c (strings are UTF-8) */
#ifndef NEIBU_H
#define NEIBU_H

/* time.c */
int ag_jiexi(const char *s, int *t);        /* valid date string: 1 and y,M,d,H,m,s in t[6] */
void ag_settime(const char *s);             /* fix the time state, "" now */
void ag_backuptime(void);
void ag_restoretime(void);
double ag_df(const char *s);                /* local days since 2000-01-01, "" now */
void ag_dfriqi(double df, char *out);       /* "yyyy-MM-dd", out[11] */
void ag_shizhong(char *out);                /* the clock, "yyyy-MM-dd HH:mm:ss", out[20] */

/* settings.c: the settings by index */
enum { SZ_XINGZUOLIANXIAN, SZ_XINGZUOTUXING, SZ_ZHONGWENMING, SZ_BIANHAO, SZ_XINXINGXINGMING,
       SZ_SHENKONG, SZ_XSJJBZ, SZ_XXNS, SZ_MXY, SZ_KDW, SZ_MLT, SZ_XDGLJJ, SZ_NGC,
       SZ_CHINESEXZ, SZ_DRAWNOSEL, SZ_XZTXLD, SZ_FDBS, SZ_SHUIYIN, SZ_ISUSEGCJL, SZ_GESHU };
void ag_szload(void);                       /* read from ag_datadir, defaults first */
int ag_szget(int i);
int ag_szset(int i, int v);                 /* clamp, write the file; 1 when written */

/* records.c */
void ag_gcjlload(void);                     /* read from ag_datadir */
int ag_gcjladd(int issucc, const char *mb, const char *ms);
void ag_gcjllastday(char *out);             /* "yyyy-M-d" of the newest or "", out[24] */
char *ag_gcjlcs(int y, int m, int d);       /* malloc'd */
char *ag_ygccs(int opt);                    /* malloc'd */
int ag_ygccishu(const char *name);

#endif
