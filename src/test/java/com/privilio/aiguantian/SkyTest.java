package com.privilio.aiguantian;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;

/**
 * Positions through the natives the screens declare, at 2024-02-16 21:00:00 UTC (local = UTC in
 * the tests) in Santiago de Chile (33.45°S 70.67°W, southern and western on purpose). The expected
 * values are those of a full ephemeris for that instant and place (apparent, refraction for
 * 1010 hPa/10°C; rise/set with the almanac's -34' horizon and the sun's upper limb).
 */
@RunWith(RobolectricTestRunner.class)
public class SkyTest {
    private CameraActivity start;
    private gotoFragment3 f;

    @Before
    public void setUp() {
        start = Robolectric.buildActivity(CameraActivity.class).setup().get();
        start.setweizhiJNI(-33.45, -70.67);
        f = new gotoFragment3();
        f.setdatetimestringJNI("2024-02-16 21:00:00");
    }

    private static byte[] gbk(String s) {
        return s.getBytes(Charset.forName("GBK"));
    }

    /** The angle between the native altitude/azimuth of key and the expected one, in degrees. */
    private double pianli(String key, double gd, double fw) {
        double h = Math.toRadians(start.getdpgdJNI(gbk(key))), a = Math.toRadians(f.getdpfwJNI(gbk(key)));
        double h0 = Math.toRadians(gd), a0 = Math.toRadians(fw);
        return Math.toDegrees(Math.acos(Math.min(1, Math.sin(h) * Math.sin(h0)
                + Math.cos(h) * Math.cos(h0) * Math.cos(a - a0))));
    }

    private static int fen(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    @Test
    public void sunMoonPlanetAndStarStandWhereTheEphemerisPutsThem() {
        assertEquals(0, pianli("太阳", 31.004, 275.700), 0.1);
        assertEquals(31, f.getsungaoduJNI());
        assertEquals(0, pianli("月亮", 26.391, 27.955), 0.5);
        assertEquals(93.06, f.getmoonxwjJNI(), 0.5);        // just past first quarter
        assertEquals(0, pianli("木星", 42.502, 8.558), 0.5);
        assertEquals(0, pianli("天狼星", 24.912, 94.269), 0.1);
        // culmination 90° - |φ - δ| with δ = -16.75°
        assertEquals(73.30, f.getmaxdpgdJNI(gbk("天狼星")), 0.1);
    }

    @Test
    public void riseAndSetTimes() {
        assertEquals(fen("23:34"), fen(f.getluotimestringJNI(gbk("太阳"))), 2);
        assertEquals(fen("18:51"), fen(f.getshengtimestringJNI(gbk("天狼星"))), 2);  // next day
        // from 33°S Polaris never rises and Acrux never sets
        assertTrue(f.getmaxdpgdJNI(gbk("北极星")) < 0);
        assertEquals("", f.getshengtimestringJNI(gbk("北极星")));
        assertEquals("", f.getluotimestringJNI(gbk("十字架二")));
    }

    @Test
    public void keyFormsResolveToTheSamePlace() {
        // M31 at J2000 00h42m44s +41°16'09"
        for (String key : new String[]{"M31", "m31", "NGC224", "仙女座星系", "M31 仙女座星系",
                "甲#00h42m44s#+41°16′09″"})
            assertEquals(key, 0, pianli(key, 13.057, 344.978), 0.1);
        // the custom entry gotoFragment2 builds
        String zdy = start.getString(R.string.gotofragment2_zdyxb) + "A#5h30m#-12°7'";
        assertEquals(0, pianli(zdy, 38.097, 78.556), 0.1);
        for (String key : new String[]{"M999", "xyz", "", "A#25h#0°", "A#5h30m"})
            assertEquals(key, 0.0f, start.getdpgdJNI(gbk(key)), 0.0f);
    }
}
