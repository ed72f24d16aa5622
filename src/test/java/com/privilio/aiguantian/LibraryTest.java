/*
 * Checks two library classes under Robolectric. A mydraw is fed one command of each kind and then
 * eleven matrix-PNG commands, and its shared order list, per-kind pools and counters are read
 * before and after clear. jqmclass.getjqm is called twice on one context and again after the
 * shadowed device model changes.
 */
package com.privilio.aiguantian;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The library calls: mydraw and jqmclass. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /** Each command goes into its pool and the list as (type, index); a full pool drops; clear empties. */
    @Test
    public void mydrawRecordsIntoPools() {
        mydraw d = new mydraw();
        d.Line(0, 0, 100, 100, 2, 0xffff0000, 0);
        d.TextOut(10, 10, 24, 0xffffffff, "M31");
        d.Ellipse(1, 2, 3, 4, 1, 5, 0);
        d.drawrectpng(0.5f, 0.25f, "a.png");
        d.Path(1, 2, 3, 4, 5, 6, 7, 8, 1, 9, 0);
        byte[] png = new byte[4];
        // Eleven calls are made but the matrix count stops at 10, so the eleventh is dropped; with
        // the five other commands, drawarray_i ends at 15.
        for (int i = 0; i < 11; i++) d.drawmatrixpngdat(1, 0, 0, 0, 1, 0, 0, 0, 1, png);

        // The pairs read (0,0) Line, (4,0) TextOut, (2,1) Ellipse, (7,0) drawrectpng, (6,0) Path
        // and (5,0) matrix. Ellipse gets index 1 because it shares simplearray with Line, as
        // simplearray[1].type == 2 confirms.
        assertArrayEquals(new int[]{0, 0, 4, 0, 2, 1, 7, 0, 6, 0, 5, 0},
                java.util.Arrays.copyOf(d.drawarray, 12));
        assertEquals(15, d.drawarray_i);
        assertEquals(10, d.matrixarray_i);
        assertEquals(100, d.simplearray[0].y2);
        assertEquals(2, d.simplearray[1].type);
        assertEquals("M31", d.textarray[0].text);
        assertEquals("a.png", d.rectpngarray[0].pngfilename);
        assertEquals(8, d.patharray[0].y4);
        assertSame(png, d.matrixarray[9].data);

        d.clear();
        assertEquals(0, d.drawarray_i);
        assertNull(d.textarray[0].text);
        assertNull(d.matrixarray[0].data);
        // With the counters reset, Rectangle takes type 1 at index 0 of the simple pool.
        d.Rectangle(5, 6, 7, 8, 1, 2, 0);
        assertEquals(1, d.drawarray[0]);
        assertEquals(0, d.drawarray[1]);
    }

    /** A 49-character code, the same on each call; its last 16 digits follow the model. */
    @Test
    public void jqmIsStablePerDevice() {
        Context c = RuntimeEnvironment.getApplication();
        String a = jqmclass.getjqm(c);
        assertTrue(a, a.matches("[aue][0-9a-f]{48}"));
        assertEquals(a, jqmclass.getjqm(c));
        ShadowBuild.setModel("其他型号");
        String b = jqmclass.getjqm(c);
        assertEquals(a.substring(0, 33), b.substring(0, 33));
        assertNotEquals(a.substring(33), b.substring(33));
    }
}
