/* aiguantian.h: what the parts of the native library share. Names arrive from Java as GBK bytes;
 * jni.c turns them into UTF-8 before they reach these functions. */
#ifndef AIGUANTIAN_H
#define AIGUANTIAN_H

/* time.c: the time state is "now" (the clock) or a fixed local time */
double ag_jd(void);                 /* Julian day (UT) of the time state */
void ag_time_reset(void);           /* back to "now" */

/* jni.c: the data dir that BaseActivity hands over (settings and records live there) */
extern char ag_datadir[1024];

/* sky.c, catalog.c: place, targets and positions at ag_jd(); keys are UTF-8 */
void sky_reset(void);                               /* default place, no current target */
void sky_setplace(double weidu, double jingdu);     /* latitude, east longitude, degrees */
float sky_dpgd(const char *key);                    /* altitude; exactly 0.0 when not resolved */
float sky_dpfw(const char *key);                    /* azimuth from north through east */
float sky_maxdpgd(const char *key);                 /* culmination altitude, negative: never rises */
float sky_xd(const char *key);                      /* magnitude, 0 when none */
void sky_sizeinfo(const char *key, char *out, int n);            /* size text or "" */
void sky_shengluo(const char *key, int sheng, char *out, int n); /* next rise (sheng 1) or set, "HH:mm" or "" */
float sky_moonxwj(void);                            /* moon-sun longitude 0..360 */
int sky_sungaodu(void);                             /* sun altitude */
void sky_find(const char *key, char *out, int n);   /* a key that resolves, or "" */
char *sky_hxtable(void);                            /* the stars as a coordinate table, malloc'd */
void sky_setmubiao(const char *key);                /* the current target ("" none) */
float sky_mubiaoxd(void);                           /* magnitude of the current target, 0 if none */
/* one object a key resolves to: a name that is the same for every key of that object, and its
 * Messier, Caldwell and Melotte numbers (0 when not in that catalog); 0 when not resolved */
int sky_ident(const char *key, char *canon, int n, int *m, int *c, int *mel);
/* catalog.c: the fixed objects: ids split by spaces, names split by "/", J2000 RA hhmmss.s and
 * Dec +-ddmmss, magnitude (0 none), size text */
typedef struct { const char *ids, *ming; double ra, dec; float xd; const char *size; } mddxx;
extern const mddxx ag_mdd[];
extern const int ag_nmdd;

#endif
