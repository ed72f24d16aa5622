/*
 * Holds one piece of text with its position, font size, color and type, all set once by the
 * constructor.
 */
package com.privilio.aiguantian;

class textoneclass {
    int x1;
    int y1;
    int fontsize;
    int fontcolor;
    int fonttype;
    String text;

    textoneclass(int x, int y, int fontsize, int fontcolor, int fonttype, String text) {
        this.x1 = x;
        this.y1 = y;
        this.fontsize = fontsize;
        this.fontcolor = fontcolor;
        this.fonttype = fonttype;
        this.text = text;
    }

}
