package com.privilio.aiguantian;

/**
 * One path through four points plus the pen settings, stored exactly as passed.
 */
class pathoneclass {
    int x1;
    int y1;
    int x2;
    int y2;
    int x3;
    int y3;
    int x4;
    int y4;
    int width;
    int color;
    int style;

    pathoneclass(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int width, int color, int style) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.x3 = x3;
        this.y3 = y3;
        this.x4 = x4;
        this.y4 = y4;
        this.width = width;
        this.color = color;
        this.style = style;
    }

}
