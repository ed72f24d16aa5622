/*
 * Drives each settings-style screen under Robolectric. Values are typed or clicked into views and
 * OK or Cancel is pressed. What was kept is then shown by the result code, the result intent
 * extras, the latest toast, or a freshly opened instance of the same screen, so persistence rests
 * on what the screen stored rather than on view state. The range screens are probed with one value
 * outside their bounds and one inside. dhyysetActivity is round-tripped over each pair of extras
 * it can show.
 */
package com.privilio.aiguantian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screens, each opened as CameraActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * setup() takes the activity through create, start and resume and makes it visible before it
     * is returned.
     */
    private static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static <T extends Activity> T open(Class<T> c) {
        return open(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Gives only the most recent toast's text, so each check must follow the click that raised it.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The drawing toggle of row i (set.dau order). */
    private static CheckBox row(SetActivity a, int i) {
        // The list is measured and laid out by hand so that getChildAt(i) has child views.
        // getChildAt counts visible children, so i matches the data row only while the list is
        // unscrolled.
        ListView l = a.findViewById(R.id.setactivity_listview);
        l.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 1080, 3000);
        return l.getChildAt(i).findViewById(R.id.mysetlist_checkbox1);
    }

    /** A toggle, the brightness and the zoom factor are stored on OK and shown by a new screen; Cancel drops. */
    @Test
    public void setActivityStoresOnOkOnly() {
        SetActivity a = open(SetActivity.class);
        // Thirteen rows; row 1 is the constellation-figure toggle, which is off on a fresh start.
        assertEquals(13, ((ListView) a.findViewById(R.id.setactivity_listview)).getCount());
        assertEquals("星座图形", row(a, 1).getText().toString());
        assertFalse(row(a, 1).isChecked());
        row(a, 1).performClick();
        ((SeekBar) a.findViewById(R.id.seekBar_xztxld)).setProgress(30);
        type(a, R.id.setactivity_editText, "2");
        // button1 is OK: the toggle, brightness 30 and zoom factor 2 are stored, and RESULT_OK is
        // set.
        click(a, R.id.setactivity_button1);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        a = open(SetActivity.class);
        assertTrue(row(a, 1).isChecked());
        assertEquals(30, ((SeekBar) a.findViewById(R.id.seekBar_xztxld)).getProgress());
        assertEquals("2", ((EditText) a.findViewById(R.id.setactivity_editText)).getText().toString());
        // Row 1 goes off and row 0 flips, then Cancel (button2) is pressed. The new screen shows
        // both rows on; row 0 was never stored, so on is its default.
        row(a, 1).performClick();
        row(a, 0).performClick();
        click(a, R.id.setactivity_button2);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        a = open(SetActivity.class);
        assertTrue(row(a, 0).isChecked());
        assertTrue(row(a, 1).isChecked());

        // Typing over a selection or before the dot is checked as the value it makes; a decimal factor is stored rounded.
        EditText z = a.findViewById(R.id.setactivity_editText);
        // Replacing the 2 with 3 is checked as the whole resulting text, 3, and is accepted.
        z.getText().replace(0, 1, "3");
        assertEquals("3", z.getText().toString());
        z.setText("2.25");
        // In 2.25, replacing the first character gives 1.25, which is accepted as a whole.
        z.getText().replace(0, 1, "1");
        assertEquals("1.25", z.getText().toString());
        click(a, R.id.setactivity_button1);
        a = open(SetActivity.class);
        // The 1.25 saved on OK comes back as 1.
        assertEquals("1", ((EditText) a.findViewById(R.id.setactivity_editText)).getText().toString());
    }

    /** A free user picks the watermark mode, which is stored natively; the text stays locked. */
    @Test
    public void sysetActivityModeStoredTextLocked() {
        SysetActivity a = open(SysetActivity.class);
        CheckBox on = a.findViewById(R.id.sysetactivity_checkBox1);
        EditText text = a.findViewById(R.id.sysetactivity_edit1);
        // For a free user the watermark on-box is checked but disabled, the text field is disabled
        // and button3 is hidden.
        assertTrue(on.isChecked());
        assertFalse(on.isEnabled());
        assertFalse(text.isEnabled());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.sysetactivity_button3).getVisibility());
        assertEquals("手机天文观测", text.getText().toString());
        assertTrue(((RadioButton) a.findViewById(R.id.sysetactivity_radioButton1)).isChecked());
        click(a, R.id.sysetactivity_radioButton2);
        // Text can still be set on the disabled field. After OK, a reopened screen shows the
        // default again, and no agtpzrx_shuiyin key reaches the default preferences.
        text.setText("我的水印");
        click(a, R.id.sysetactivity_button1);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        a = open(SysetActivity.class);
        // The second radio choice survives, although it is not among the default preferences
        // checked below.
        assertTrue(((RadioButton) a.findViewById(R.id.sysetactivity_radioButton2)).isChecked());
        assertEquals("手机天文观测", ((EditText) a.findViewById(R.id.sysetactivity_edit1)).getText().toString());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).contains("agtpzrx_shuiyin"));
    }

    /** JPEG quality 85 is kept, 50 is not; the flag is kept. */
    @Test
    public void newsetActivityKeepsQualityFrom80() {
        NewsetActivity a = open(NewsetActivity.class);
        // 85 and the ticked checkbox are saved on OK.
        type(a, R.id.sysetactivity_edit1, "85");
        click(a, R.id.sysetactivity_checkBox1);
        click(a, R.id.sysetactivity_button1);
        a = open(NewsetActivity.class);
        assertEquals("85", ((EditText) a.findViewById(R.id.sysetactivity_edit1)).getText().toString());
        assertTrue(((CheckBox) a.findViewById(R.id.sysetactivity_checkBox1)).isChecked());
        // 50 is rejected, and the stored 85 stays in place.
        type(a, R.id.sysetactivity_edit1, "50");
        click(a, R.id.sysetactivity_button1);
        a = open(NewsetActivity.class);
        assertEquals("85", ((EditText) a.findViewById(R.id.sysetactivity_edit1)).getText().toString());
        // 95.5 is accepted and rounded to the nearest whole number, giving 96.
        type(a, R.id.sysetactivity_edit1, "95.5");
        click(a, R.id.sysetactivity_button1);
        a = open(NewsetActivity.class);
        assertEquals("96", ((EditText) a.findViewById(R.id.sysetactivity_edit1)).getText().toString());
    }

    /** The focal-length range, the auto-match box for 0, the date check and the locked pro box. */
    @Test
    public void jiaojuActivityChecksFocalLengthAndDate() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), JiaojuActivity.class);
        // The starting extras are an empty time, focal length 0 and a non-pro user.
        i.putExtra("extra_data_sj", "").putExtra("extra_data_jj", 0f).putExtra("extra_data_ispro", false);
        JiaojuActivity a = open(JiaojuActivity.class, i);

        // 250 is outside 10 to 200, so the range toast appears instead of a result.
        type(a, R.id.JiaojuText, "250");
        click(a, R.id.button);
        assertEquals("请输入 0 或 10～200之间的焦距", toast());
        // 0 passes the range check but is answered with the auto-match toast.
        type(a, R.id.JiaojuText, "0");
        click(a, R.id.button);
        assertEquals(a.getString(R.string.jiaojuactivity_yxzzdppjj), toast());
        // Ticking checkBox3 for a non-pro user makes OK raise a dialog instead. It is dismissed
        // with its positive button, and the box is clicked again to clear it.
        click(a, R.id.jjactivity_checkBox3);
        click(a, R.id.button);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.jiaojuactivity_xyzyb), shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(a, R.id.jjactivity_checkBox3);
        type(a, R.id.JiaojuText, "35");
        // February 30 does not exist, so the date gets the format-error toast and the screen stays
        // open.
        type(a, R.id.RiqiText, "2024-02-30 22:00:00");
        click(a, R.id.button);
        assertEquals(a.getString(R.string.riqigeshiyouwu), toast());
        assertFalse(a.isFinishing());

        // Full-width colons are accepted and come back as ASCII colons in extra_data_sj.
        type(a, R.id.RiqiText, "2024-10-15 22：00：00");
        click(a, R.id.button);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(35f, shadowOf(a).getResultIntent().getFloatExtra("extra_data_jj", -1), 0);
        assertEquals("2024-10-15 22:00:00", shadowOf(a).getResultIntent().getStringExtra("extra_data_sj"));
    }

    /** Focal coefficient 6.5 refused, 0.2 returned. */
    @Test
    public void jjxsActivityRange() {
        JjxsActivity a = open(JjxsActivity.class);
        // A refused value shows the range toast and leaves the screen open. An accepted one
        // finishes with RESULT_OK and the float extra.
        type(a, R.id.JjxsText, "6.5");
        click(a, R.id.jjxtbutton);
        assertEquals(a.getString(R.string.jjxsform_qsrfw), toast());
        assertFalse(a.isFinishing());
        type(a, R.id.JjxsText, "0.2");
        click(a, R.id.jjxtbutton);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(0.2f, shadowOf(a).getResultIntent().getFloatExtra("extra_data_jjxs", -1), 0);
    }

    /** System focal length 19 refused, 28 returned. */
    @Test
    public void sysjjActivityRange() {
        sysjjActivity a = open(sysjjActivity.class);
        // 19 falls below the accepted range; 28 is returned as extra_data_xzjj.
        type(a, R.id.sysjjactivity_JjEdit, "19");
        click(a, R.id.sysjjactivity_button1);
        assertEquals(a.getString(R.string.sysjjactivity_qsrfw), toast());
        assertFalse(a.isFinishing());
        type(a, R.id.sysjjactivity_JjEdit, "28");
        click(a, R.id.sysjjactivity_button1);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(28f, shadowOf(a).getResultIntent().getFloatExtra("extra_data_xzjj", -1), 0);
    }

    /** Every (aztype, anzhuangtype) the screen can show comes back unchanged on OK; a new pick maps back. */
    @Test
    public void dhyysetActivityMapsBothWays() {
        // For each pair, checkBox1 is checked exactly when aztype is above 0, and OK must return
        // both values unchanged.
        int[][] cases = {{0, 0}, {0, 1}, {0, 2}, {1, 2}, {2, 0}, {2, 1}};
        for (int[] c : cases) {
            dhyysetActivity a = open(dhyysetActivity.class, guide(c[0], c[1]));
            assertEquals(c[0] > 0, ((CheckBox) a.findViewById(R.id.dhyysetactivity_checkBox1)).isChecked());
            click(a, R.id.dhyysetactivity_button1);
            Intent r = shadowOf(a).getResultIntent();
            assertEquals(c[0], r.getIntExtra("extra_data_aztype", -1));
            assertEquals(c[1], r.getIntExtra("extra_data_anzhuangtype", -1));
        }
        // From (0, 0), picking radioButton3 and ticking checkBox1 returns aztype 2 and
        // anzhuangtype 1, the (2, 1) case above.
        dhyysetActivity a = open(dhyysetActivity.class, guide(0, 0));
        assertTrue(((RadioButton) a.findViewById(R.id.dhyysetactivity_radioButton1)).isChecked());
        click(a, R.id.dhyysetactivity_radioButton3);
        click(a, R.id.dhyysetactivity_checkBox1);
        click(a, R.id.dhyysetactivity_button1);
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("extra_data_aztype", -1));
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("extra_data_anzhuangtype", -1));
    }

    /**
     * Builds the intent with the two int extras that dhyysetActivity reads on start.
     */
    private static Intent guide(int aztype, int anzhuangtype) {
        return new Intent(RuntimeEnvironment.getApplication(), dhyysetActivity.class)
                .putExtra("extra_data_aztype", aztype).putExtra("extra_data_anzhuangtype", anzhuangtype);
    }
}
