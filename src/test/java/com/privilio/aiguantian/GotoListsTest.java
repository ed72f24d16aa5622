package com.privilio.aiguantian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GotoActivity pages 4 (recommendations) and 5 (catalogs), started the way CameraActivity starts
 * them, the free user's daily limit on them, and page 4 in red mode. The zone is UTC and the place the
 * native default (39.9N 116.4E), so 14:00 UTC is 22:00 in Beijing.
 */
@RunWith(RobolectricTestRunner.class)
public class GotoListsTest {
    private static final Pattern GAODU = Pattern.compile("当前高度：[↑↓]? ?(-?\\d+)°/");

    /** The start screen; a non-null sj comes back from the focal-length screen as the chosen photo time. */
    private CameraActivity start(String sj, boolean red) {
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class).setup().get();
        if (sj != null) {
            cam.findViewById(R.id.cameraactivity_button_jiaoju).performClick();
            Intent j = shadowOf(cam).getNextStartedActivity();
            shadowOf(cam).receiveResult(j, Activity.RESULT_OK, new Intent().putExtra("extra_data_sj", sj));
        }
        if (red) cam.findViewById(R.id.cameraactivity_checkBox_redmode).performClick();
        return cam;
    }

    /** Opens GotoActivity from the start's button and taps the tab of the page. */
    private GotoActivity openGoto(CameraActivity cam, int page) {
        cam.findViewById(R.id.cameraactivity_button_goto).performClick();
        Intent g = shadowOf(cam).getNextStartedActivity();
        assertEquals(GotoActivity.class.getName(), g.getComponent().getClassName());
        GotoActivity a = Robolectric.buildActivity(GotoActivity.class, g).setup().get();
        ((TabLayout) a.findViewById(R.id.gotoactivity_tablayout)).getTabAt(page).select();
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View page(GotoActivity a, Class<?> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (c.isInstance(f)) return f.getView();
        throw new AssertionError("no " + c.getSimpleName());
    }

    private static List<String> items(AdapterView<?> v) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < v.getAdapter().getCount(); i++) l.add(String.valueOf(v.getAdapter().getItem(i)));
        return l;
    }

    private static int rowOf(List<String> rows, String name) {
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains("<big>" + name + "</font>")) return i;
        throw new AssertionError("no row " + name);
    }

    private static void select(Spinner s, int i) {
        s.setSelection(i);
        idle();
    }

    private static void click(ListView lv, int pos) {
        lv.performItemClick(null, pos, pos);
        idle();
    }

    private static int gaodu(String s) {
        Matcher m = GAODU.matcher(s);
        assertTrue(s, m.find());
        return Integer.parseInt(m.group(1));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** OK on GotoActivity; for a limited pick, returns the limit dialog (not yet answered). */
    private static AlertDialog ok(GotoActivity a) {
        a.findViewById(R.id.gotoactivity_button1).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void yes(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /** Beijing, 20-21 Jan 2024: sunset 17:24, sunrise 07:33 local = 09:24 and 23:33 UTC; noon to noon. */
    private static List<String> nightHours() {
        List<String> l = new ArrayList<>();
        for (int h = 12; h < 24; h++) l.add(String.format("2024-01-20 %02d:00:00", h));
        l.addAll(Arrays.asList("2024-01-21 10:00:00", "2024-01-21 11:00:00"));
        return l;
    }

    /** Night hours from the sun's altitude, spinners, sorted and coloured rows, a pick at a chosen hour. */
    @Test
    public void recommendationsListNightHoursSortedRowsAndPickAtChosenHour() {
        GotoActivity a = openGoto(start("2024-01-20 14:00:00", false), 4);
        View p = page(a, gotoFragment3.class);
        Spinner sj = p.findViewById(R.id.gotofragment3_spinner1);
        List<String> hours = nightHours();
        hours.add(0, "设定时间 2024-01-20 14:00:00");
        assertEquals(hours, items(sj));
        assertEquals(0, sj.getSelectedItemPosition());
        Spinner wyj = p.findViewById(R.id.gotofragment3_spinner2);
        assertEquals("114mm反射望远镜", wyj.getSelectedItem());
        Spinner hj = p.findViewById(R.id.gotofragment3_spinner3);
        assertEquals("暗夜无光害（银河有细节）", hj.getSelectedItem());

        ListView lv = p.findViewById(R.id.ListView1);
        List<String> rows = items(lv);
        assertEquals(60, rows.size());   // every record of tj.dau
        // The moon (first quarter 18 Jan, full 25 Jan) leads: waxing gibbous, above the horizon with its set time.
        assertTrue(rows.get(0), rows.get(0).matches("<font color='#808080'><big><big>月亮</font>.*\\d+% 盈凸月 .*"
                + "当前高度：[↑↓] \\d+°/\\d+° 落下时间：\\d\\d:\\d\\d\\).*"));
        // Above the horizon first (set time), then below it (rise time), dimmed and marked.
        int lastUp = -1, firstDown = rows.size();
        for (int i = 0; i < rows.size(); i++) {
            String r = rows.get(i);
            if (r.contains("落下时间：")) lastUp = i;
            if (r.contains("升起时间：") && firstDown == rows.size()) firstDown = i;
            if (r.contains("升起时间：")) {
                assertTrue(r, r.matches("<font color='#303030'>.*升起时间：\\d\\d:\\d\\d\\)</font>.*在地平线下</font>"));
            }
        }
        assertTrue(lastUp > 10 && lastUp < firstDown && firstDown < rows.size());
        assertTrue(rows.get(rowOf(rows, "土星")).contains("升起时间："));   // Saturn set in the evening

        // City-centre sky: faint galaxies turn too faint; naked eye: double stars need more power. Both sink.
        select(hj, 5);
        rows = items(lv);
        String m51 = rows.get(rowOf(rows, "M51 涡状星系"));
        assertTrue(m51, m51.startsWith("<font color='#303030'>") && m51.contains("当前条件下太暗，难以观测"));
        assertTrue(rowOf(rows, "M51 涡状星系") > rowOf(rows, "参宿四"));
        select(wyj, 0);
        rows = items(lv);
        String bh2 = rows.get(rowOf(rows, "北河二(双星表)"));
        assertTrue(bh2, bh2.startsWith("<font color='#303030'>") && bh2.contains("望远镜倍率不够"));

        // 12:00 UTC: the list is recomputed for that hour; picking the moon shows its altitude then, even
        // after another pick has put the native time back.
        select(sj, 1);
        rows = items(lv);
        int moon = rowOf(rows, "月亮");
        int then = gaodu(rows.get(moon));
        click(lv, rowOf(rows, "参宿四"));
        assertEquals("参宿四", text(a, R.id.gotoactivity_textView2));
        click(lv, moon);
        assertEquals("月亮", text(a, R.id.gotoactivity_textView2));
        assertEquals(then, gaodu(text(a, R.id.gotoactivity_textView3)));
        assertTrue(Math.abs(then - 60) > 10);   // 60° at 14:00

        // A free user's pick on page 4 passes the daily count dialog, then goes back to the start.
        AlertDialog d = ok(a);
        assertTrue(shadowOf(d).getMessage().toString().contains("今天已定位0次"));
        yes(d);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("月亮", shadowOf(a).getResultIntent().getStringExtra("extra_data_mdd"));
        assertEquals(5, shadowOf(a).getResultIntent().getIntExtra("extra_data_type", 0));
    }

    /** By day: only the coming night's hours, the third preselected and the rows computed for it. */
    @Test
    public void byDayRecommendationsAreForTheComingNight() {
        GotoActivity a = openGoto(start("2024-01-20 04:00:00", false), 4);   // noon in Beijing
        View p = page(a, gotoFragment3.class);
        Spinner sj = p.findViewById(R.id.gotofragment3_spinner1);
        assertEquals(nightHours(), items(sj));
        assertEquals("2024-01-20 14:00:00", sj.getSelectedItem());
        String first = items((ListView) p.findViewById(R.id.ListView1)).get(0);
        assertTrue(first, first.contains("<big>月亮</font>") && first.contains("落下时间："));   // high at 22:00, only rising at noon

        // The night before new moon the waning sliver, past 337.5°, is named new moon again.
        p = page(openGoto(start("2024-02-09 14:00:00", false), 4), gotoFragment3.class);
        List<String> rows = items((ListView) p.findViewById(R.id.ListView1));
        assertTrue(rows.get(rowOf(rows, "月亮")), rows.get(rowOf(rows, "月亮")).contains("% 新月 "));
    }

    /** Named catalogs, coordinate tables as name(catalog)#RA#Dec, files/hxxb.dau rewritten from the native table. */
    @Test
    public void catalogsListObjectsAndCoordinateTables() throws Exception {
        CameraActivity cam = start(null, false);
        File hx = new File(cam.getFilesDir(), "hxxb.dau");
        Files.write(hx.toPath(), "1\n旧 赤经：000000 赤纬：+00°00′00″\n".getBytes(StandardCharsets.UTF_8));
        GotoActivity a = openGoto(cam, 5);

        List<String> table = Files.readAllLines(hx.toPath(), StandardCharsets.UTF_8);
        assertTrue(table.size() > 50);
        assertEquals(table.size() - 1, Integer.parseInt(table.get(0)));
        for (String l : table.subList(1, table.size()))
            assertTrue(l, l.matches("\\S+ 赤经：\\d{6} 赤纬：[+-]\\d\\d°\\d\\d′\\d\\d″"));
        assertTrue(table.stream().anyMatch(l -> l.startsWith("天狼星 ")));

        View p = page(a, gotoFragment10.class);
        Spinner xb = p.findViewById(R.id.gotofragment10_spinner);
        assertEquals(Arrays.asList("梅西耶天体表 （可切换）", "科德韦尔天体表 （可切换）", "梅洛特天体表 （可切换）",
                "恒星星表 （可切换）", "双星表 （可切换）"), items(xb));
        ListView lv = p.findViewById(R.id.gotofragment10_ListView1);
        assertEquals(110, lv.getAdapter().getCount());
        assertTrue(items(lv).get(30).contains("M31 仙女座星系"));
        click(lv, 30);
        assertEquals("梅西耶天体表 M31 仙女座星系", text(a, R.id.gotoactivity_textView2));
        assertTrue(text(a, R.id.gotoactivity_textView3).startsWith("当前高度："));

        // The star table is read back from files/hxxb.dau, and its rows resolve as coordinates.
        select(xb, 3);
        assertEquals(table.size() - 1, lv.getAdapter().getCount());
        int sirius = 0;
        while (!table.get(sirius + 1).startsWith("天狼星 ")) sirius++;
        click(lv, sirius);
        String[] f = table.get(sirius + 1).split(" ");
        assertEquals("天狼星(恒星星表)#" + f[1].substring(3) + "#" + f[2].substring(3), text(a, R.id.gotoactivity_textView2));
        assertTrue(text(a, R.id.gotoactivity_textView3).startsWith("当前高度："));

        select(xb, 4);
        assertEquals(21, lv.getAdapter().getCount());
        click(lv, 0);
        String key = "辇道增七(双星表)#193043#+27°57′35″";
        assertEquals(key, text(a, R.id.gotoactivity_textView2));
        assertTrue(text(a, R.id.gotoactivity_textView3).startsWith("当前高度："));
        // The name holds 表, so a free user's pick passes the daily count dialog.
        yes(ok(a));
        assertEquals(key, shadowOf(a).getResultIntent().getStringExtra("extra_data_mdd"));
        assertEquals(6, shadowOf(a).getResultIntent().getIntExtra("extra_data_type", 0));
    }

    /** Free users: ten limited picks a day; the 11th is refused, a new day starts again from zero. */
    @Test
    public void eleventhLimitedPickInADayIsRefused() {
        CameraActivity cam = start("2024-01-20 14:00:00", false);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cam);
        sp.edit().putInt("agtpzrx_dayi", Integer.parseInt(today())).putInt("agtpzrx_gotocount", 9).commit();

        GotoActivity a = openGoto(cam, 4);
        click(page(a, gotoFragment3.class).findViewById(R.id.ListView1), 0);
        AlertDialog d = ok(a);
        assertTrue(shadowOf(d).getMessage().toString().contains("每天可定位星表和推荐目标10次，今天已定位9次"));
        yes(d);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(10, sp.getInt("agtpzrx_gotocount", 0));

        a = openGoto(cam, 5);
        click(page(a, gotoFragment10.class).findViewById(R.id.gotofragment10_ListView1), 0);
        d = ok(a);
        assertTrue(shadowOf(d).getMessage().toString().contains("今天已定位10次"));
        yes(d);
        assertFalse(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals(10, sp.getInt("agtpzrx_gotocount", 0));

        sp.edit().putInt("agtpzrx_dayi", 20240101).commit();   // the last picks were on another day
        a = openGoto(cam, 4);
        click(page(a, gotoFragment3.class).findViewById(R.id.ListView1), 0);
        d = ok(a);
        assertTrue(shadowOf(d).getMessage().toString().contains("今天已定位0次"));
        yes(d);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(1, sp.getInt("agtpzrx_gotocount", 0));
    }

    /** Page 4 in red mode uses its red layout and red row colours. */
    @Test
    public void recommendationsInRedMode() {
        GotoActivity a = openGoto(start("2024-01-20 14:00:00", true), 4);
        View p = page(a, gotoFragment3.class);
        assertEquals(a.getColor(R.color.color_redmode_bg), ((android.graphics.drawable.ColorDrawable) p.getBackground()).getColor());
        List<String> rows = items((ListView) p.findViewById(R.id.ListView1));
        assertTrue(rows.get(0), rows.get(0).startsWith("<font color='#800000'><big><big>月亮</font>"));
        for (String r : rows) assertTrue(r, r.matches("<font color='#[368]00000'>.*") && !r.contains("#808080"));
    }
}
