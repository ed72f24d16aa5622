/*
 * Holds one target's values and derives from them a corrected value, a sort score, an observable
 * flag, a reason string and an HTML color tag. The constructor computes xgxd at once, while
 * pxvalue stays 0 until calpxvalue runs. The scoring and checking methods share the same tests:
 * xgxd+xdadd against xdmax, zdbs against dpmax, and limits on dpgd and maxdpgd.
 */
package com.privilio.aiguantian;

import android.content.Context;

//统计单个星类
class tjxingclass {
    String name;            //显示的名称
    float  xd;
    int yxj;
    float xdadd;             //xd+修正
    String gczn;             //观测指南
    int dpgd;
    int maxdpgd;
    float dpfw;
    int ygccishu;
    String jpgfilename;
    float pxvalue;          //排序数值
    float xgxd;             //修正xd高度
    int zgbs;
    int zdbs;
    String sizeinfostring;

    tjxingclass(String csname, float csxd, int csyxj, float csxdadd,
                String csgczn, int csdpgd, int csmaxdpgd, float csdpfw,
                int csygccishu, String csjpgname,int zdbs1,int zgbs1,String asizeinfostring) {
        name = csname;
        xd = csxd;
        yxj = csyxj;
        xdadd = csxdadd;
        gczn = csgczn;
        dpgd = csdpgd;
        maxdpgd = csmaxdpgd;
        dpfw = csdpfw;
        ygccishu=csygccishu;
        jpgfilename = csjpgname;
        pxvalue = 0;
        // calxgxd reads dpgd and xd, so both must already be assigned above this call.
        xgxd=calxgxd();
        zgbs=zgbs1;
        zdbs=zdbs1;
        sizeinfostring=asizeinfostring;
    }
    float calxgxd()
    {
        //按高度求修正量, 乘0.15后限制在0~6之间, 再加上xd
        float fd;
        if (dpgd < 0) {
            fd=0;           //其他参数来决定
        } else if (dpgd < 15) {//低高度用1/cos加多项式修正
            // 1/cos(90-dpgd) equals 1/sin(dpgd); for dpgd 10 that is about 5.759, the polynomial
            // trims it to about 5.598, and scaling by 0.15 gives about 0.84.
            double ncosd = 90 - dpgd;
            double tcosfactor = (float) (1 / Math.cos((float) (ncosd * Math.PI / 180)));
            tcosfactor = tcosfactor - 0.0018167* (tcosfactor - 1.0) - 0.0028750* (tcosfactor - 1.0)* (tcosfactor - 1.0) - 0.000808300* (tcosfactor - 1.0)* (tcosfactor - 1.0)* (tcosfactor - 1.0);
            //多项式修正

            fd = (float)tcosfactor;
        } else {
            // dpgd 30 gives 2 here, so 0.3 after scaling.
            fd = (float) (1 / Math.sin(dpgd * Math.PI / 180));
        }
        fd = fd * 0.15f;

        if (fd > 6) fd = 6;
        // A negative factor is also set to the cap of 6, while dpgd below 0 gives 0 and adds
        // nothing to xd.
        if (fd < 0) fd = 6;
        fd += xd;
        return fd;
    }
    void calpxvalue(float xdmax,float xdmin,float dpmax)
    {
        float nv;
        // For yxj 2, xgxd+xdadd 5.3 and dpgd 12 the score is 220-5.3-3 = 211.7.
        nv=yxj*100+20;
        nv=nv-(xgxd+xdadd);
        if ((xgxd+xdadd)>xdmax)
        {
            nv=nv-1000;
        }
        if ((zdbs>dpmax))
        {
            nv=nv-2000;
        }
        // Only the first matching height case applies, so a target with maxdpgd at or below 0
        // takes the 100000 penalty whatever dpgd is.
        if (maxdpgd<=0)
        {
            nv=nv-100000;
        }
        else if (dpgd<0) {
            nv=nv-10000;  //看不见暂时无意义的
        }
        else if (dpgd<5)    //5度下，大气扭曲工程无意义
        {
            nv=nv-5000;
        }
        else if (dpgd<10)  //10度下，大气扭曲工程意义大减
        {
            nv=nv-6;
        }
        else if (dpgd<20)   //20度下，大气扭曲工程意义减弱
        {
            nv=nv-3;
        }
        pxvalue=nv;
    }

    boolean pdkgc(float xdmax,float xdmin,float dpmax)
    {
        // Any breach of the scoring limits gives false; dpgd below 0 falls under the dpgd<5 test.
        if (maxdpgd<=0) {//根本不出现的不管
            return false;
        }
        else if (dpgd<5) {
            return false;
        }
        else if ((xgxd+xdadd)>xdmax){
            return false;
        }
        else if ((zdbs>dpmax))
        {
            return false;
        }
        return true;
    }

    String calkgcstring(Context mcontext, float xdmax,float xdmin,float dpmax)
    {
        // The first hit picks the message, so zdbs over dpmax is reported before an xdmax breach.
        // dpgd from 10 up with no breach returns an empty string, while dpgd 5 to 9 returns a
        // message even though pdkgc is true.
        String ks="";
        if (maxdpgd<=0) {
            ks=mcontext.getString(R.string.gotofragment3_ybkj);
        }
        else if (dpgd<0) {//最低角小于0度的为不可观测区域。
            ks=mcontext.getString(R.string.gotofragment3_dpxx);
        }
        else if (dpgd<5){
            ks=mcontext.getString(R.string.gotofragment3_gdjd);
        }
        else if (zdbs>dpmax)
        {
            ks=mcontext.getString(R.string.gotofragment3_blbg);
        }
        else if ((xgxd+xdadd)>xdmax){
            ks=mcontext.getString(R.string.gotofragment3_dqhjnygc);
        }
        else if (dpgd<10)//区域过低，大气影响过大。
        {
            ks=mcontext.getString(R.string.gotofragment3_gdd);
        }
        return ks;
    }

    String calcolorstring(int linenum, float xdmax,float xdmin,float dpmax)
    {
        String ks="";
        if (linenum==1) {
            if (!pdkgc(xdmax,xdmin,dpmax)) {
                ks = "<font color='#300000'>";
            } else {
                if (dpgd>0) {//此时最低角位置大于0
                    if ((dpgd > 30)&&(xd<xdmax)) {
                        ks = "<font color='#800000'>";
                    } else {
                        ks = "<font color='#600000'>";
                    }
                } else {
                    ks = "<font color='#300000'>";
                }
            }
        }
        else {
            if (!pdkgc(xdmax,xdmin,dpmax)) {
                ks = "<font color='#303030'>";
            } else {
                if (dpgd>0) {//此时最低角位置大于0
                    if ((dpgd > 30)&&(xd<xdmax)) {
                        ks = "<font color='#808080'>";
                    } else {
                        ks = "<font color='#505050'>";
                    }
                } else {
                    ks = "<font color='#303030'>";
                }
            }
        }
        return ks;
    }
}
