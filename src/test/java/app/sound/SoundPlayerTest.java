package app.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import cn.telleto.android.digitize.activity.NetworkSettingActivity;
import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.view.LoadingDialog;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.server.StandInSetUp;

/** A word's sound played from a screen for a user who has not bought, fetched from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest extends StandInSetUp {

    @Before
    public void setUp() throws Exception {
        // as the app's start does: its folders
        FileStorage.createDirs();
        // Every source reports 500 ms of sound and no preparation delay, so the shadow player
        // prepares and finishes without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    private long soundRequests() {
        // Only .mp3 paths are counted, so other requests to the server do not change the count.
        return server.requests().stream().filter(r -> r.path.endsWith(".mp3")).count();
    }

    /** Runs the fetch (a background task) and the playback until the player is done. */
    private static void settle(SoundPlayer player) throws InterruptedException {
        // Up to 100 rounds, each a 50 ms sleep plus 200 ms of looper time. At least seven rounds
        // run, so a player that has not started requesting yet cannot end the wait early.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (i > 5 && !player.isRequesting()) {
                return;
            }
        }
    }

    @Test
    public void aWordsSoundIsFetchedAndPlayedOnceThenOffersTheBuyDialog() throws Exception {
        NetworkSettingActivity screen = Robolectric.buildActivity(NetworkSettingActivity.class).setup().get();
        screen.loadNamedImage("book", "10002_uk", "j");
        settle(screen.getImageLoader());
        assertEquals(1, soundRequests());

        // The finished play used the free play of the day: the same sound is not fetched again.
        screen.loadNamedImage("book", "10002_uk", "j");
        settle(screen.getImageLoader());
        assertEquals(1, soundRequests());
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        // The latest dialog must be the buy prompt, not a LoadingDialog.
        assertFalse(buy instanceof LoadingDialog);
        // the reader closes it with Back
        buy.cancel();
        // Idling after cancel lets the dismissal callbacks run before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
