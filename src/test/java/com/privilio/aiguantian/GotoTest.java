/*
 * Robolectric tests that drive GotoActivity the way the start screen opens it and check what each
 * page shows and returns. open() builds CameraActivity, sets its native clock, sets the red-mode
 * box, clicks the goto button and builds GotoActivity from the captured intent. page() turns the
 * ViewPager and runs pending main-looper work, then liebiao() and hang() read list rows from the
 * fragment's view. Tests then check the pick shown in textView2 and textView3, refusals by toast,
 * and the result intent. That intent is fed back to the start screen through the shared startc and
 * start fields.
 */
package com.privilio.aiguantian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * GotoActivity opened from the start, at 2024-02-16 04:00:00 UTC (local = UTC in the tests) in the
 * default place, Beijing, where it is noon: the sun stands at 37°, M31 at 53°, Jupiter at 20° in
 * the east and the moon, 45% lit, at 15°.
 */
@RunWith(RobolectricTestRunner.class)
public class GotoTest {
    /**
     * Kept so a test can hand GotoActivity's result back to the start screen and then resume it.
     */
    private ActivityController<CameraActivity> startc;
    private CameraActivity start;

    private GotoActivity open(boolean red) {
        startc = Robolectric.buildActivity(CameraActivity.class).setup();
        start = startc.get();
        // The clock is set before the goto button is pressed, so every altitude GotoActivity
        // computes is for this instant.
        start.setdatetimestringJNI("2024-02-16 04:00:00");
        ((CheckBox) start.findViewById(R.id.cameraactivity_checkBox_redmode)).setChecked(red);
        start.findViewById(R.id.cameraactivity_button_goto).performClick();
        Intent it = shadowOf(start).getNextStartedActivity();
        // Paused before GotoActivity is built, as if covered by it; this is why startc.resume()
        // later runs the start screen's resume path.
        startc.pause();
        return Robolectric.buildActivity(GotoActivity.class, it).setup().get();
    }

    /** Turns to page i (0-6) and gives its fragment's view. */
    private static View page(GotoActivity g, int i) {
        ((ViewPager) g.findViewById(R.id.gotoactivity_viewpager)).setCurrentItem(i);
        // Pending main-looper work runs before the fragment's view is read, so that view reflects
        // the newly selected page.
        shadowOf(Looper.getMainLooper()).idle();
        // Indexes the activity's own fragment list, so i must follow the order of g.list.
        return ((Fragment) g.list.get(i)).getView();
    }

    private static ListView liebiao(GotoActivity g, int i) {
        return page(g, i).findViewById(R.id.ListView1);
    }

    /** The text of row i as shown (text2 beside the image in the solar-system list). */
    private static TextView hang(ListView l, int i) {
        // A fresh row view with no recycled view, so the text is what the adapter binds for
        // position i right now.
        View v = l.getAdapter().getView(i, null, l);
        TextView t = v.findViewById(R.id.text2);
        // Rows with a picture keep their words in text2 and the picture in text1; plain rows have
        // only text1.
        return t != null ? t : v.findViewById(R.id.text1);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tianru(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Whether v, drawn alone, has a white pixel. */
    static boolean hasWhite(View v) {
        // v must already be laid out, because createBitmap throws on a zero width or height.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // Only exact opaque white counts; near-white anti-aliased pixels do not.
        for (int c : p) if (c == 0xFFFFFFFF) return true;
        return false;
    }

    /** Fills page 6's custom entry and sends it. */
    private static void zidingyi(GotoActivity g, String name, String h, String m, String du, String fen) {
        // Hours and minutes of RA, then degrees and arcminutes of Dec, as the key "A#5h30m#-12°7'"
        // in the look-up test shows.
        tianru(g, R.id.gotofragment2_name, name);
        tianru(g, R.id.gotofragment2_cjh, h);
        tianru(g, R.id.gotofragment2_cjm, m);
        tianru(g, R.id.gotofragment2_cwdu, du);
        tianru(g, R.id.gotofragment2_cwfen, fen);
        g.findViewById(R.id.gotofragment2_button1).performClick();
    }

    private static void ok(GotoActivity g) {
        // For a limited pick this only opens the daily count dialog, which the caller must answer.
        g.findViewById(R.id.gotoactivity_button1).performClick();
    }

    /** The list pages show computed rows; a picked row goes back on OK and reaches the start. */
    @Test
    public void listPagesShowRowsAndOkReturnsThePick() {
        // Recording an M31 observation first is what makes its page-2 row end with "已成功观测次数:1".
        Intent jl = new Intent(RuntimeEnvironment.getApplication(), addgcjlActivity.class)
                .putExtra("extra_data_mb", "M31 仙女座星系");
        addgcjlActivity a = Robolectric.buildActivity(addgcjlActivity.class, jl).setup().get();
        tianru(a, R.id.addgcjlactivity_editText_miaoshu, "看到了");
        a.findViewById(R.id.addgcjlactivity_button_jl).performClick();   // one success for M31

        GotoActivity g = open(false);
        // A row reading 0°/0° would be a key whose coordinates were not found.
        for (int p = 0; p < 4; p++) {                  // every listed key resolves
            ListView l = liebiao(g, p);
            for (int i = 0; i < l.getCount(); i++) {
                String z = hang(l, i).getText().toString();
                assertFalse(z, z.contains("当前高度：0°/0°"));
            }
        }
        ListView sx = liebiao(g, 3);
        // In the solar-system list, row 0 is the sun, row 1 the moon and row 5 Jupiter.
        String yueliang = hang(sx, 1).getText().toString(), muxing = hang(sx, 5).getText().toString();
        // A 14° or 15° altitude is accepted around the expected 15°, and ↑ marks a rising body.
        assertTrue(yueliang, yueliang.matches("月亮\n星等：.* 45% 上弦月\n\\(当前高度：↑1[45]°/\\d+°\\)"));
        assertTrue(muxing, muxing.matches("木星\n星等：-2\\.\\d 观测星等：-1\\.\\d 大小：3\\d\\.\\d\"\n\\(当前高度：↑(19|20)°/6[34]°\\)"));
        // beside it the planet's picture, 100dp square (a missing one shows a small stand-in)
        TextView tupian = sx.getAdapter().getView(5, null, sx).findViewById(R.id.text1);
        ImageSpan img = ((Spanned) tupian.getText()).getSpans(0, tupian.length(), ImageSpan.class)[0];
        // 100dp converted by screen density, for example 100 px at density 1.0 or 200 px at 2.0.
        assertEquals((int) (100 * g.getResources().getDisplayMetrics().density), img.getDrawable().getBounds().width());

        ListView cx = liebiao(g, 2);
        assertEquals("M31 仙女座星系\n星等：3.4 观测星等：3.6 大小：190'x60'\n(当前高度：↑53°/88° 已成功观测次数:1)",
                hang(cx, 0).getText().toString());
        // No view is passed; position and id are both 0, the M31 row.
        cx.performItemClick(null, 0, 0);
        assertEquals("M31 仙女座星系", text(g, R.id.gotoactivity_textView2));
        assertEquals("当前高度：↑53°/88° 星等：3.4 大小：190'x60'", text(g, R.id.gotoactivity_textView3));
        ok(g);
        assertTrue(g.isFinishing());
        Intent r = shadowOf(g).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        assertEquals("M31 仙女座星系", r.getStringExtra("extra_data_mdd"));
        // The type is the page index plus one: 3 here, and 5, 6 and 7 for the recommendation,
        // catalog and custom pages.
        assertEquals(3, r.getIntExtra("extra_data_type", 0));

        // Delivers GotoActivity's result intent to the start screen as if that activity had
        // returned it.
        shadowOf(start).receiveResult(new Intent(start, GotoActivity.class), Activity.RESULT_OK, r);
        startc.resume();
        // The start shows the name, two spaces and the altitude to one decimal; \D* skips any
        // label between them.
        assertTrue(text(start, R.id.cameraactivity_textView_mb).matches("M31 仙女座星系  \\D*53\\.\\d°"));

        // A day before new moon the waning sliver, past 337.5°, is named new moon again.
        start.setdatetimestringJNI("2024-02-09 00:00:00");
        // Built from a bare intent with no extras; the rows follow the native clock just moved
        // back.
        g = Robolectric.buildActivity(GotoActivity.class, new Intent(start, GotoActivity.class)).setup().get();
        yueliang = hang(liebiao(g, 3), 1).getText().toString();
        assertTrue(yueliang, yueliang.contains("% 新月\n"));
    }

    /** The sun is refused while up, a key that does not resolve is refused. */
    @Test
    public void refusesTheSunWhileUpAndAnUnresolvedTarget() {
        GotoActivity g = open(false);
        // Page 3's row 0 is the sun; while it is up, OK shows a toast and the activity stays open.
        liebiao(g, 3).performItemClick(null, 0, 0);         // 太阳
        ok(g);
        assertEquals(g.getString(R.string.gotoactivity_bzcdxty), ShadowToast.getTextOfLatestToast());
        assertFalse(g.isFinishing());

        page(g, 6);
        zidingyi(g, "A#B", "5", "30", "-12", "7");       // the '#' in the name spoils the key
        // "error" is what the detail line shows when the typed key has no coordinates.
        assertEquals("error", text(g, R.id.gotoactivity_textView3));
        ok(g);
        assertEquals(g.getString(R.string.gotoactivity_wzdmb), ShadowToast.getTextOfLatestToast());
        assertFalse(g.isFinishing());
    }

    /** Page 6 looks up numbers and names, says so when none, and sends a custom RA/Dec. */
    @Test
    public void lookUpPageFindsNumbersAndSendsACustomTarget() {
        GotoActivity g = open(false);
        page(g, 6);
        // Each entry gives the kind button, the typed text, and the expected name, or null when
        // the search should fail.
        Object[][] lizi = {{R.id.gotofragment2_button_m, "31", "M31 仙女座星系"},
                {R.id.gotofragment2_button_ngc, "224", "M31 仙女座星系"},
                {R.id.gotofragment2_button_hip, "32349", "天狼星"},
                {R.id.gotofragment2_button_zw, "织女星", "织女星"},
                {R.id.gotofragment2_button_m, "999", null}};
        for (Object[] f : lizi) {
            // The kind is chosen again before each search, because one text field serves every
            // kind.
            g.findViewById((Integer) f[0]).performClick();
            tianru(g, R.id.gotofragment2_EditText_bh, (String) f[1]);
            g.findViewById(R.id.gotofragment2_button_find).performClick();
            if (f[2] == null) {
                assertEquals(g.getString(R.string.gotofragment2_cxwzd), text(g, R.id.gotofragment2_textView_jg));
            } else {
                assertEquals(g.getString(R.string.gotofragment2_cxcg), text(g, R.id.gotofragment2_textView_jg));
                assertEquals(f[2], text(g, R.id.gotoactivity_textView2));
            }
        }

        zidingyi(g, "A", "5", "30", "-12", "7");
        // The custom key is the resource prefix followed by name#RA#Dec.
        String zdy = g.getString(R.string.gotofragment2_zdyxb) + "A#5h30m#-12°7'";
        assertEquals(zdy, text(g, R.id.gotoactivity_textView2));
        ok(g);                                              // a "表" name: the free user's daily count
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getMessage().toString().contains("今天已定位0次"));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        assertEquals(zdy, shadowOf(g).getResultIntent().getStringExtra("extra_data_mdd"));
        // A custom target returns type 7.
        assertEquals(7, shadowOf(g).getResultIntent().getIntExtra("extra_data_type", 0));
    }

    /** From the start's red-mode box, red colours, red rows and page 6's red layout with its keypad. */
    @Test
    public void redModeShowsRedLayoutsAndColours() {
        GotoActivity g = open(true);
        // The red background sits on the content view, and the OK button takes the red text
        // colour.
        assertEquals(g.getColor(R.color.color_redmode_bg),
                ((ColorDrawable) g.findViewById(android.R.id.content).getBackground()).getColor());
        assertEquals(g.getColor(R.color.color_redmode_text),
                ((TextView) g.findViewById(R.id.gotoactivity_button1)).getCurrentTextColor());
        // Drawing the tab strip must leave no pure white pixel in red mode.
        assertFalse(hasWhite(g.findViewById(R.id.gotoactivity_tablayout)));

        TextView m31 = hang(liebiao(g, 2), 0);                  // high up: the brightest red
        ForegroundColorSpan c = ((Spanned) m31.getText()).getSpans(0, m31.length(), ForegroundColorSpan.class)[0];
        // A high target gets the brightest shade, 0xFF800000; lower rows use the darker reds.
        assertEquals(0xFF800000, c.getForegroundColor());

        View v = page(g, 6);
        assertNotNull(v.findViewById(R.id.gotofragment2_textView_srfred));
        g.findViewById(R.id.gotofragment2_button_m).performClick();
        g.findViewById(R.id.gotofragment2_EditText_bh).performClick();
        // Clicking the number field opens the fragment's own keypad popup instead of the system
        // keyboard.
        View jianpan = ((gotoFragment2) g.list.get(6)).popupWindow.getContentView();
        assertTrue(((gotoFragment2) g.list.get(6)).popupWindow.isShowing());
        // Keys 3, then 1, then OK type "31", so the search below finds M31.
        jianpan.findViewById(R.id.keyborad_button3).performClick();
        jianpan.findViewById(R.id.keyborad_button1).performClick();
        jianpan.findViewById(R.id.keyborad_buttonok).performClick();
        g.findViewById(R.id.gotofragment2_button_find).performClick();
        assertEquals("M31 仙女座星系", text(g, R.id.gotoactivity_textView2));
    }
}
