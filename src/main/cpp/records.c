/* records.c: observation records, file gcjl.txt in ag_datadir, one a line:
 * time<TAB>1/0<TAB>target<TAB>description; objects told apart by sky_ident */
#define _POSIX_C_SOURCE 200809L
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "aiguantian.h"
#include "neibu.h"

typedef struct { char sj[20]; int cg, dx; char *mb, *ms; } jilu;   /* time, success, object */
typedef struct { char *canon; int yes, m, c, mel; } duixiang;      /* yes: resolved */

static jilu *jl;
static duixiang *dxs;
static int njl, ndx;

/* the object a name stands for, appended when new (tian 1) or -1 */
static int zhaodx(const char *name, int tian)
{
    char canon[256];
    int i, m = 0, c = 0, mel = 0, yes = sky_ident(name, canon, sizeof canon, &m, &c, &mel);
    const char *k = yes ? canon : name;
    for (i = 0; i < ndx; i++)
        if (dxs[i].yes == yes && !strcmp(dxs[i].canon, k)) return i;
    if (!tian) return -1;
    if (!(ndx & 63)) dxs = realloc(dxs, (ndx + 64) * sizeof *dxs);
    dxs[ndx] = (duixiang){ strdup(k), yes, m, c, mel };
    return ndx++;
}

static void jiaru(const char *sj, int cg, const char *mb, const char *ms)
{
    jilu *r;
    if (!(njl & 255)) jl = realloc(jl, (njl + 256) * sizeof *jl);
    r = jl + njl++;
    snprintf(r->sj, sizeof r->sj, "%s", sj);
    r->cg = cg;
    r->mb = strdup(mb);
    r->ms = strdup(ms);
    r->dx = zhaodx(mb, 1);
}

static void lujing(char *p, int n) { snprintf(p, n, "%s/gcjl.txt", ag_datadir); }

void ag_gcjlload(void)
{
    char p[1100], *h = NULL, *f[4], *q;
    size_t hn = 0;
    ssize_t l;
    int i;
    FILE *fp;
    for (i = 0; i < njl; i++) { free(jl[i].mb); free(jl[i].ms); }
    for (i = 0; i < ndx; i++) free(dxs[i].canon);
    free(jl); free(dxs);
    jl = NULL; dxs = NULL; njl = ndx = 0;
    if (!ag_datadir[0]) return;
    lujing(p, sizeof p);
    if (!(fp = fopen(p, "r"))) return;
    while ((l = getline(&h, &hn, fp)) > 0) {
        if (h[l - 1] == '\n') h[l - 1] = 0;
        for (q = h, i = 0; i < 4 && q; i++) { f[i] = q; if ((q = strchr(q, '\t')) && i < 3) *q++ = 0; }
        if (i == 4) jiaru(f[0], f[1][0] == '1', f[2], f[3]);
    }
    free(h);
    fclose(fp);
}

/* a copy with tabs and line breaks (also U+0085, U+2028, U+2029) as spaces */
static char *qingli(const char *s)
{
    char *r = malloc(strlen(s) + 1), *q = r;
    const unsigned char *u = (const unsigned char *)s;
    while (*u) {
        if (*u == 0xC2 && u[1] == 0x85) u += 2, *q++ = ' ';
        else if (*u == 0xE2 && u[1] == 0x80 && (u[2] == 0xA8 || u[2] == 0xA9)) u += 3, *q++ = ' ';
        else *q++ = strchr("\t\n\r\v\f", *u) ? ' ' : *u, u++;
    }
    *q = 0;
    return r;
}

int ag_gcjladd(int issucc, const char *mb, const char *ms)
{
    char p[1100], sj[20], *a, *b;
    FILE *fp;
    int ok = 0;
    if (!ag_szget(SZ_ISUSEGCJL)) return 0;
    ag_shizhong(sj);
    a = qingli(mb); b = qingli(ms);
    jiaru(sj, issucc == 1, a, b);
    lujing(p, sizeof p);
    if (ag_datadir[0] && (fp = fopen(p, "a"))) {
        fprintf(fp, "%s\t%d\t%s\t%s\n", sj, issucc == 1, a, b);
        ok = fclose(fp) == 0;
    }
    free(a); free(b);
    return ok;
}

void ag_gcjllastday(char *out)
{
    int y, m, d;
    *out = 0;
    if (njl && sscanf(jl[njl - 1].sj, "%d-%d-%d", &y, &m, &d) == 3) sprintf(out, "%d-%d-%d", y, m, d);
}

/* growing text, one item a line */
typedef struct { char *s; size_t n, cap; } wenben;
static void xie(wenben *w, const char *a)
{
    size_t l = strlen(a);
    if (w->n + l + 2 > w->cap) w->s = realloc(w->s, w->cap = (w->n + l + 2) * 2);
    memcpy(w->s + w->n, a, l);
    w->n += l;
    w->s[w->n++] = '\n';
    w->s[w->n] = 0;
}
static void xiei(wenben *w, int v) { char b[16]; sprintf(b, "%d", v); xie(w, b); }

/* distinct objects of the rows marked in biao (cg: with a success), and per catalog into g[4] */
static void tongji(const char *biao, int cg, int *g)
{
    char *you = calloc(ndx + 1, 1);
    int i;
    memset(g, 0, 4 * sizeof *g);
    for (i = 0; i < njl; i++)
        if (biao[i] && (!cg || jl[i].cg) && !you[jl[i].dx]) {
            duixiang *o = dxs + jl[i].dx;
            you[jl[i].dx] = 1;
            g[0]++; g[1] += o->m > 0; g[2] += o->c > 0; g[3] += o->mel > 0;
        }
    free(you);
}

char *ag_gcjlcs(int y, int m, int d)
{
    wenben w = { NULL, 0, 0 };
    char *biao = calloc(njl + 1, 1);
    int *ci = calloc(ndx + 1, sizeof *ci), *nth = calloc(njl + 1, sizeof *nth);
    int i, n = 0, g[4], a, b, c, lie;
    for (i = 0; i < njl; i++) {
        if (jl[i].cg) nth[i] = ++ci[jl[i].dx];
        a = b = c = 0;
        sscanf(jl[i].sj, "%d-%d-%d", &a, &b, &c);
        n += biao[i] = (!y || y == a) && (!m || m == b) && (!d || d == c);
    }
    xiei(&w, n);
    tongji(biao, 0, g);
    xiei(&w, g[1]); xiei(&w, g[2]); xiei(&w, g[3]);
    tongji(biao, 1, g);
    xiei(&w, g[0]); xiei(&w, g[1]); xiei(&w, g[2]); xiei(&w, g[3]);
    lie = n < 500 ? n : 500;
    xiei(&w, lie);
    for (i = njl - 1; i >= 0 && lie > 0; i--)
        if (biao[i]) {
            xie(&w, jl[i].mb); xie(&w, jl[i].ms); xiei(&w, jl[i].cg); xie(&w, jl[i].sj); xiei(&w, nth[i]);
            lie--;
        }
    free(biao); free(ci); free(nth);
    return w.s;
}

char *ag_ygccs(int opt)
{
    wenben w = { NULL, 0, 0 };
    char *biao = malloc(njl + 1);
    int *ci = calloc(ndx + 1, sizeof *ci), *tou = calloc(ndx + 1, sizeof *tou);
    int *wei = calloc(ndx + 1, sizeof *wei), i, g[4];
    memset(biao, 1, njl + 1);
    tongji(biao, 1, g);
    xiei(&w, g[0]);
    if (g[0] > 0) { xiei(&w, g[1]); xiei(&w, g[2]); xiei(&w, g[3]); }
    if (opt) xiei(&w, g[0]);
    for (i = 0; i < njl; i++)   /* successes, first and newest success per object */
        if (jl[i].cg) { if (!ci[jl[i].dx]++) tou[jl[i].dx] = i; wei[jl[i].dx] = i; }
    for (i = njl - 1; i >= 0; i--)   /* newest first: by the newest success */
        if (jl[i].cg && wei[jl[i].dx] == i) {
            xie(&w, jl[i].mb);
            if (!opt) { xiei(&w, ci[jl[i].dx]); xie(&w, jl[tou[jl[i].dx]].sj); }
            xie(&w, jl[i].sj);
        }
    free(biao); free(ci); free(tou); free(wei);
    return w.s;
}

int ag_ygccishu(const char *name)
{
    int i, n = 0, k = zhaodx(name, 0);
    for (i = 0; i < njl && k >= 0; i++) n += jl[i].cg && jl[i].dx == k;
    return n;
}
