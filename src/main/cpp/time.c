/* time.c: the time state, "now" (the clock) or a fixed local time, and the date strings */
#define _POSIX_C_SOURCE 200809L
#include <stdio.h>
#include <string.h>
#include <time.h>
#include "aiguantian.h"
#include "neibu.h"

static int isnow = 1, bakisnow = 1;     /* 1: the clock */
static time_t guding, bakguding;        /* the fixed local time */

/* days from 1970-01-01 to y-m-d of the proleptic Gregorian calendar */
static long tianshu(int y, int m, int d)
{
    long era, yoe, doy;
    y -= m <= 2;
    era = (y >= 0 ? y : y - 399) / 400;
    yoe = y - era * 400;
    doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
    return era * 146097 + yoe * 365 + yoe / 4 - yoe / 100 + doy - 719468;
}

/* "yyyy-MM-dd HH:mm:ss" or "yyyy:MM:dd HH:mm:ss", fields in range; 1 and t[6] filled when valid */
int ag_jiexi(const char *s, int *t)
{
    static const char *mo = "dddd-dd-dd dd:dd:dd";
    static const int ts[] = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
    int i, ml;
    if (strlen(s) != 19 || (s[4] != '-' && s[4] != ':') || s[7] != s[4]) return 0;
    for (i = 0; i < 19; i++)
        if (i != 4 && i != 7 && (mo[i] == 'd' ? (s[i] < '0' || s[i] > '9') : s[i] != mo[i])) return 0;
    sscanf(s, "%4d%*c%2d%*c%2d %2d:%2d:%2d", t, t + 1, t + 2, t + 3, t + 4, t + 5);
    if (t[1] < 1 || t[1] > 12) return 0;
    ml = ts[t[1] - 1] + (t[1] == 2 && t[0] % 4 == 0 && (t[0] % 100 != 0 || t[0] % 400 == 0));
    return t[0] > 0 && t[2] >= 1 && t[2] <= ml && t[3] < 24 && t[4] < 60 && t[5] < 60;
}

/* local fields of the clock */
static void xianzai(int *t)
{
    time_t n = time(NULL);
    struct tm tm;
    localtime_r(&n, &tm);
    t[0] = tm.tm_year + 1900; t[1] = tm.tm_mon + 1; t[2] = tm.tm_mday;
    t[3] = tm.tm_hour; t[4] = tm.tm_min; t[5] = tm.tm_sec;
}

void ag_time_reset(void) { isnow = bakisnow = 1; }

/* fix the time state; "" or a bad string: now */
void ag_settime(const char *s)
{
    int t[6];
    struct tm tm;
    if (!ag_jiexi(s, t)) { isnow = 1; return; }
    memset(&tm, 0, sizeof tm);
    tm.tm_year = t[0] - 1900; tm.tm_mon = t[1] - 1; tm.tm_mday = t[2];
    tm.tm_hour = t[3]; tm.tm_min = t[4]; tm.tm_sec = t[5]; tm.tm_isdst = -1;
    guding = mktime(&tm);
    isnow = 0;
}

void ag_backuptime(void) { bakisnow = isnow; bakguding = guding; }
void ag_restoretime(void) { isnow = bakisnow; guding = bakguding; }

double ag_jd(void)
{
    return (isnow ? time(NULL) : guding) / 86400.0 + 2440587.5;
}

/* local days since 2000-01-01 00:00 plus the day fraction; "" or a bad string: now */
double ag_df(const char *s)
{
    int t[6];
    if (!ag_jiexi(s, t)) xianzai(t);
    return tianshu(t[0], t[1], t[2]) - tianshu(2000, 1, 1) + (t[3] * 3600 + t[4] * 60 + t[5]) / 86400.0;
}

/* "yyyy-MM-dd" of the day df falls in */
void ag_dfriqi(double df, char *out)
{
    long z = (long)df - (df < 0 && df != (long)df) + tianshu(2000, 1, 1) + 719468;
    long era = (z >= 0 ? z : z - 146096) / 146097, doe = z - era * 146097;
    long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
    long doy = doe - (365 * yoe + yoe / 4 - yoe / 100), mp = (5 * doy + 2) / 153;
    int d = doy - (153 * mp + 2) / 5 + 1, m = mp < 10 ? mp + 3 : mp - 9;
    sprintf(out, "%04ld-%02d-%02d", yoe + era * 400 + (m <= 2), m, d);
}

/* the clock as "yyyy-MM-dd HH:mm:ss" */
void ag_shizhong(char *out)
{
    int t[6];
    xianzai(t);
    sprintf(out, "%04d-%02d-%02d %02d:%02d:%02d", t[0], t[1], t[2], t[3], t[4], t[5]);
}
