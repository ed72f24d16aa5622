/* sky.c: place, targets and their positions at ag_jd(). Sun, moon and planets by low-precision
 * formulas, catalog objects precessed from J2000; altitude with refraction (moon with parallax),
 * azimuth from north through east. Keys and returned strings are UTF-8. */
#define _POSIX_C_SOURCE 200809L
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>
#include "aiguantian.h"

#define PI 3.14159265358979323846
#define DR (PI / 180)

static double weidu = 39.9, jingdu = 116.4;     /* default place: Beijing */
static char mubiao[512];

static const char *xingming[] = { "太阳", "月亮", "水星", "金星", "火星", "木星", "土星", "天王星", "海王星" };

/* what a key resolves to: lei 0 none, 1 fixed RA/Dec (J2000), 2 sun, moon or planet;
 * xh the catalog entry or body named (-1 none) for magnitude, size and identity */
typedef struct { int lei, xh, xing; double ra, dec; char ming[256]; } mudi;

void sky_reset(void) { weidu = 39.9; jingdu = 116.4; mubiao[0] = 0; }
void sky_setplace(double wd, double jd) { weidu = wd; jingdu = jd; }

static double zheng(double x, double z) { x = fmod(x, z); return x < 0 ? x + z : x; }

/* hhmmss.s (or ddmmss) to hours (degrees) */
static double hms(double v)
{
    double a = fabs(v);
    int h = (int)(a / 10000), m = (int)(a / 100) - h * 100;
    a = h + m / 60.0 + (a - h * 10000 - m * 100) / 3600.0;
    return v < 0 ? -a : a;
}

/* ---- parsing "name#RA#Dec" ---- */

/* up to 3 numbers of s into v; *w digits before the point of the first; *deg a degree sign seen */
static int shuzi(const char *s, double *v, int *w, int *deg)
{
    int n = 0;
    char *e;
    *w = 0; *deg = strstr(s, "°") || strstr(s, "度");
    while (*s && n < 3) {
        if (*s >= '0' && *s <= '9') {
            if (!n) { const char *p = s; while (*p >= '0' && *p <= '9') p++; *w = (int)(p - s); }
            v[n++] = strtod(s, &e);
            s = e;
        } else s++;
    }
    return n;
}

/* a single number of w digits: d, dd (decimal), ddmm, ddmmss; into fields a,b,c */
static void fenjie(double x, int w, double *f)
{
    f[1] = f[2] = 0;
    if (w <= 2) { f[0] = x; return; }
    if (w <= 4) { f[0] = floor(x / 100); f[1] = x - f[0] * 100; return; }
    f[0] = floor(x / 10000); f[1] = floor(x / 100) - f[0] * 100; f[2] = x - f[0] * 10000 - f[1] * 100;
}

/* RA like 5h30m, 05h35m17s, 05:35:17, 053517, 5.5, 83.6° into hours; 0 when not valid */
static int jiexira(const char *s, double *h)
{
    double v[3] = { 0, 0, 0 }, f[3];
    int w, deg, n = shuzi(s, v, &w, &deg);
    if (!n) return 0;
    if (n == 1) fenjie(v[0], w, f); else memcpy(f, v, sizeof f);
    if (f[1] >= 60 || f[2] >= 60) return 0;
    *h = f[0] + f[1] / 60 + f[2] / 3600;
    if (deg) *h /= 15;
    return *h < 24;
}

/* Dec like -12°7', +22°00′30″, -12度7分, -120700, -12.1 into degrees; 0 when not valid */
static int jiexidec(const char *s, double *d)
{
    double v[3] = { 0, 0, 0 }, f[3];
    int w, deg, n = shuzi(s, v, &w, &deg), fu = 0;
    const char *p;
    for (p = s; *p && !(*p >= '0' && *p <= '9'); p++)
        if (*p == '-' || !strncmp(p, "−", 3) || !strncmp(p, "－", 3)) fu = 1;
    if (!n) return 0;
    if (n == 1) fenjie(v[0], w, f); else memcpy(f, v, sizeof f);
    if (f[1] >= 60 || f[2] >= 60) return 0;
    *d = f[0] + f[1] / 60 + f[2] / 3600;
    if (fu) *d = -*d;
    return *d <= 90 && *d >= -90;
}

/* ---- the catalog ---- */

/* id a equals word q: the same letters (any case) and the same number, e.g. m031 = M31 */
static int idxt(const char *a, int an, const char *q)
{
    int i = 0, j = 0;
    while (i < an && ((a[i] | 32) >= 'a' && (a[i] | 32) <= 'z')) i++;
    while ((q[j] | 32) >= 'a' && (q[j] | 32) <= 'z') j++;
    if (i == j && i < an && q[j] && !strncasecmp(a, q, i)
        && strspn(a + i, "0123456789") >= (size_t)(an - i) && strspn(q + j, "0123456789") == strlen(q + j))
        return atol(a + i) == atol(q + j);
    return (int)strlen(q) == an && !strncasecmp(a, q, an);
}

/* list "x y z" split by c holds the word q (ids when id 1) */
static int liebiao(const char *l, char c, const char *q, int id)
{
    const char *e;
    for (; *l; l = *e ? e + 1 : e) {
        int n;
        e = strchr(l, c);
        if (!e) e = l + strlen(l);
        n = (int)(e - l);
        if (id ? idxt(l, n, q) : ((int)strlen(q) == n && !strncmp(l, q, n))) return 1;
    }
    return 0;
}

/* one word: a catalog index, ag_nmdd + body, or -1; "(...)" after it is left out */
static int chaci(const char *w)
{
    char q[256];
    int i, n = (int)strcspn(w, "(");
    const char *p = strstr(w, "（");
    if (p && p - w < n) n = (int)(p - w);
    if (!n || n >= (int)sizeof q) return -1;
    memcpy(q, w, n); q[n] = 0;
    for (i = 0; i < 9; i++) if (!strcmp(q, xingming[i])) return ag_nmdd + i;
    for (i = 0; i < ag_nmdd; i++)
        if (liebiao(ag_mdd[i].ids, ' ', q, 1) || liebiao(ag_mdd[i].ming, '/', q, 0)) return i;
    return -1;
}

/* the words of s tried in turn, then s without spaces */
static int chazhao(const char *s)
{
    char b[512], *w, *z;
    int r = -1, k = 0;
    snprintf(b, sizeof b, "%s", s);
    for (w = strtok_r(b, " ", &z); w && r < 0; w = strtok_r(NULL, " ", &z)) r = chaci(w);
    if (r >= 0) return r;
    for (w = (char *)s; *w && k < (int)sizeof b - 1; w++) if (*w != ' ') b[k++] = *w;
    b[k] = 0;
    return strchr(s, ' ') ? chaci(b) : -1;
}

/* resolve a key: "name#RA#Dec" or words */
static int jiexi(const char *key, mudi *d)
{
    const char *j1, *j2;
    char s[256];
    int r, n;
    memset(d, 0, sizeof *d);
    d->xh = d->xing = -1;
    if (!key || !*key) return 0;
    if ((j1 = strchr(key, '#'))) {
        if (!(j2 = strchr(j1 + 1, '#'))) return 0;
        n = (int)(j2 - j1 - 1);
        if (n >= (int)sizeof s) return 0;
        memcpy(s, j1 + 1, n); s[n] = 0;
        if (!jiexira(s, &d->ra) || !jiexidec(j2 + 1, &d->dec)) return 0;
        n = (int)(j1 - key);
        if (n >= (int)sizeof d->ming) n = sizeof d->ming - 1;
        memcpy(d->ming, key, n); d->ming[n] = 0;
        r = chazhao(d->ming);
        if (r >= ag_nmdd) d->xing = r - ag_nmdd; else d->xh = r;
        return d->lei = 1;
    }
    if ((r = chazhao(key)) < 0) return 0;
    if (r >= ag_nmdd) { d->xing = r - ag_nmdd; return d->lei = 2; }
    d->xh = r;
    d->ra = hms(ag_mdd[r].ra);
    d->dec = hms(ag_mdd[r].dec);
    return d->lei = 1;
}

/* ---- positions ---- */

/* J2000 RA/Dec (radians) to the mean equator of date */
static void suichan(double T, double *ra, double *dec)
{
    double z = (2306.2181 * T + 0.30188 * T * T) / 3600 * DR, zz = (2306.2181 * T + 1.09468 * T * T) / 3600 * DR;
    double th = (2004.3109 * T - 0.42665 * T * T) / 3600 * DR;
    double a = cos(*dec) * sin(*ra + z), b = cos(th) * cos(*dec) * cos(*ra + z) - sin(th) * sin(*dec);
    double c = sin(th) * cos(*dec) * cos(*ra + z) + cos(th) * sin(*dec);
    *ra = atan2(a, b) + zz;
    *dec = asin(c);
}

/* ecliptic (radians) to equatorial, obliquity e */
static void huangchi(double l, double b, double e, double *ra, double *dec)
{
    *ra = atan2(sin(l) * cos(e) - tan(b) * sin(e), cos(l));
    *dec = asin(sin(b) * cos(e) + cos(b) * sin(e) * sin(l));
}

static double huangchijiao(double T) { return (23.439291 - 0.0130042 * T) * DR; }

/* sun: apparent longitude (degrees) and distance (AU) */
static double taiyang(double T, double *r)
{
    double M = (357.52911 + 35999.05029 * T) * DR, e = 0.016708634 - 0.000042037 * T;
    double C = (1.914602 - 0.004817 * T) * sin(M) + (0.019993 - 0.000101 * T) * sin(2 * M) + 0.000289 * sin(3 * M);
    *r = 1.000001018 * (1 - e * e) / (1 + e * cos(M + C * DR));
    return zheng(280.46646 + 36000.76983 * T + C - 0.00569 - 0.00478 * sin((125.04 - 1934.136 * T) * DR), 360);
}

/* moon, main terms of the ELP series: D M M' F, longitude (1e-6 deg), distance (m) */
static const int yuelr[][6] = {
    {0,0,1,0,6288774,-20905355}, {2,0,-1,0,1274027,-3699111}, {2,0,0,0,658314,-2955968},
    {0,0,2,0,213618,-569925}, {0,1,0,0,-185116,48888}, {0,0,0,2,-114332,-3149},
    {2,0,-2,0,58793,246158}, {2,-1,-1,0,57066,-152138}, {2,0,1,0,53322,-170733},
    {2,-1,0,0,45758,-204586}, {0,1,-1,0,-40923,-129620}, {1,0,0,0,-34720,108743},
    {0,1,1,0,-30383,104755}, {2,0,0,-2,15327,10321}, {0,0,1,2,-12528,0},
    {0,0,1,-2,10980,79661}, {4,0,-1,0,10675,-34782}, {0,0,3,0,10034,-23210},
    {4,0,-2,0,8548,-21636}, {2,1,-1,0,-7888,24208}, {2,1,0,0,-6766,30824},
    {1,0,-1,0,-5163,-8379}, {1,1,0,0,4987,-16675}, {2,-1,1,0,4036,-12831},
    {2,0,2,0,3994,-10445}, {4,0,0,0,3861,-11650}, {2,0,-3,0,3665,14403},
    {0,1,-2,0,-2689,-7003}, {2,0,-1,2,-2602,0}, {2,-1,-2,0,2390,10056},
    {1,0,1,0,-2348,6322}, {2,-2,0,0,2236,-9884}, {0,1,2,0,-2120,5751},
    {0,2,0,0,-2069,0}, {2,-2,-1,0,2048,-4950}, {2,0,1,-2,-1773,4130}};
/* latitude (1e-6 deg) */
static const int yueb[][5] = {
    {0,0,0,1,5128122}, {0,0,1,1,280602}, {0,0,1,-1,277693}, {2,0,0,-1,173237},
    {2,0,-1,1,55413}, {2,0,-1,-1,46271}, {2,0,0,1,32573}, {0,0,2,1,17198},
    {2,0,1,-1,9266}, {0,0,2,-1,8822}, {2,-1,0,-1,8216}, {2,0,-2,-1,4324},
    {2,0,1,1,4200}, {2,1,0,-1,-3359}, {2,-1,-1,1,2463}, {2,-1,0,1,2211},
    {2,-1,-1,-1,2065}, {0,1,-1,-1,-1870}, {4,0,-1,-1,1828}, {0,1,0,1,-1794}};

/* moon: longitude, latitude (degrees), distance (km) */
static double yueliang(double T, double *b, double *r)
{
    double Lp = 218.3164477 + 481267.88123421 * T, D = (297.8501921 + 445267.1114034 * T) * DR;
    double M = (357.5291092 + 35999.0502909 * T) * DR, Mp = (134.9633964 + 477198.8675055 * T) * DR;
    double F = (93.2720950 + 483202.0175233 * T) * DR, E = 1 - 0.002516 * T;
    double A1 = (119.75 + 131.849 * T) * DR, A2 = (53.09 + 479264.290 * T) * DR, A3 = (313.45 + 481266.484 * T) * DR;
    double sl = 0, sr = 0, sb = 0, x, k;
    unsigned i;
    for (i = 0; i < sizeof yuelr / sizeof yuelr[0]; i++) {
        const int *t = yuelr[i];
        x = t[0] * D + t[1] * M + t[2] * Mp + t[3] * F;
        k = t[1] ? (abs(t[1]) == 2 ? E * E : E) : 1;
        sl += t[4] * k * sin(x);
        sr += t[5] * k * cos(x);
    }
    for (i = 0; i < sizeof yueb / sizeof yueb[0]; i++) {
        const int *t = yueb[i];
        x = t[0] * D + t[1] * M + t[2] * Mp + t[3] * F;
        sb += t[4] * (t[1] ? (abs(t[1]) == 2 ? E * E : E) : 1) * sin(x);
    }
    sl += 3958 * sin(A1) + 1962 * sin(Lp * DR - F) + 318 * sin(A2);
    sb += -2235 * sin(Lp * DR) + 382 * sin(A3) + 175 * sin(A1 - F) + 175 * sin(A1 + F)
        + 127 * sin(Lp * DR - Mp) - 115 * sin(Lp * DR + Mp);
    *b = sb / 1e6;
    *r = 385000.56 + sr / 1000;
    return zheng(Lp + sl / 1e6, 360);
}

/* planets (and the Earth-Moon barycentre): J2000 ecliptic elements a e I L peri node and rates per
 * century, valid 1800-2050 */
static const double guidao[8][12] = {
    {0.38709927, 0.00000037, 0.20563593, 0.00001906, 7.00497902, -0.00594749, 252.25032350, 149472.67411175, 77.45779628, 0.16047689, 48.33076593, -0.12534081},
    {0.72333566, 0.00000390, 0.00677672, -0.00004107, 3.39467605, -0.00078890, 181.97909950, 58517.81538729, 131.60246718, 0.00268329, 76.67984255, -0.27769418},
    {1.00000261, 0.00000562, 0.01671123, -0.00004392, -0.00001531, -0.01294668, 100.46457166, 35999.37244981, 102.93768193, 0.32327364, 0, 0},
    {1.52371034, 0.00001847, 0.09339410, 0.00007882, 1.84969142, -0.00813131, -4.55343205, 19140.30268499, -23.94362959, 0.44441088, 49.55953891, -0.29257343},
    {5.20288700, -0.00011607, 0.04838624, -0.00013253, 1.30439695, -0.00183714, 34.39644051, 3034.74612775, 14.72847983, 0.21252668, 100.47390909, 0.20469106},
    {9.53667594, -0.00125060, 0.05386179, -0.00050991, 2.48599187, 0.00193609, 49.95424423, 1222.49362201, 92.59887831, -0.41897216, 113.66242448, -0.28867794},
    {19.18916464, -0.00196176, 0.04725744, -0.00004397, 0.77263783, -0.00242939, 313.23810451, 428.48202785, 170.95427630, 0.40805281, 74.01692503, 0.04240589},
    {30.06992276, 0.00026291, 0.00859048, 0.00005105, 1.77004347, 0.00035372, -55.12002969, 218.45945325, 44.96476227, -0.32241464, 131.78422574, -0.00508664}};

/* heliocentric J2000 ecliptic x y z (AU) of guidao[i] */
static void rixin(int i, double T, double *p)
{
    const double *g = guidao[i];
    double a = g[0] + g[1] * T, e = g[2] + g[3] * T, I = (g[4] + g[5] * T) * DR, L = g[6] + g[7] * T;
    double w = g[8] + g[9] * T, O = (g[10] + g[11] * T) * DR, M = zheng(L - w, 360) * DR, E = M, x, y;
    int k;
    w = w * DR - O;
    for (k = 0; k < 8; k++) E = M + e * sin(E);
    x = a * (cos(E) - e);
    y = a * sqrt(1 - e * e) * sin(E);
    p[0] = (cos(w) * cos(O) - sin(w) * sin(O) * cos(I)) * x + (-sin(w) * cos(O) - cos(w) * sin(O) * cos(I)) * y;
    p[1] = (cos(w) * sin(O) + sin(w) * cos(O) * cos(I)) * x + (-sin(w) * sin(O) + cos(w) * cos(O) * cos(I)) * y;
    p[2] = sin(w) * sin(I) * x + cos(w) * sin(I) * y;
}

/* planet k (2 Mercury .. 8 Neptune): geocentric J2000 ecliptic longitude, latitude (radians),
 * distances to the sun r and the earth q (AU) */
static void xingxing(int k, double T, double *l, double *b, double *r, double *q)
{
    double p[3], e[3];
    int i = k - 2 + (k > 3);
    rixin(i, T, p);
    rixin(2, T, e);
    *r = sqrt(p[0] * p[0] + p[1] * p[1] + p[2] * p[2]);
    for (k = 0; k < 3; k++) p[k] -= e[k];
    *q = sqrt(p[0] * p[0] + p[1] * p[1] + p[2] * p[2]);
    *l = atan2(p[1], p[0]);
    *b = asin(p[2] / *q);
}

/* apparent RA/Dec of date (radians) at jd (UT), the moon's distance in km (else 0) */
static void weizhi(const mudi *d, double jd, double *ra, double *dec, double *juli)
{
    double T = (jd + 69.0 / 86400 - 2451545) / 36525, l, b, r, q;
    *juli = 0;
    if (d->lei == 1) {
        *ra = d->ra * 15 * DR; *dec = d->dec * DR;
        suichan(T, ra, dec);
    } else if (d->xing == 0) {
        huangchi(taiyang(T, &r) * DR, 0, huangchijiao(T), ra, dec);
    } else if (d->xing == 1) {
        l = yueliang(T, &b, juli);
        huangchi(l * DR, b * DR, huangchijiao(T), ra, dec);
    } else {
        xingxing(d->xing, T, &l, &b, &r, &q);
        huangchi(l, b, 23.4392911 * DR, ra, dec);
        suichan(T, ra, dec);
    }
}

/* geometric altitude and azimuth (degrees) at jd; topocentric for the moon */
static void gdfw(const mudi *d, double jd, double *h, double *az)
{
    double ra, dec, juli, T = (jd - 2451545) / 36525, fi = weidu * DR, H;
    double st = 280.46061837 + 360.98564736629 * (jd - 2451545) + 0.000387933 * T * T + jingdu;
    weizhi(d, jd, &ra, &dec, &juli);
    H = st * DR - ra;
    *h = asin(sin(fi) * sin(dec) + cos(fi) * cos(dec) * cos(H));
    *az = zheng(atan2(-cos(dec) * sin(H), sin(dec) * cos(fi) - cos(dec) * cos(H) * sin(fi)) / DR, 360);
    if (juli > 0) *h -= asin(6378.14 / juli * cos(*h));
    *h /= DR;
}

/* altitude seen through the air */
static double zheshe(double h)
{
    return h > -1 ? h + 1.02 / tan((h + 10.3 / (h + 5.11)) * DR) / 60 : h;
}

float sky_dpgd(const char *key)
{
    mudi d;
    double h, az;
    float r;
    if (!jiexi(key, &d)) return 0.0f;
    gdfw(&d, ag_jd(), &h, &az);
    r = (float)zheshe(h);
    return r == 0.0f ? 0.0001f : r;
}

float sky_dpfw(const char *key)
{
    mudi d;
    double h, az;
    if (!jiexi(key, &d)) return 0.0f;
    gdfw(&d, ag_jd(), &h, &az);
    return (float)az;
}

float sky_maxdpgd(const char *key)
{
    mudi d;
    double ra, dec, juli;
    if (!jiexi(key, &d)) return 0.0f;
    weizhi(&d, ag_jd(), &ra, &dec, &juli);
    return (float)(90 - fabs(weidu - dec / DR));
}

/* sun-earth r, sun-planet and earth-planet distances and the phase angle (degrees) of body k */
static void xiangjiao(int k, double T, double *r, double *q, double *i)
{
    double l, b, R;
    taiyang(T, &R);
    xingxing(k, T, &l, &b, r, q);
    *i = acos(fmax(-1, fmin(1, (*r * *r + *q * *q - R * R) / (2 * *r * *q)))) / DR;
}

float sky_moonxwj(void)
{
    double T = (ag_jd() + 69.0 / 86400 - 2451545) / 36525, b, r;
    return (float)zheng(yueliang(T, &b, &r) - taiyang(T, &r), 360);
}

float sky_xd(const char *key)
{
    static const double H[] = { -0.42, -4.40, -1.52, -9.40, -8.88, -7.19, -6.87 };
    mudi d;
    double T = (ag_jd() - 2451545) / 36525, r, q, i;
    if (!jiexi(key, &d)) return 0.0f;
    if (d.xh >= 0) return ag_mdd[d.xh].xd;
    if (d.xing < 0) return 0.0f;
    if (d.xing == 0) return -26.74f;
    if (d.xing == 1) {
        i = 180 - sky_moonxwj();
        i = fabs(i);
        return (float)(-12.73 + 0.026 * i + 4e-9 * pow(i, 4));
    }
    xiangjiao(d.xing, T, &r, &q, &i);
    r = H[d.xing - 2] + 5 * log10(r * q);
    if (d.xing == 2) r += 0.0380 * i - 0.000273 * i * i + 0.000002 * i * i * i;
    else if (d.xing == 3) r += 0.0009 * i + 0.000239 * i * i - 0.00000065 * i * i * i;
    else if (d.xing == 4) r += 0.016 * i;
    else if (d.xing == 5) r += 0.005 * i;
    return (float)r;
}

void sky_sizeinfo(const char *key, char *out, int n)
{
    static const double D[] = { 6.74, 16.92, 9.36, 196.94, 165.6, 70.48, 68.3 };
    mudi d;
    double T = (ag_jd() - 2451545) / 36525, r, q, i;
    *out = 0;
    if (!jiexi(key, &d)) return;
    if (d.xh >= 0) snprintf(out, n, "%s", ag_mdd[d.xh].size);
    else if (d.xing == 0) { taiyang(T, &r); snprintf(out, n, "%.1f'", 31.99 / r); }
    else if (d.xing == 1) { yueliang(T, &q, &r); snprintf(out, n, "%.1f'", 2 * asin(1737.4 / r) / DR * 60); }
    else if (d.xing > 1) { xiangjiao(d.xing, T, &r, &q, &i); snprintf(out, n, "%.1f\"", D[d.xing - 2] / q); }
}

/* next rise (sheng 1) or set within 48 h, local "HH:mm", "" when none */
void sky_shengluo(const char *key, int sheng, char *out, int n)
{
    mudi d;
    double t0 = ag_jd(), h0, h, az, a, b, f0, f1, c;
    int k, j;
    time_t s;
    struct tm tm;
    *out = 0;
    if (!jiexi(key, &d)) return;
    h0 = d.lei == 2 && d.xing < 2 ? -0.833 : -0.5667;
    gdfw(&d, t0, &h, &az);
    f0 = h - h0;
    for (k = 1; k <= 288; k++, f0 = f1) {
        gdfw(&d, t0 + k / 144.0, &h, &az);
        f1 = h - h0;
        if (sheng ? (f0 < 0 && f1 >= 0) : (f0 >= 0 && f1 < 0)) {
            a = t0 + (k - 1) / 144.0; b = t0 + k / 144.0;
            for (j = 0; j < 12; j++) {
                c = (a + b) / 2;
                gdfw(&d, c, &h, &az);
                if ((h - h0 < 0) == (sheng != 0)) a = c; else b = c;
            }
            s = (time_t)floor((b - 2440587.5) * 86400 + 30);
            localtime_r(&s, &tm);
            snprintf(out, n, "%02d:%02d", tm.tm_hour, tm.tm_min);
            return;
        }
    }
}

int sky_sungaodu(void)
{
    mudi d = { 2, -1, 0, 0, 0, "" };
    double h, az;
    gdfw(&d, ag_jd(), &h, &az);
    return (int)zheshe(h);
}

/* first space-separated id of an entry, its first name */
static void diyi(const char *s, char c, char *out, int n)
{
    int k = (int)strcspn(s, c == ' ' ? " " : "/");
    snprintf(out, n, "%.*s", k, s);
}

void sky_find(const char *key, char *out, int n)
{
    mudi d;
    char id[64], mz[128];
    *out = 0;
    if (!jiexi(key, &d)) return;
    if (strchr(key, '#')) snprintf(out, n, "%s", key);
    else if (d.xing >= 0) snprintf(out, n, "%s", xingming[d.xing]);
    else {
        diyi(ag_mdd[d.xh].ids, ' ', id, sizeof id);
        diyi(ag_mdd[d.xh].ming, '/', mz, sizeof mz);
        if (!*id || !strncmp(id, "HIP", 3)) snprintf(out, n, "%s", mz);
        else snprintf(out, n, "%s %s", id, mz);
    }
}

/* the number after prefix p among the ids, 0 when none */
static int bianhao(const char *ids, const char *p)
{
    size_t k = strlen(p);
    const char *s;
    for (s = ids; s; s = strchr(s, ' ') ? strchr(s, ' ') + 1 : NULL)
        if (!strncmp(s, p, k) && s[k] >= '0' && s[k] <= '9') return atoi(s + k);
    return 0;
}

int sky_ident(const char *key, char *canon, int n, int *m, int *c, int *mel)
{
    mudi d;
    jiexi(key, &d);
    *m = *c = *mel = 0;
    *canon = 0;
    if (d.xh >= 0) {
        const mddxx *x = ag_mdd + d.xh;
        diyi(*x->ids ? x->ids : x->ming, *x->ids ? ' ' : '/', canon, n);
        *m = bianhao(x->ids, "M");
        *c = bianhao(x->ids, "C");
        *mel = bianhao(x->ids, "Mel");
        return 1;
    }
    if (d.xing >= 0) { snprintf(canon, n, "%s", xingming[d.xing]); return 1; }
    /* not in the catalog: the key up to '#' (not counted as resolved) */
    if (key) snprintf(canon, n, "%.*s", (int)strcspn(key, "#"), key);
    return 0;
}

char *sky_hxtable(void)
{
    int i, k = 0, z, s;
    char *t = malloc(ag_nmdd * 96 + 16), *p, mz[128];
    for (i = 0; i < ag_nmdd; i++) k += !strncmp(ag_mdd[i].ids, "HIP", 3);
    p = t + sprintf(t, "%d\n", k);
    for (i = 0; i < ag_nmdd; i++) {
        const mddxx *x = ag_mdd + i;
        if (strncmp(x->ids, "HIP", 3)) continue;
        diyi(x->ming, '/', mz, sizeof mz);
        z = (int)lround(hms(x->ra) * 3600);
        s = (int)lround(fabs(hms(x->dec)) * 3600);
        p += sprintf(p, "%s 赤经：%02d%02d%02d 赤纬：%c%02d°%02d′%02d″\n", mz, z / 3600, z / 60 % 60, z % 60,
                     x->dec < 0 ? '-' : '+', s / 3600, s / 60 % 60, s % 60);
    }
    return t;
}

void sky_setmubiao(const char *key) { snprintf(mubiao, sizeof mubiao, "%s", key ? key : ""); }
float sky_mubiaoxd(void) { return mubiao[0] ? sky_xd(mubiao) : 0.0f; }
