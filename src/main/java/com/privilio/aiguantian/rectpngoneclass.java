package com.privilio.aiguantian;

/**
 * One png file drawn at the xf/yf position.
 */
class rectpngoneclass {
    float xf;
    float yf;
    String pngfilename;

    rectpngoneclass(float xf, float yf, String pngfilename) {
        this.xf = xf;
        this.yf = yf;
        this.pngfilename = pngfilename;
    }

}
