/*
 * Robolectric tests of the start screen. One test renders it to a png. The others press buttons,
 * read the started intent with press, and feed back a result with answer, which pauses and resumes
 * the activity the way a real return does. They check the extras each screen receives and how
 * returned values reach Camera2View, SharedPreferences, the next launch and the target line.
 */
package com.privilio.aiguantian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    /** The start: CameraActivity opens; its screen is written to target/cameraactivity.png. */
    @Test
    public void startsAndWritesScreen() throws Exception {
        // The decor view is laid out at a fixed 1080x1920, because Robolectric gives windows no
        // real size.
        ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class).setup();
        View v = c.get().getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        Bitmap b = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(new File("target/cameraactivity.png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** Opens the start and takes away its permission request. */
    private static ActivityController<CameraActivity> open() {
        ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class).setup();
        // This consumes the permission request, so the first press() sees the screen it started.
        shadowOf(c.get()).getNextStartedActivityForResult();
        return c;
    }

    private static CameraActivity start() {
        return open().get();
    }

    /** Clicks a button and returns the screen it started (null if none). */
    private static Intent press(CameraActivity a, int id) {
        a.findViewById(id).performClick();
        // This consumes the next started activity; it is null when the click started nothing.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        return r == null ? null : r.intent;
    }

    /** The screen returns: the start is paused meanwhile and resumes after the result. */
    private static void answer(ActivityController<CameraActivity> c, Intent started, Intent data) {
        // The pause before the result and the resume after it make onResume run with the new
        // state, as on a device.
        c.pause();
        shadowOf(c.get()).receiveResult(started, Activity.RESULT_OK, data);
        c.resume();
    }

    private static String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    /** Each button opens its screen with the extras that screen reads. */
    @Test
    public void buttonsStartScreensWithExtras() {
        ActivityController<CameraActivity> c = open();
        CameraActivity a = c.get();
        // With no target yet, add-record starts nothing and shows the toast.
        assertNull(press(a, R.id.cameraactivity_button_addgcjl));
        assertEquals(a.getString(R.string.gotoactivity_qxzmb), ShadowToast.getTextOfLatestToast());
        int[] ids = {R.id.cameraactivity_button_gcjl, R.id.cameraactivity_button_set,
                R.id.cameraactivity_button_syset, R.id.cameraactivity_button_newset};
        Class<?>[] screens = {gcjlActivity.class, SetActivity.class, SysetActivity.class, NewsetActivity.class};
        // These four screens get no extras that the test checks.
        for (int k = 0; k < ids.length; k++) assertEquals(screens[k].getName(), cls(press(a, ids[k])));

        Intent i = press(a, R.id.cameraactivity_button_goto);
        assertEquals(GotoActivity.class.getName(), cls(i));
        // The true default proves the extra is present and false.
        assertFalse(i.getBooleanExtra("extra_data_isdhfzxx", true));
        assertEquals(0, i.getIntExtra("extra_data_redmode", -1));
        // With no set time, the Goto press stores the "now" label.
        assertEquals("现在", PreferenceManager.getDefaultSharedPreferences(a).getString("cameraactivity_datetime_name", ""));
        i = press(a, R.id.cameraactivity_button_jiaoju);
        assertEquals(JiaojuActivity.class.getName(), cls(i));
        assertEquals("", i.getStringExtra("extra_data_sj"));
        // This expects the app-name strings to differ in the test resources.
        assertFalse(i.getBooleanExtra("extra_data_ispro", true));
        i = press(a, R.id.cameraactivity_button_jjxs);
        assertEquals(JjxsActivity.class.getName(), cls(i));
        assertTrue(i.hasExtra("extra_data_jjxs"));
        i = press(a, R.id.cameraactivity_button_sysjj);
        assertEquals(sysjjActivity.class.getName(), cls(i));
        assertTrue(i.hasExtra("extra_data_xzjj") && i.hasExtra("extra_data_jj"));

        // Clicking toggles the checkbox on, so the next screen receives 1.
        a.findViewById(R.id.cameraactivity_checkBox_redmode).performClick();
        i = press(a, R.id.cameraactivity_button_dhyyset);
        assertEquals(dhyysetActivity.class.getName(), cls(i));
        assertEquals(1, i.getIntExtra("extra_data_redmode", -1));
        answer(c, i, new Intent().putExtra("extra_data_aztype", 2).putExtra("extra_data_anzhuangtype", 1));
        assertEquals(1, a.camera2View.anzhuangtype);
        // A fresh start shares SharedPreferences, so it proves that both settings were persisted.
        a = start();
        assertEquals(1, a.camera2View.anzhuangtype);
        i = press(a, R.id.cameraactivity_button_dhyyset);
        assertEquals(2, i.getIntExtra("extra_data_aztype", -1));
        assertEquals(1, i.getIntExtra("extra_data_anzhuangtype", -1));
    }

    /** A system focal length from sysjj reaches Camera2View and is offered again. */
    @Test
    public void sysjjResultReachesCamera() {
        ActivityController<CameraActivity> c = open();
        CameraActivity a = c.get();
        Intent i = press(a, R.id.cameraactivity_button_sysjj);
        // new Intent(i) carries the extras that were sent, and 28 overrides xzjj.
        answer(c, i, new Intent(i).putExtra("extra_data_xzjj", 28f));
        assertEquals(28f, a.camera2View.mm35focuslength_xz, 0);
        assertEquals(28f, PreferenceManager.getDefaultSharedPreferences(a).getFloat("mm35focuslength_xz", 0), 0);
        // The next launch offers the stored value again.
        assertEquals(28f, press(a, R.id.cameraactivity_button_sysjj).getFloatExtra("extra_data_xzjj", 0), 0);
    }

    /**
     * A Jiaoju date becomes the native time and the prefs; then a Goto target shows on
     * the line with its altitude at that time (M31 at 39.9N 116.4E, 2024-10-15 22:00 UTC: 18.5°).
     */
    @Test
    public void jiaojuTimeAndGotoTargetOnTheLine() {
        ActivityController<CameraActivity> c = open();
        CameraActivity a = c.get();
        TextView line = a.findViewById(R.id.cameraactivity_textView_mb);
        assertEquals(a.getString(R.string.cameraactivity_wmb), line.getText().toString());
        Intent i = press(a, R.id.cameraactivity_button_jiaoju);
        // A time string puts the screen into set-time mode.
        answer(c, i, new Intent(i).putExtra("extra_data_jj", 35f).putExtra("extra_data_sj", "2024-10-15 22:00:00"));
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(a);
        assertEquals("2024-10-15 22:00:00", p.getString("cameraactivity_datetime", ""));
        assertEquals("设定时间", p.getString("cameraactivity_datetime_name", ""));
        // Both values returned by Jiaoju are sent to it again.
        i = press(a, R.id.cameraactivity_button_jiaoju);
        assertEquals("2024-10-15 22:00:00", i.getStringExtra("extra_data_sj"));
        assertEquals(35f, i.getFloatExtra("extra_data_jj", 0), 0);

        i = press(a, R.id.cameraactivity_button_goto);
        answer(c, i, new Intent().putExtra("extra_data_mdd", "M31 仙女座星系"));
        // The line is the name, spaces, the altitude label and a one-decimal value; the tolerance
        // of 1 degree absorbs small ephemeris differences.
        Matcher m = Pattern.compile("M31 仙女座星系 +高度：(-?[0-9.]+)°").matcher(line.getText());
        assertTrue(line.getText().toString(), m.matches());
        assertEquals(18.5, Double.parseDouble(m.group(1)), 1.0);

        // The last known location reaches the native side when the start resumes (London: 75.0°).
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(51.5);
        l.setLongitude(-0.1);
        l.setTime(1);
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        c.pause().resume();
        m = Pattern.compile("M31 仙女座星系 +高度：(-?[0-9.]+)°").matcher(line.getText());
        assertTrue(line.getText().toString(), m.matches());
        assertEquals(75.0, Double.parseDouble(m.group(1)), 1.0);
    }
}
