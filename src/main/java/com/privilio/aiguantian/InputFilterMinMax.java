/*
 * An input filter that accepts an edit only if the resulting text parses to a float between two
 * bounds, which may be given in either order, with at most two decimal places. A lone leading
 * minus is let through when the minimum is negative, and a lone leading dot becomes "0.".
 */
package com.privilio.aiguantian;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {//edittext 限输在指定表围的数据值
    private float min, max;
    public InputFilterMinMax(float min, float max) {
        this.min = min;
        this.max = max;
    }
    /**
     * Float.valueOf throws NumberFormatException if either bound can't be parsed.
     */
    public InputFilterMinMax(String min, String max) {
        this.min = Float.valueOf(min);
        this.max = Float.valueOf(max);
    }
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            if(min < 0.0f) {
                if (source.equals("-") && dest.toString().length() == 0) {
                    // 允许输入负号
                    return null;
                }
            }
            if(source.equals(".") && dest.toString().length() == 0){
                return "0.";
            }
            // The value the edit makes: the new text in place of the replaced part of dest.
            String result = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend);
            // More than two digits after the dot, as in "1.255", are rejected.
            if(result.contains(".")){
                int p=result.indexOf(".");
                String str=result.substring(p);
                if(str.length()>3){
                    return "";
                }
            }
            // Any parse failure, such as a lone "-" when min is not negative, goes to the catch
            // and the edit is refused.
            float input = Float.valueOf(result);
            if (isInRange(min, max, input))
                return null;
        } catch (Exception nfe) {
        }
        return "";
    }

    /**
     * Works with bounds in either order: (5, 1) accepts 3 just as (1, 5) does.
     */
    private boolean isInRange(float a, float b, float c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
