package com.privilio.aiguantian;

/**
 * One png drawn through a 3x3 matrix: the nine values f1..f9 and the png bytes, kept by reference.
 */
class matrixoneclass {
    float f1;
    float f2;
    float f3;
    float f4;
    float f5;
    float f6;
    float f7;
    float f8;
    float f9;
    byte[] data;

    matrixoneclass(float f1, float f2, float f3, float f4, float f5, float f6, float f7, float f8, float f9, byte[] data) {
        this.f1 = f1;
        this.f2 = f2;
        this.f3 = f3;
        this.f4 = f4;
        this.f5 = f5;
        this.f6 = f6;
        this.f7 = f7;
        this.f8 = f8;
        this.f9 = f9;
        this.data = data;
    }

}
