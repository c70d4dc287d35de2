package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The camera lookup from the home tab: a frame showing a word is read by Tesseract and the panel
 * shows the word, its definition and suggestions, white on a dark ground at full size; the
 * definition opens the word's entry, a suggestion its own, and a word the dictionary lacks shows
 * the no-word text and opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraOCRActivityTest.DeviceCamera.class, CameraOCRActivityTest.JpegYuvImage.class})
public class CameraOCRActivityTest extends StandInJobs {

    /** Robolectric's camera, which keeps the one the app opened so that the test can focus it and hand it frames. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Static, so the test can reach it after the app opens the camera; it holds only the last
         * camera opened.
         */
        static Camera opened;

        @Implementation
        protected static Camera open() {
            opened = ShadowCamera.open();
            return opened;
        }
    }

    /** YuvImage's JPEG compression, which Robolectric lacks, done with the JDK's encoder at its own quality (NV21 as JFIF YCbCr). */
    @Implements(YuvImage.class)
    public static class JpegYuvImage {
        /**
         * The YuvImage this shadow stands behind, whose bytes, width and height are read.
         */
        @RealObject YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect area, int quality, OutputStream stream) throws Exception {
            byte[] data = image.getYuvData();
            int width = image.getWidth();
            // Size of the luma plane; NV21 puts the interleaved chroma plane right after it.
            int frame = width * image.getHeight();
            BufferedImage rgb = new BufferedImage(area.width(), area.height(), BufferedImage.TYPE_INT_RGB);
            for (int y = area.top; y < area.bottom; y++) {
                for (int x = area.left; x < area.right; x++) {
                    int luma = data[y * width + x] & 0xff;
                    // Each 2x2 block of pixels shares one V,U byte pair, and a chroma row is width
                    // bytes long. For example, width 640 at (3,5) gives frame + 2*640 + 1*2.
                    int chroma = frame + (y / 2) * width + (x / 2) * 2;
                    // NV21 stores V before U, and both are centred on 128.
                    int v = (data[chroma] & 0xff) - 128;
                    int u = (data[chroma + 1] & 0xff) - 128;
                    // JFIF YCbCr-to-RGB weights, with full-range luma used as it stands.
                    rgb.setRGB(x - area.left, y - area.top, Color.rgb(clamp(luma + 1.402 * v),
                            clamp(luma - 0.344 * u - 0.714 * v), clamp(luma + 1.772 * u)));
                }
            }
            return ImageIO.write(rgb, "jpg", stream);
        }

        private static int clamp(double value) {
            // Keeps each channel in 0..255. For example, luma 250 with v 20 gives 278.04 for red,
            // which becomes 255.
            return (int) Math.max(0, Math.min(255, Math.round(value)));
        }
    }

    @Test
    public void aWordInFrameShowsReadablyAndLeadsToItsEntryOrItsSuggestion() throws Exception {
        startTheApp();
        BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class,
                new Intent().putExtra("forHome", true)).setup().get();
        settle();
        // Permission and autofocus are set before the screen starts, so it opens the camera and
        // asks for focus, which the test waits on.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        // The home tab hides its camera button; it is pressed as the code wires it.
        tabs.findViewById(R.id.homeCameraBtn).performClick();
        // Robolectric does not start the next screen itself, so it is built from the intent the
        // tab sent.
        CameraOCRActivity screen = Robolectric.buildActivity(CameraOCRActivity.class,
                shadowOf(tabs).getNextStartedActivity()).setup().get();
        SurfaceView surface = (SurfaceView) screen.findViewById(R.id.mySurfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The fake holder fires no callbacks of its own, so the test calls them to get the screen
        // to start its preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, surface.getWidth(), surface.getHeight());
        }
        Camera camera = DeviceCamera.opened;
        waitFor("the camera focusing", () -> shadowOf(camera).hasRequestedAutoFocus());
        // Reports the focus as done; the frames below are handed over only after this.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);

        View panel = screen.findViewById(R.id.cameraDefineView);
        View definition = screen.findViewById(R.id.ocrDefineIV);
        // "river" has an entry but no suggestion, so the suggestion row stays gone.
        look(screen, camera, "river");
        assertReadable(panel, R.id.ocrKeyIV, R.id.ocrDefineIV);
        assertEquals(View.GONE, screen.findViewById(R.id.firstSuggView).getVisibility());
        definition.performClick();
        assertEquals("river", shadowOf(screen).getNextStartedActivity().getStringExtra("extra_search_key"));

        // "apple" brings the suggestion "apple pie", whose row opens that entry.
        look(screen, camera, "apple");
        assertReadable(panel, R.id.firstSuggKeyIV, R.id.firstSuggDefIV);
        screen.findViewById(R.id.firstSuggView).performClick();
        assertEquals("apple pie", shadowOf(screen).getNextStartedActivity().getStringExtra("extra_search_key"));

        // "zebra" is not in the dictionary; the no-word text must still be readable, yet the
        // definition opens nothing.
        look(screen, camera, "zebra");
        assertReadable(panel, R.id.ocrKeyIV, R.id.ocrDefineIV);
        definition.performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Hands the camera a frame with the word, upright as the user reads it, across the focus area, and waits for the panel to show it. */
    private static void look(CameraOCRActivity screen, Camera camera, String word) throws InterruptedException {
        Camera.Size size = camera.getParameters().getPreviewSize();
        View surface = screen.findViewById(R.id.mySurfaceView);
        View focus = screen.findViewById(R.id.selectView);
        // Maps the focus centre from view pixels to preview pixels. For example, centre 540 in a
        // 1080-wide view with a 1920-wide preview gives 960.
        float x = (focus.getLeft() + focus.getWidth() / 2f) * size.width / surface.getWidth();
        float y = (focus.getTop() + focus.getHeight() / 2f) * size.height / surface.getHeight();
        Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The screen reads a band half the focus area high; the word runs a little over half of it.
        ink.setTextSize(focus.getHeight() / 8f * size.height / surface.getHeight());
        ink.setTextAlign(Paint.Align.CENTER);
        canvas.rotate(-90, x, y);
        // A third of the text size below the centre puts the baseline where the glyphs sit roughly
        // centred on the focus point.
        canvas.drawText(word, x, y + ink.getTextSize() / 3, ink);
        // NV21 takes a luma byte per pixel plus half as many chroma bytes. For example, 640x480
        // gives 307200 + 153600 = 460800.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the frame stays grey; the luma bytes are overwritten below.
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < size.width * size.height; i++) {
            // The picture is black on white, so green alone gives its brightness.
            nv21[i] = (byte) Color.green(picture.getPixel(i % size.width, i / size.width));
        }
        View definition = screen.findViewById(R.id.ocrDefineIV);
        shadowOf(camera).invokePreviewCallback(nv21);
        // Waits on the definition view's tag, which must match the word being looked up.
        waitFor(word + " on the panel", () -> word.equals(definition.getTag()));
    }

    /** The panel's ground is dark, the two pictures show whole, and each has light text that stands out on it. */
    private static void assertReadable(View panel, int... pictures) {
        int ground = ((ColorDrawable) panel.getBackground()).getColor();
        // The ground's luminance must be below 64 out of 255.
        assertTrue("a dark ground", luminance(ground) < 64);
        for (int id : pictures) {
            ImageView view = (ImageView) panel.findViewById(id);
            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            // A view at least the bitmap's size does not crop it.
            assertTrue("picture shown whole", view.isShown() && view.getWidth() >= shown.getWidth()
                    && view.getHeight() >= shown.getHeight());
            boolean light = false;
            for (int i = 0; i < shown.getWidth() * shown.getHeight() && !light; i++) {
                int pixel = shown.getPixel(i % shown.getWidth(), i / shown.getWidth());
                // A pixel counts as text when it is more than half opaque and over 128 brighter
                // than the ground.
                light = Color.alpha(pixel) > 128 && luminance(pixel) - luminance(ground) > 128;
            }
            assertTrue("light text on the ground", light);
        }
    }

    private static int luminance(int colour) {
        // Luma weights in thousandths. White gives 255, and pure green gives 255*587/1000 = 149.
        return (Color.red(colour) * 299 + Color.green(colour) * 587 + Color.blue(colour) * 114) / 1000;
    }
}
