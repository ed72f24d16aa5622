package com.privilio.aiguantian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.media.Image;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;
import android.widget.EditText;
import android.widget.TextView;

import com.privilio.aiguantian.widget.Camera2View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * The camera, and the focal length and mounting settings reaching it through CameraActivity's
 * results. The device stand-in is a back camera registered with Robolectric's camera shadows:
 * 1920x1080 YUV and texture outputs, a 4.7 mm lens on a 6.4x4.8 mm sensor, ISO 100..3200,
 * exposure up to 300 ms, AE off allowed.
 * The shadows deliver no frames, so a test hands the view its frames (see deliver).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    static final Size FHD = new Size(1920, 1080);
    static final Set<Image> CLOSED = new HashSet<>();
    static final int[] HONG = {76, 85, 255}, LV = {149, 43, 21}, LAN = {29, 255, 107}, HUI = {128, 128, 128};

    /** The running start once the preview surface appeared, its camera's texture output size tex. */
    private static ActivityController<CameraActivity> start(Size tex) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = shadowOf(cc);
        s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        s.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 3200));
        s.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, new Range<>(100000L, 300000000L));
        s.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(6.4f, 4.8f));
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480)).addOutputSize(ImageFormat.YUV_420_888, FHD)
                .addOutputSize(tex).build());
        s.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{4.7f});
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES,
                new int[]{CameraMetadata.CONTROL_AE_MODE_ON, CameraMetadata.CONTROL_AE_MODE_OFF});
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", cc);
        return surface(Robolectric.buildActivity(CameraActivity.class).setup());
    }

    /** What TextureView does once its surface exists: set it, then tell the listener. */
    private static ActivityController<CameraActivity> surface(ActivityController<CameraActivity> c) {
        Camera2View v = view(c);
        SurfaceTexture st = new SurfaceTexture(0);
        v.setSurfaceTexture(st);
        v.getSurfaceTextureListener().onSurfaceTextureAvailable(st, v.getWidth(), v.getHeight());
        ms(20);
        return c;
    }

    private static Camera2View view(ActivityController<CameraActivity> c) {
        return c.get().findViewById(R.id.cameraactivity_camera2view);
    }

    /** Lets ms milliseconds pass, in the exposure loop's 20 ms steps, on the main and camera threads. */
    private static void ms(int ms) {
        for (int t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (Looper l : ShadowLooper.getAllLoopers())
                if (l.getThread().getName().equals("camera2") && l.getThread().isAlive()) shadowOf(l).idle();
        }
    }

    /** Opens a screen from the start's button and returns it to the start the way Android does. */
    private static Activity open(ActivityController<CameraActivity> c, int button, Class<? extends Activity> screen) {
        c.get().findViewById(button).performClick();
        Intent in = shadowOf(c.get()).getNextStartedActivity();
        c.pause();
        return Robolectric.buildActivity(screen, in).setup().get();
    }

    private static void back(ActivityController<CameraActivity> c, Activity a, int okbutton) {
        a.findViewById(okbutton).performClick();
        shadowOf(c.get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        c.resume();
        ms(20);
    }

    /**
     * A 1920x1080 YUV_420_888 frame as phones give it: Y rows, then U and V interleaved (pixel
     * stride 2), its quadrants (top left, top right, bottom left, bottom right) in the colours q.
     */
    private static Image frame(int[]... q) {
        long t = SystemClock.elapsedRealtimeNanos();
        int w = 1920, h = 1080;
        byte[] yb = new byte[w * h], uv = new byte[w * h / 2];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int[] k = q[(y < h / 2 ? 0 : 2) + (x < w / 2 ? 0 : 1)];
                yb[y * w + x] = (byte) k[0];
                if (y % 2 == 0 && x % 2 == 0) {
                    uv[y / 2 * w + x] = (byte) k[1];
                    uv[y / 2 * w + x + 1] = (byte) k[2];
                }
            }
        Image.Plane[] p = {plane(ByteBuffer.wrap(yb), w, 1), plane(ByteBuffer.wrap(uv, 0, uv.length - 1).slice(), w, 2),
                plane(ByteBuffer.wrap(uv, 1, uv.length - 1).slice(), w, 2)};
        return new Image() {
            public int getFormat() { return ImageFormat.YUV_420_888; }
            public int getWidth() { return w; }
            public int getHeight() { return h; }
            public long getTimestamp() { return t; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            public Plane[] getPlanes() { return p; }
            public void close() { CLOSED.add(this); }
        };
    }

    private static Image.Plane plane(ByteBuffer b, int rowstride, int pixelstride) {
        return new Image.Plane() {
            public int getRowStride() { return rowstride; }
            public int getPixelStride() { return pixelstride; }
            public ByteBuffer getBuffer() { return b; }
        };
    }

    /**
     * The camera's frame reaches the view's ImageReader listener, which hands it to ImageSaver. No
     * frame can enter that reader here: the shadow session sends none, Surface.lockCanvas posts
     * RGBA (acquireNextImage: "format 0x1 doesn't match 0x23") and ImageWriter has no natives. So
     * the frame goes to ImageSaver directly.
     */
    private static void deliver(Camera2View v, Image im) throws Exception {
        Constructor<?> k = Class.forName(Camera2View.class.getName() + "$ImageSaver").getDeclaredConstructor(Camera2View.class, Image.class);
        k.setAccessible(true);
        ((Runnable) k.newInstance(v, im)).run();
    }

    /** n seconds of frames from a scene whose gray is jd x ISO x exposure (ms). */
    private static void scene(Camera2View v, double jd, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            int[] k = {(int) Math.min(255, jd * v.iso * v.exposuretime / 1e6), 128, 128};
            deliver(v, frame(k, k, k, k));
            ms(1000);
        }
    }

    private static void assertColor(int[] rgb, int px) {
        assertEquals(rgb[0], Color.red(px), 2);
        assertEquals(rgb[1], Color.green(px), 2);
        assertEquals(rgb[2], Color.blue(px), 2);
    }

    /** The 35 mm focal length is computed on opening; a system focal length replaces it. */
    @Test
    public void focalLengthComputedThenReplacedBySysjj() {
        ActivityController<CameraActivity> c = start(FHD);
        Camera2View v = view(c);
        assertTrue(v.isopencamerafinished);
        Activity a = open(c, R.id.cameraactivity_button_sysjj, sysjjActivity.class);
        // 4.7 mm on a 6.4 mm wide sensor: about 27.6 mm for 35 mm film
        assertEquals(27.65, Float.parseFloat(((TextView) a.findViewById(R.id.sysjjactivity_textView)).getText().toString()), 0.05);
        assertTrue(((TextView) a.findViewById(R.id.sysjjactivity_textView_xh)).getText().toString().endsWith(" 4.7 6.4 4.8"));
        ((EditText) a.findViewById(R.id.sysjjactivity_JjEdit)).setText("28");
        back(c, a, R.id.sysjjactivity_button1);
        assertTrue(v.isopened);    // reopen: openCamera gave 1
        assertEquals(28f, v.mm35focuslength, 0);
        assertEquals(27.65, v.mm35focuslength_cal, 0.05);

        // shown again next time; blank (0) gives the computed value back
        a = open(c, R.id.cameraactivity_button_sysjj, sysjjActivity.class);
        assertEquals("28.0", ((EditText) a.findViewById(R.id.sysjjactivity_JjEdit)).getText().toString());
        ((EditText) a.findViewById(R.id.sysjjactivity_JjEdit)).setText("");
        back(c, a, R.id.sysjjactivity_button1);
        assertEquals(27.65, v.mm35focuslength, 0.05);
    }

    /** A camera without a 1920x1080 preview size is not opened, now or on returning to the screen. */
    @Test
    public void cameraWithout1080pPreviewStaysClosed() {
        ActivityController<CameraActivity> c = start(new Size(1280, 720));
        Camera2View v = view(c);
        assertFalse(v.isopencamerafinished);
        c.pause();
        c.resume();
        ms(20);
        assertFalse(v.isopencamerafinished);
        assertEquals(0f, v.mm35focuslength, 0);
    }

    /** The inverted mounting from the guide settings flips the preview, also on the next start. */
    @Test
    public void invertedMountingFlipsPreview() {
        ActivityController<CameraActivity> c = start(FHD);
        Camera2View v = view(c);
        assertTrue(v.getTransform(null).isIdentity());
        Activity a = open(c, R.id.cameraactivity_button_dhyyset, dhyysetActivity.class);
        a.findViewById(R.id.dhyysetactivity_radioButton3).performClick();
        back(c, a, R.id.dhyysetactivity_button1);
        float[] pt = {10, 0};
        v.getTransform(null).mapPoints(pt);
        assertArrayEquals(new float[]{10, v.getHeight()}, pt, 0);

        c.pause();
        ActivityController<CameraActivity> c2 = surface(Robolectric.buildActivity(CameraActivity.class).setup());
        pt = new float[]{10, 0};
        view(c2).getTransform(null).mapPoints(pt);
        assertArrayEquals(new float[]{10, view(c2).getHeight()}, pt, 0);

        c2.pause();
        c.resume();
        ms(20);
        a = open(c, R.id.cameraactivity_button_dhyyset, dhyysetActivity.class);
        a.findViewById(R.id.dhyysetactivity_radioButton1).performClick();
        back(c, a, R.id.dhyysetactivity_button1);
        assertTrue(v.getTransform(null).isIdentity());
    }

    /** A requested frame is copied and yuv2grb turns it into a bitmap with its colours. */
    @Test
    public void yuv2grbFillsBitmapFromFrame() throws Exception {
        Camera2View v = view(start(FHD));
        v.getrgbpic = 1;
        deliver(v, frame(HONG, LV, LAN, HUI));
        assertEquals(2, v.getrgbpic);
        assertTrue(v.yuv2grb());
        Bitmap b = v.nowmabitmap.bmp;
        assertEquals(1920, b.getWidth());
        assertEquals(1080, b.getHeight());
        assertColor(new int[]{255, 0, 0}, b.getPixel(0, 0));
        assertColor(new int[]{0, 255, 0}, b.getPixel(1919, 539));
        assertColor(new int[]{0, 0, 255}, b.getPixel(959, 540));
        assertColor(new int[]{128, 128, 128}, b.getPixel(1919, 1079));

        // A frame older than the last one is dropped and given back to the reader.
        Image old = frame(HUI, HUI, HUI, HUI);
        ms(20);
        deliver(v, frame(HUI, HUI, HUI, HUI));
        deliver(v, old);
        assertTrue(CLOSED.contains(old));
    }

    /**
     * At night (AE off) the mean gray of each frame steers ISO and exposure once a second
     * towards mubiaogray, within the camera's ranges. The scene here gives a gray proportional to
     * ISO x exposure. The exposure-limit test is taken as done: the shadow session returns no
     * capture results, so it would never end.
     */
    @Test
    public void exposureLoopSteersGrayToTarget() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("agtpzrx_camera2_exposuremaxtestresulti", 1).commit();
        Camera2View v = view(start(FHD));
        ms(1000);    // the first frame may come after the first pass
        scene(v, 200 / (800 * 100.0), 4);    // gray 200 at ISO 800, 100 ms: too bright
        assertTrue(v.iso < 800 && v.exposuretime < 100000000L);
        assertTrue(v.nowpjgray > v.mubiaogray * 0.7 && v.nowpjgray <= v.mubiaogray);

        scene(v, 2 / (800 * 100.0), 10);    // far too dark: both go to the camera's maximum
        assertEquals(3200, v.iso);
        assertEquals(300000000L, v.exposuretime);
    }
}
