package cn.telleto.android.digitize.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.dao.StatisticsDao;

import cn.telleto.android.digitize.activity.WordDetailActivity;
import cn.telleto.android.digitize.activity.StartActivity;
import cn.telleto.android.digitize.service.DigitizeSdkService;
import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.TimeUtils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.server.StandInServer;
import standin.server.StandInSetUp;

/**
 * The SDK entry points as another app calls them: ContentResolver.insert on the provider's
 * authority with the token a caller computes, for a user who has not bought.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchWordContentProviderTest extends StandInSetUp {

    /**
     * The provider's authority with a trailing slash. Each call appends its name, such as
     * search_word.
     */
    private static final String BASE = "content://cn.telleto.android.digitize.hdlg_ryfylm.contentprovider_searchword/";

    @Before
    public void setUp() throws Exception {
        // The provider is registered so that ContentResolver.insert on its authority reaches it.
        Robolectric.setupContentProvider(SearchWordContentProvider.class);
        // No word queried today yet.
        SettingsStore.getInstance().setSearchWordTime("");
        // The words of the base dictionary, which the app's first start installs.
        startTheApp();
    }

    /** The values every SDK call carries, with the token computed as the SDK computes it. */
    private ContentValues sdkValues() throws Exception {
        ContentValues values = new ContentValues();
        values.put("haici_sdk_id", "sdk7");
        values.put("haici_sdk_version", "2.1");
        values.put("haici_sdk_sub_id", "sub3");
        values.put("haici_sdk_deviceId", "device9");
        // nanoTime gives every call a new random, and with it a new token.
        String random = "r" + System.nanoTime();
        // The token is the MD5 of a fixed prefix, the package name and the random, joined in that
        // order.
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest(("SDK_TOKEN_SECRET_PLACEHOLDER" + app.getPackageName() + random).getBytes());
        // BigInteger(1, …) reads the digest as positive. %032x keeps leading zeros, so a digest
        // starting with byte 0x0a gives "0a…" rather than "a…".
        values.put("search_token", String.format("%032x", new BigInteger(1, digest)));
        values.put("search_random", random);
        return values;
    }

    private String call(String path, ContentValues values) {
        Uri result = app.getContentResolver().insert(Uri.parse(BASE + path), values);
        // The answer rides on the returned Uri after BASE, the path and "/". For example,
        // …/search_word/{json} yields the JSON. Null means the call was refused or has no answer.
        return result == null ? null : result.toString().substring((BASE + path + "/").length());
    }

    @Test
    public void aCallerLooksUpAWordAddsItToTheWordBookAndOpensItsDetail() throws Exception {
        ContentValues search = sdkValues();
        search.put("search_key", "apple");
        search.put("search_in_scb", "1");
        JSONObject found = new JSONObject(call("search_word", search));
        assertEquals("10001", found.getString("uwid"));
        // An authority of "1" marks the call as authorised. An add_scb of "0" means apple is not
        // yet in the word book.
        assertEquals("1", found.getString("authority"));
        assertEquals("0", found.getString("add_scb"));
        assertTrue(found.getJSONArray("def").getString(0).contains("苹果"));
        // each authorised call keeps the SDK service alive
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DigitizeSdkService.class.getName(), service.getComponent().getClassName());

        ContentValues add = sdkValues();
        add.put("search_uwid", "10001");
        // add_scb answers "1" once the word is added. The next search then reports it as in the
        // word book.
        assertEquals("1", call("add_scb", add));
        assertEquals("1", new JSONObject(call("search_word", search)).getString("add_scb"));

        ContentValues detail = sdkValues();
        detail.put("search_key", "apple");
        detail.put("search_uwid", "10001");
        // look_detail answers nothing. Its effect is the detail screen, opened with the uwid as
        // its search key.
        assertNull(call("look_detail", detail));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WordDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("10001", opened.getStringExtra("extra_search_key"));
        assertTrue(opened.getBooleanExtra("extra_sdk", false));
    }

    @Test
    public void openingTheAppOnAFreshInstallShowsTheStartScreen() throws Exception {
        // A version code of 0 makes the install look fresh, so open_app type 1 opens the start
        // screen.
        SettingsStore.getInstance().setVersionCode(0);
        ContentValues open = sdkValues();
        open.put("open_app_type", 1);
        assertNull(call("open_app", open));
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCallWithAWrongTokenIsRefused() throws Exception {
        ContentValues search = sdkValues();
        // The token has the right shape, 32 hex digits, but the wrong value.
        search.put("search_token", "0123456789abcdef0123456789abcdef");
        search.put("search_key", "apple");
        assertNull(call("search_word", search));
        // A refused call starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void anUnpaidUserCannotAddNewWordsOnceTodaysQueriesAreUsedUpButKeepsThoseHeHas() throws Exception {
        ContentValues first = sdkValues();
        first.put("search_uwid", "10001");
        assertEquals("1", call("add_scb", first));

        String today = TimeUtils.formatCurrentTime("yyyyMMdd");
        // Setting the search time to today, a dash and the invalidate value, such as "20240101-N",
        // marks today's free queries as used up.
        SettingsStore.getInstance().setSearchWordTime(today + "-" + SettingsStore.getInstance().getInvalidateSearchWordTime());
        ContentValues add = sdkValues();
        add.put("search_uwid", "10002");
        // With no queries left, a new word is refused with "0".
        assertEquals("0", call("add_scb", add));
        ContentValues again = sdkValues();
        again.put("search_uwid", "10001");
        // A word already in the word book is still answered "1".
        assertEquals("1", call("add_scb", again));
    }

    @Test
    public void aWordsSoundIsFetchedOnceAndRefusedAfterTheFreePlaysOfTheDay() throws Exception {
        // Every source plays for 500 ms with no delay before it is prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // The SDK first has the app set itself up in the background (open_app, type 2 by default).
        assertNull(call("open_app", sdkValues()));
        // open_app creates the sound folder in the background. The loop waits up to 100 × 100 ms,
        // which is 10 s.
        for (int i = 0; i < 100 && !new File(FileStorage.getSoundDir()).isDirectory(); i++) {
            Thread.sleep(100);
        }
        ContentValues sound = sdkValues();
        sound.put("search_uwid", "10001");
        sound.put("search_key", "apple");
        sound.put("search_scode", "10001_uk");
        // The answer is the path of the downloaded sound file, which must not be empty.
        String path = call("search_sound", sound);
        assertTrue(path, new File(path).length() > 0);
        assertTrue(server.requests().stream().anyMatch(r -> r.path.endsWith(".mp3")));

        ContentValues play = sdkValues();
        play.put("sound_file_path", path);
        // The file is played once per free play of the day. One second of looper time lets each
        // 500 ms play end before the next.
        for (int i = 0; i < SettingsStore.getInstance().getPlaySoundTime(); i++) {
            assertNull(call("play_sound", play));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Once the free plays are used up, search_sound answers "0".
        assertEquals("0", call("search_sound", sound));
    }

    @Test
    public void callsAreKeptWithTheCallersIdsUntilSixHoursAfterTheLastUpload() throws Exception {
        // A last upload at the current time means six hours have not yet passed, so nothing is
        // uploaded.
        SettingsStore.getInstance().setLastSendSdkLogTime(TimeUtils.getCurrentTime());
        ContentValues search = sdkValues();
        search.put("search_key", "apple");
        call("search_word", search);
        // The record is written on the reporter's own thread.
        for (int i = 0; i < 20 && StatisticsDao.getRequestLogs() == null; i++) {
            Thread.sleep(200);
        }
        // The caller's ids are joined as sdk id, device id, sub id and version, separated by "|",
        // and kept in the record's uwid field.
        assertEquals("sdk7|device9|sub3|2.1", StatisticsDao.getRequestLogs().get(0).getUwid());
        assertTrue(server.requests().stream().noneMatch(r -> r.path.endsWith("/uploadlog.php")));
    }

    @Test
    public void callsAreUploadedAndDroppedOnceSixHoursHavePassed() throws Exception {
        // A last upload time of 0 lies more than six hours back, so the next call triggers an
        // upload.
        SettingsStore.getInstance().setLastSendSdkLogTime(0L);
        ContentValues search = sdkValues();
        search.put("search_key", "apple");
        call("search_word", search);
        StandInServer.Request upload = null;
        // The loop waits up to 100 × 100 ms, which is 10 s, for the upload request.
        for (int i = 0; i < 100 && upload == null; i++) {
            Thread.sleep(100);
            upload = server.requests().stream().filter(r -> r.path.endsWith("/uploadlog.php")).findFirst().orElse(null);
        }
        assertTrue(String.valueOf(upload), upload != null && upload.body.contains("sdk7|device9|sub3|2.1"));
        // The last upload time is updated only after the upload, so it is polled for.
        for (int i = 0; i < 50 && SettingsStore.getInstance().getLastSendSdkLogTime() == 0L; i++) {
            Thread.sleep(100);
        }
        assertTrue(SettingsStore.getInstance().getLastSendSdkLogTime() > 0L);
        // After a successful upload the stored records are dropped, and none read as null.
        assertNull(StatisticsDao.getRequestLogs());
    }
}
