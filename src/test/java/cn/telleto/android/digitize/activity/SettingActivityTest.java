package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.service.DictService;
import cn.telleto.android.digitize.tools.AppInfo;
import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.tools.SettingsStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings tab: the update check asks the stand-in, which offers a release published to it
 * (downloaded with a progress notification and handed to the installer) and otherwise reports the
 * version up to date, and carries the notice posted to it to the system-message page; the
 * quick-search switch posts the notification that opens the quick search bar, whose search box
 * finds a word; clearing the picture cache leaves the sounds; 激活软件 opens the trade screen with the
 * stand-in's price list.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends StandInJobs {

    /**
     * The store outlives each test, so every test starts with the switch off.
     */
    @Before
    public void quickSearchOff() {
        SettingsStore.getInstance().setShowQuickSearch(false);
    }

    /**
     * bottom_layout4 opens the settings tab, and settle lets its first requests come back.
     */
    private static BottomTabActivity settingsTab() throws InterruptedException {
        BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class,
                new Intent().putExtra("forHome", true)).setup().get();
        tabs.findViewById(R.id.bottom_layout4).performClick();
        settle();
        return tabs;
    }

    @Test
    public void theUpdateCheckReportsTheInstalledVersionUpToDate() throws Exception {
        // Set to true first, so the assertion shows the check clears the flag.
        SettingsStore.getInstance().setIsNewVersion(true);
        BottomTabActivity tabs = settingsTab();
        // The requests are counted before the click, so get(before) is the first one the update
        // check makes.
        int before = server.requests().size();

        tabs.findViewById(R.id.setting_software_update).performClick();
        settle();

        assertEquals("/update.php", server.requests().get(before).path);
        // a request with nothing to send goes as the GET it is opened as
        assertEquals("GET", server.requests().get(before).method);
        assertEquals("当前版本 " + AppInfo.getVersionName() + " 已是最新版本", ShadowToast.getTextOfLatestToast());
        assertFalse(SettingsStore.getInstance().isNewVersion());
    }

    @Test
    public void aNewerReleaseIsOfferedDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        // These bytes are compared at the end with the file handed to the installer.
        Path release = Files.write(app.getFilesDir().toPath().resolve("release-9.0.apk"), "release 9.0".getBytes("UTF-8"));
        server.publishRelease("9.0", release);
        BottomTabActivity tabs = settingsTab();

        tabs.findViewById(R.id.setting_software_update).performClick();
        settle();
        Dialog offer = ShadowDialog.getLatestDialog();
        String text = ((TextView) offer.findViewById(R.id.update_dialog_content_text)).getText().toString();
        assertTrue(text, text.contains("9.0"));
        offer.findViewById(R.id.update_dialog_sure).performClick();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DictService.class.getName(), started.getComponent().getClassName());
        ServiceController<DictService> service = Robolectric.buildService(DictService.class, started);
        // Robolectric records the service start without running it, so the service is built and
        // started by hand.
        service.create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download posts its progress under notification id 17.
        assertNotNull(shadowOf(notifications).getNotification(17));
        waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The byte comparison shows the downloaded file is the published release, unchanged.
        assertTrue(Arrays.equals(Files.readAllBytes(release), Files.readAllBytes(new File(install.getData().getPath()).toPath())));
        // The service stops itself once the installer is started.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void theNoticePostedToTheServerShowsOnTheSystemMessagePage() throws Exception {
        // the store lives as long as the process: the notice is put back for the tests after this one
        String before = SettingsStore.getInstance().getNoticeMessage();
        server.postNotice("词库已更新");
        try {
            BottomTabActivity tabs = settingsTab();
            // The notice arrives with the update check's answer, so the check runs before the
            // message page opens.
            tabs.findViewById(R.id.setting_software_update).performClick();
            settle();
            tabs.findViewById(R.id.setting_system_msg).performClick();
            // The page is built from the intent the tab started, since Robolectric does not launch
            // it.
            HelpOrAboutActivity page = Robolectric.buildActivity(HelpOrAboutActivity.class,
                    shadowOf(tabs).getNextStartedActivity()).setup().get();
            assertEquals("词库已更新", ((TextView) page.findViewById(R.id.help_lable)).getText().toString());
        } finally {
            SettingsStore.getInstance().setNoticeMessage(before);
        }
    }

    @Test
    public void activateSoftwareShowsTheStandInsPriceListAndLeavesTheAccountUnpaid() throws Exception {
        startTheApp();
        BottomTabActivity tabs = settingsTab();

        tabs.findViewById(R.id.setting_active_software).performClick();
        ProductTradeActivity trade = Robolectric.buildActivity(ProductTradeActivity.class,
                shadowOf(tabs).getNextStartedActivity()).setup().get();

        // stubs/server/trade.json's price, where the bundled list has 68
        waitFor("the stand-in's price", () -> "48".equals(
                ((TextView) ((ViewGroup) trade.priceLinearLayout.getChildAt(0)).getChildAt(1)).getText().toString()));
        assertNotNull(lastRequest("/user/cidian_buy_role.php"));
        assertNotNull(lastRequest("/user/cidian_info_new.php"));
        // Opening the screen pays nothing: there is no OK result and the buy button stays enabled.
        assertNotEquals(Activity.RESULT_OK, shadowOf(trade).getResultCode());
        assertTrue(trade.mBuyBtn.isEnabled());
    }

    @Test
    public void theQuickSearchSwitchPostsTheNotificationThatOpensTheQuickSearchBarWhichFindsAWord() throws Exception {
        startTheApp();
        BottomTabActivity tabs = settingsTab();
        // The slide switch inside the notification row of the settings list.
        View slip = tabs.findViewById(R.id.setting_notification).findViewById(R.id.setting_item_complex_slip_button);
        slide(slip, true);

        assertTrue(SettingsStore.getInstance().isShowQuickSearch());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The quick-search notification is posted under id 1.
        Notification quickSearch = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.notification_quick_search), shadowOf(quickSearch).getContentText().toString());

        // The notification's content intent is read back and built by hand, to follow what a tap
        // would open.
        Intent opened = shadowOf(quickSearch.contentIntent).getSavedIntent();
        assertEquals(QuickSearchActivity.class.getName(), opened.getComponent().getClassName());
        QuickSearchActivity bar = Robolectric.buildActivity(QuickSearchActivity.class, opened).setup().get();
        tap(bar.findViewById(R.id.searchText));
        Intent search = shadowOf(bar).getNextStartedActivity();
        assertEquals(WordDetailActivity.class.getName(), search.getComponent().getClassName());
        // The bar opens the search screen with no key; the word is typed there.
        assertNull(search.getStringExtra("extra_search_key"));
        assertTrue(search.getBooleanExtra("extra_show_search_title", false));
        assertTrue(search.getBooleanExtra("extra_quick_search", false));
        WordDetailActivity screen = Robolectric.buildActivity(WordDetailActivity.class, search).setup().get();
        ((EditText) screen.findViewById(R.id.word_detail_search_text)).setText("book");
        screen.findViewById(R.id.homeRightBtn).performClick();
        waitFor("the word", () -> "book".equals(((TextView) screen.findViewById(R.id.wordTV)).getText().toString()));

        // and off again: the notification goes
        slide(slip, false);
        assertFalse(SettingsStore.getInstance().isShowQuickSearch());
        // Turning the switch off cancels the notification.
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void clearingThePictureCacheEmptiesThePictureFolderAndKeepsTheSounds() throws Exception {
        startTheApp();
        File picture = new File(FileStorage.getPictureDir(), "cover.png");
        File sound = new File(FileStorage.getSoundDir(), "10001_uk.mp3");
        Files.write(picture.toPath(), new byte[] {1});
        Files.write(sound.toPath(), new byte[] {1});
        BottomTabActivity tabs = settingsTab();

        tabs.findViewById(R.id.setting_clear_cache).performClick();
        Dialog choices = ShadowDialog.getLatestDialog();
        ListView list = choices.findViewById(R.id.dialog_list);
        list.performItemClick(list.getChildAt(1), 1, 1); // 图片缓存
        choices.findViewById(R.id.sureBtn).performClick();
        // A second dialog asks to confirm the clearing.
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn).performClick();

        assertEquals(app.getString(R.string.clear_cache_pic_success), ShadowToast.getTextOfLatestToast());
        assertFalse(picture.exists());
        assertTrue(sound.exists());
    }
}
