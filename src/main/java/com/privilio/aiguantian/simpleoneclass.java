package com.privilio.aiguantian;

/**
 * One line, rectangle, ellipse or arc (type 0 to 3): two corners, the arc angles hd1/hd2 and the
 * pen settings, stored exactly as passed.
 */
class simpleoneclass {
    int type;
    int x1;
    int y1;
    int x2;
    int y2;
    float hd1;
    float hd2;
    int width;
    int color;
    int style;

    simpleoneclass(int type, int x1, int y1, int x2, int y2, float hd1, float hd2, int width, int color, int style) {
        this.type = type;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.hd1 = hd1;
        this.hd2 = hd2;
        this.width = width;
        this.color = color;
        this.style = style;
    }

}
