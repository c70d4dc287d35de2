package cn.telleto.android.digitize;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.telleto.android.digitize.tools.AppMetaData;

import com.welderex.network.api.WelderexNetworkApi;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServer;

/**
 * The start command (see README): starts the app as Android would, under Robolectric, with the
 * stand-in server up and the app's debug host pointing at it, then prints the text of the screen it
 * shows and writes a PNG of it to target/start-screen.png. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A device has an Android id; the app keys its databases with it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The server is started before the app so the debug host set below points at a live
        // server.
        StandInServer server = new StandInServer().setAppIds(AppMetaData.getApkId(), AppMetaData.getSoftId()).start();
        try {
            // This must be set before the activity is built, so its first requests go to this
            // server.
            WelderexNetworkApi.Companion.setDebugMode(app, server.baseUrl());
            // The launcher activity is taken from the manifest rather than named here.
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
            // Idling lets posted work, such as a dialog shown after create, run before the screen
            // is read.
            shadowOf(Looper.getMainLooper()).idle();

            View screen = activity.getWindow().getDecorView();
            // The dialog's text is appended after the screen's.
            View dialog = shownDialog(activity);
            StringBuilder text = new StringBuilder();
            collectText(screen, text);
            if (dialog != null) {
                collectText(dialog, text);
            }
            System.out.println("Screen of " + main.getSimpleName() + " (stand-in server at " + server.baseUrl() + "):");
            System.out.println(text.toString().trim());

            File png = new File("target/start-screen.png");
            writePng(screen, dialog, png);
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** The decor view of a dialog fragment the activity shows, if any. */
    private static View shownDialog(Activity activity) {
        // Only showing support-library DialogFragments are found; a Dialog shown any other way is
        // not drawn or read.
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment) {
                    Dialog dialog = ((DialogFragment) fragment).getDialog();
                    if (dialog != null && dialog.isShowing()) {
                        return dialog.getWindow().getDecorView();
                    }
                }
            }
        }
        return null;
    }

    private static void collectText(View view, StringBuilder out) {
        // A view that is not VISIBLE skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    /** The screen, with the dialog drawn over it in the middle and the rest dimmed. */
    private static void writePng(View screen, View dialog, File file) throws Exception {
        // The size comes from the laid-out decor view; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            // An alpha of 150 of 255 black dims the screen before the dialog is drawn over it.
            canvas.drawColor(Color.argb(150, 0, 0, 0));
            canvas.save();
            // Centres the dialog: a 1080-wide screen with an 800-wide dialog gives a left offset
            // of 140.
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        // This creates target/ if it is not there yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
