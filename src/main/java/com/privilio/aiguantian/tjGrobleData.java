/*
 * Holds one static float shared across the package: the moon's display value in arc minutes.
 */
package com.privilio.aiguantian;

class tjGrobleData {
    public static float moonxwjf;   //月亮显示的角分
}
