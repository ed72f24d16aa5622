/* settings.c: drawing and other settings, file drawset.txt in ag_datadir, one "name value" a line */
#include <stdio.h>
#include <string.h>
#include "aiguantian.h"
#include "neibu.h"

static const char *mingzi[SZ_GESHU] = { "xingzuolianxian", "xingzuotuxing", "zhongwenming", "bianhao",
    "xinxingxingming", "shenkong", "xsjjbz", "xxns", "mxy", "kdw", "mlt", "xdgljj", "ngc",
    "chinesexz", "drawnosel", "xztxld", "fdbs", "shuiyin", "isusegcjl" };
static const int moren[SZ_GESHU] = { 1, 0, 1, 1, 1, 1, 1, 0, 1, 0, 0, 0, 0, 1, 0, 60, 1, 2, 1 };
static const int zuixiao[SZ_GESHU] = { [SZ_CHINESEXZ] = -1000000, [SZ_XZTXLD] = 10, [SZ_FDBS] = 1 };
static const int zuida[SZ_GESHU] = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1000000, 1, 110, 3, 2, 1 };
static int zhi[SZ_GESHU];

static void lujing(char *p, int n) { snprintf(p, n, "%s/drawset.txt", ag_datadir); }
static int kaxian(int i, int v) { return v < zuixiao[i] ? zuixiao[i] : v > zuida[i] ? zuida[i] : v; }

void ag_szload(void)
{
    char p[1100], k[64];
    int i, v;
    FILE *f;
    memcpy(zhi, moren, sizeof zhi);
    if (!ag_datadir[0]) return;
    lujing(p, sizeof p);
    if (!(f = fopen(p, "r"))) return;
    while (fscanf(f, "%63s %d", k, &v) == 2)
        for (i = 0; i < SZ_GESHU; i++)
            if (!strcmp(k, mingzi[i])) zhi[i] = kaxian(i, v);
    fclose(f);
}

int ag_szget(int i) { return zhi[i]; }

int ag_szset(int i, int v)
{
    char p[1100];
    FILE *f;
    zhi[i] = kaxian(i, v);
    if (!ag_datadir[0]) return 0;
    lujing(p, sizeof p);
    if (!(f = fopen(p, "w"))) return 0;
    for (i = 0; i < SZ_GESHU; i++) fprintf(f, "%s %d\n", mingzi[i], zhi[i]);
    return fclose(f) == 0;
}
