/*
 * Drives the observation-record screens under Robolectric. Records are either added through
 * CameraActivity and addgcjlActivity or written straight into gcjl.txt in the files dir. They are
 * then read back by gcjlActivity's records and observed-object tabs and by GotoActivity. Each
 * activity is fully set up and the main looper drained before views are read. List rows are taken
 * by asking the adapter to build each row and reading its text1. State written by one screen is
 * read by the next one within the same test.
 */
package com.privilio.aiguantian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /** Two days of records in the native file layout (time, success, target, description). */
    private static final String[] LIANGTIAN = {
            "2026-03-05 21:00:00\t1\tM31 仙女座星系\t甲",
            "2026-03-05 21:30:00\t0\tM42 猎户座大星云\t失败",
            "2026-03-06 20:00:00\t1\tM31 仙女座星系\t乙",
            "2026-03-06 20:10:00\t1\tC14 英仙座双星团\t丙",
            "2026-03-06 20:20:00\t1\tM45 昴星团\t丁",
    };

    /**
     * Runs the tasks already posted to the main looper. Without this, work a screen posts during
     * setup would not have run when the asserts read its views.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Joins the lines with newlines plus a trailing one and writes them as UTF-8, replacing any
     * existing gcjl.txt, so the test starts from exactly these records.
     */
    private static void writeRecords(String... lines) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gcjl.txt");
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible; idle()
     * afterwards lets work posted in those steps finish.
     */
    private static <T extends Activity> T start(Class<T> c, Intent it) {
        T a = Robolectric.buildActivity(c, it).setup().get();
        idle();
        return a;
    }

    /**
     * redmode travels as the int extra extra_data_redmode; these tests pass 0, or 1 together with
     * the stored agtpzrx_hongmengi preference.
     */
    private static gcjlActivity records(int redmode) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), gcjlActivity.class);
        return start(gcjlActivity.class, it.putExtra("extra_data_redmode", redmode));
    }

    /**
     * Each row is built fresh from the adapter with a null convertView, so all rows are read even
     * if the ListView never laid them out.
     */
    private static List<String> rows(ListView lv) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            r.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.text1)).getText().toString());
        return r;
    }

    /**
     * Position and id are both passed as i.
     */
    private static void tap(ListView lv, int i) {
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** Through the start: a picked description gets magnitude, altitude and the remembered fields. */
    @Test
    public void addRecordComposesStoresAndSurvivesRestart() {
        // The records button on the start screen opens a picker whose result carries
        // extra_data_mdd. Feeding that result back sets the target, which the add button then
        // forwards to addgcjlActivity.
        CameraActivity cam = start(CameraActivity.class, null);
        cam.findViewById(R.id.cameraactivity_button_gcjl).performClick();
        shadowOf(cam).receiveResult(shadowOf(cam).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("extra_data_mdd", "M31 仙女座星系"));
        cam.findViewById(R.id.cameraactivity_button_addgcjl).performClick();
        // This intent is reused for screens b and c, so each of them opens on the same target.
        Intent it = shadowOf(cam).getNextStartedActivity();

        addgcjlActivity a = start(addgcjlActivity.class, it);
        assertEquals("M31 仙女座星系", text(a, R.id.addgcjlactivity_textView_mb));
        ListView lv = a.findViewById(R.id.addgcjlactivity_ListView);
        assertEquals(11, lv.getAdapter().getCount());   // gcmssk.dau's 10 and the failure item
        tap(lv, 0);
        assertEquals("成功找到，目标清晰可见", text(a, R.id.addgcjlactivity_editText_miaoshu));
        ((EditText) a.findViewById(R.id.addgcjlactivity_editText_tiaojian)).setText("晴朗无月");
        ((EditText) a.findViewById(R.id.addgcjlactivity_editText_didian)).setText("郊外");
        ((EditText) a.findViewById(R.id.addgcjlactivity_editText_shebei)).setText("80mm折射镜");
        // The record button stores the entry and finishes the screen with RESULT_OK.
        a.findViewById(R.id.addgcjlactivity_button_jl).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // The fields come back; a text over 200 characters is refused with the hint.
        addgcjlActivity b = start(addgcjlActivity.class, it);
        // Reopened with the same intent, the screen shows the three earlier field values, so they
        // are kept outside the activity instance.
        assertEquals("晴朗无月", text(b, R.id.addgcjlactivity_editText_tiaojian));
        assertEquals("郊外", text(b, R.id.addgcjlactivity_editText_didian));
        assertEquals("80mm折射镜", text(b, R.id.addgcjlactivity_editText_shebei));
        ((EditText) b.findViewById(R.id.addgcjlactivity_editText_miaoshu)).setText(new String(new char[190]).replace('\0', '星'));
        // A 190-character description is refused although it is under 200, so the checked length
        // is not the description field's own length alone.
        b.findViewById(R.id.addgcjlactivity_button_jl).performClick();
        assertFalse(b.isFinishing());
        assertEquals("描述太长，请删减后再记录", text(b, R.id.addgcjlactivity_textView_ts));

        // "Don't record" ticked: the screen closes but nothing is stored.
        b.findViewById(R.id.addgcjlactivity_checkBox).performClick();
        ListView lvb = b.findViewById(R.id.addgcjlactivity_ListView);
        // Index 10 is the failure item appended after the ten stock descriptions.
        tap(lvb, 10);
        assertEquals("失败", text(b, R.id.addgcjlactivity_editText_miaoshu));
        b.findViewById(R.id.addgcjlactivity_button_jl).performClick();
        // The screen finishes with the box ticked, yet the query below finds only two records,
        // those from screens a and c.
        assertTrue(b.isFinishing());
        // The next screen opens with the box clear and records again.
        addgcjlActivity c = start(addgcjlActivity.class, it);
        // Item 1 is the second stock description. Its text reappears in the newest row below with
        // the magnitude appended.
        tap(c.findViewById(R.id.addgcjlactivity_ListView), 1);
        c.findViewById(R.id.addgcjlactivity_button_jl).performClick();

        // A restart: the native side leaves this data dir, and the next screen reads it again.
        b.setdatadirJNI(new File(b.getCacheDir(), "anders").getAbsolutePath());
        gcjlActivity g = records(0);
        assertTrue(text(g, R.id.gcjlfragment_textView).startsWith("共找到2条观测记录"));
        List<String> r = rows(g.findViewById(R.id.gcjlfragment_ListView));
        assertEquals(2, r.size());
        // Row 0 is screen c's record. It is the second success on M31, so it is numbered 第2次.
        assertTrue(r.get(0), r.get(0).contains("第2次成功观测") && r.get(0).contains("成功找到，目标较暗，需用余光才能看到 星等：3.4"));
        // The altitude is matched loosely, allowing an optional arrow and signed numbers, because
        // it depends on the actual time the record was made.
        assertTrue(r.get(1), r.get(1).matches("(?s)\\s*M31 仙女座星系\\s+\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d 第1次成功观测\\s+"
                + "成功找到，目标清晰可见 星等：3\\.4 高度：[↑↓]?-?\\d+°/-?\\d+ 条件：晴朗无月 地点：郊外 设备：80mm折射镜"));
    }

    /** The newest day first, then the whole month; per-catalog counts; tap returns; share sheet. */
    @Test
    public void recordsTabQueriesDaysReturnsTargetAndShares() throws Exception {
        // Five lines over two days: four successes on three objects and one failure on M42.
        writeRecords(LIANGTIAN);
        gcjlActivity g = records(0);
        ListView lv = g.findViewById(R.id.gcjlfragment_ListView);
        // The default query shows the newest day, 2026-03-06. Its three records give catalog
        // counts that add up to 4, so one object falls in two catalogs.
        assertEquals("共找到3条观测记录(梅西耶天体表：2  科德韦尔天体表：1  梅洛特天体表：1)\n"
                + "其中3个天体成功观测(梅西耶天体表：2  科德韦尔天体表：1  梅洛特天体表：1)", text(g, R.id.gcjlfragment_textView));
        List<String> r = rows(lv);
        assertEquals(3, r.size());
        assertTrue(r.get(0), r.get(0).contains("M45 昴星团"));
        // Rows run newest first, so M31 at 20:00 is last. It is numbered 第2次 because the earlier
        // success on 2026-03-05 counts too, even though it is outside the query.
        assertTrue(r.get(2), r.get(2).contains("M31 仙女座星系") && r.get(2).contains("2026-03-06 20:00:00 第2次成功观测"));

        Spinner tian = g.findViewById(R.id.gcjlfragment_spinner3);
        // Positions 0 to 30 are days 1 to 31 (position 4 is day 5), so position 31 selects the
        // whole month.
        tian.setSelection(31);   // all days of 2026-3
        idle();
        g.findViewById(R.id.gcjlfragment_button).performClick();
        // For the whole month there are five records but still three successful objects: M42
        // failed and M31 succeeded twice, so first-catalog records are 3 while objects stay at 2.
        assertEquals("共找到5条观测记录(梅西耶天体表：3  科德韦尔天体表：1  梅洛特天体表：1)\n"
                + "其中3个天体成功观测(梅西耶天体表：2  科德韦尔天体表：1  梅洛特天体表：1)", text(g, R.id.gcjlfragment_textView));
        r = rows(lv);
        assertEquals(5, r.size());
        // The M42 failure at 21:30 on the 5th sorts after all records of the 6th and before M31 at
        // 21:00.
        assertTrue(r.get(3), r.get(3).contains("M42 猎户座大星云") && r.get(3).contains("观测失败"));
        assertTrue(r.get(4), r.get(4).contains("2026-03-05 21:00:00 第1次成功观测"));

        tian.setSelection(4);    // 2026-3-5
        idle();
        g.findViewById(R.id.gcjlfragment_button).performClick();
        // Day 5 holds two records, the M31 success and the M42 failure.
        assertTrue(text(g, R.id.gcjlfragment_textView).startsWith("共找到2条观测记录"));

        // Sharing renders the current result to share/fx.png in the cache dir and offers it
        // through the file provider URI inside a chooser.
        g.findViewById(R.id.gcjlfragment_button_fx).performClick();
        Intent chooser = shadowOf(g).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri u = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.privilio.aiguantian.fileprovider", u.getAuthority());
        Bitmap bmp;
        try (FileInputStream in = new FileInputStream(new File(g.getCacheDir(), "share/fx.png"))) {
            bmp = BitmapFactory.decodeStream(in);
        }
        assertTrue(bmp.getWidth() > 500 && bmp.getHeight() > 500);

        // On day 5 sorted newest first, row 1 is M31 (21:00 comes after 21:30). Tapping it
        // finishes the screen with that target as extra_data_mdd.
        tap(lv, 1);
        assertTrue(g.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        assertEquals("M31 仙女座星系", shadowOf(g).getResultIntent().getStringExtra("extra_data_mdd"));
    }

    /** Observed objects in red mode: totals with stars, brief and detailed lists, tap returns; gallery save; Goto row count. */
    @Test
    public void observedTabTotalsListsGalleryAndGotoCount() throws Exception {
        writeRecords(LIANGTIAN);
        // commit() writes both preferences synchronously before gcjlActivity and GotoActivity read
        // them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("agtpzrx_hongmengi", 1).putInt("gotoactivity_pageitem", 2).commit();
        gcjlActivity g = records(1);
        TextView zong = g.findViewById(R.id.ygcfragment_textView);
        // The totals span all records, not one day: 2 of 110, 1 of 109 and 1 of 242, with 3
        // distinct objects overall.
        assertEquals("已成功观测天体总数：3\n梅西耶天体表：2/110 ★\n科德韦尔天体表：1/109 ★\n梅洛特天体表：1/242 ★",
                zong.getText().toString());
        assertEquals(g.getColor(R.color.color_redmode_text), zong.getCurrentTextColor());
        assertFalse(GotoTest.hasWhite(g.findViewById(R.id.gcjlactivity_tablayout)));
        ListView lv = g.findViewById(R.id.ygcfragment_ListView);
        List<String> r = rows(lv);
        assertEquals(3, r.size());
        // The brief form gives the name and one time per object; M45 comes first because it has
        // the newest success.
        assertTrue(r.get(0), r.get(0).matches("(?s)\\s*M45 昴星团\\s+2026-03-06 20:20:00"));
        assertTrue(r.get(2), r.get(2).contains("M31 仙女座星系"));

        ((CheckBox) g.findViewById(R.id.ygcfragment_checkBox)).performClick();
        // Ticking the box switches to the detailed form, which has the success count and the first
        // and latest times.
        r = rows(lv);
        assertEquals(3, r.size());
        assertTrue(r.get(2), r.get(2).matches("(?s)\\s*M31 仙女座星系\\s+成功次数：2\\s+首次：2026-03-05 21:00:00\\s+最近：2026-03-06 20:00:00"));
        // M45 has a single success, so its detailed row has no latest line.
        assertFalse(r.get(0), r.get(0).contains("最近："));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The shadow content resolver hands this stream to the image URI ending in 1, so the saved
        // PNG bytes can be decoded here.
        shadowOf(g.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), png);
        ((Button) g.findViewById(R.id.ygcfragment_button_fx)).performClick();
        Bitmap bmp = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
        assertTrue(bmp.getWidth() > 500 && bmp.getHeight() > 500);
        // The toast uses a custom view, so its text is read from toast_text.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("图片已保存到相册", toast.getText().toString());

        tap(lv, 1);
        // In the list sorted newest first, row 1 is C14 at 20:10.
        assertEquals("C14 英仙座双星团", shadowOf(g).getResultIntent().getStringExtra("extra_data_mdd"));

        GotoActivity go = start(GotoActivity.class, new Intent(g, GotoActivity.class));
        // Index 2 matches the stored gotoactivity_pageitem. Its rows show success counts taken
        // from the same record file, 2 for M31.
        Fragment cx = (Fragment) go.list.get(2);
        List<String> gr = rows(cx.getView().findViewById(R.id.ListView1));
        assertTrue(gr.get(0), gr.get(0).startsWith("M31 仙女座星系") && gr.get(0).contains("已成功观测次数:2"));
    }
}
