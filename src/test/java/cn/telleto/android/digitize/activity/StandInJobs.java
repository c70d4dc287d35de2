package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import app.dao.MemoDao;
import app.service.DataBusiness;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.StringTool;

import java.time.Duration;

import org.junit.After;
import org.robolectric.Robolectric;

import standin.server.StandInServer;
import standin.server.StandInSetUp;

/**
 * The set-up the screen job tests share: the app against the stand-in server, the code buttons'
 * countdowns drained after each test, and the word-book helpers.
 */
abstract class StandInJobs extends StandInSetUp {

    @After
    public void drainTheCountdowns() throws InterruptedException {
        // A code button counts down on its own thread, one tick a second; a stopped count posts its
        // last tick within the second, which has to land in this test's looper.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // A last idle runs what the final sleep let through.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A word book made as the word-book tab makes it: a local id from the counter, the account's uid ("0" for none). */
    protected static MemoCategory newBook(String name, String uid) {
        // Local ids count down from the stored counter, which is lowered by one after the insert,
        // so each book gets a new id.
        int id = SettingsStore.getInstance().getDefaultIdForCreate();
        MemoCategory book = new MemoCategory();
        book.setParentId(id);
        book.setName(name);
        book.setSyncTime(uid);
        book.setDescription("0");
        book.setUpdateTime(StringTool.getCurrentTime());
        book.setPosition(1);
        // nanoTime keeps the colour-hex value, which addWordToTable is given, different between
        // books.
        book.setColorHex("scb" + System.nanoTime());
        assertTrue(MemoDao.insertCategory(book));
        SettingsStore.getInstance().setDefaultIdForCreate(id - 1);
        return book;
    }

    /** Looks the words up (which keeps them in the dictionary) and keeps them in the book, as a word page adds them. */
    protected static void keep(MemoCategory book, String... words) {
        for (String key : words) {
            MemoWord memo = DataBusiness.queryWordByKey(key, false, "").getMemoItem();
            memo.setFamiliarity(1);
            memo.setReviewTime(StringTool.getCurrentTime());
            memo.setAddTime(memo.getReviewTime());
            memo.setWordId(1);
            // The word carries the book's uid and id in the same fields the book keeps them in,
            // syncTime and parentId.
            memo.setPhrase(book.getSyncTime());
            memo.setStatus(book.getParentId());
            assertTrue(MemoDao.addWordToTable(memo, book.getColorHex()));
        }
    }

    /** Opens the book's word list with the extras the word-book tab passes when a book is tapped. */
    protected MemoWordActivity openBook(MemoCategory book) throws InterruptedException {
        Intent intent = new Intent(app, MemoWordActivity.class)
                .putExtra("extra_cate_id", "" + book.getParentId())
                .putExtra("extra_uid", book.getSyncTime());
        MemoWordActivity screen = Robolectric.buildActivity(MemoWordActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.wordListView);
        // The list fills after the screen is set up, so the test waits until it has words.
        waitFor("the words are loaded", () -> list.getAdapter().getCount() > 0);
        return screen;
    }

    /** A finger put down and lifted at the middle of the view, sent to its window as a touch is. */
    protected static void tap(View view) {
        // Both ends are the same point, so the stroke is a tap with no slide.
        stroke(view, view.getWidth() / 2f, view.getWidth() / 2f);
    }

    /** The back key pressed and let go, sent to the screen as the device sends it. */
    protected static void pressBack(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A finger put down at one end of a slide switch and lifted at the other: towards the right turns it on. */
    protected static void slide(View slipButton, boolean on) {
        // One pixel in from each edge keeps the touch inside the view.
        float left = 1;
        float right = slipButton.getWidth() - 1;
        stroke(slipButton, on ? left : right, on ? right : left);
    }

    private static void stroke(View view, float fromX, float toX) {
        assertTrue("no room to touch", view.getWidth() > 0 && view.getHeight() > 0);
        // scrolled into sight first, as a user scrolls to it
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        // Window coordinates are used, since the events go to the root view.
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        // The three events share one down time and are 50 ms apart.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + fromX, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, at[0] + toX, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, at[0] + toX, y, 0));
        // Runs what the touch posted, such as click handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for about a second while requests come back. */
    protected static void settle() throws InterruptedException {
        // Twenty rounds of 50 ms give about a second of real time for requests on other threads,
        // with the looper run after each round.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** As settle, with the looper's clock moving 100 ms at each step, so delayed posts run too. */
    protected static void settleAsTimePasses() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            // Each round moves the looper's clock 100 ms, 2 s in all, while about 1 s of real time
            // passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The last request the stand-in got on this path, or null. */
    protected StandInServer.Request lastRequest(String path) {
        // The last match is kept, so repeated requests to one path give the newest.
        StandInServer.Request found = null;
        for (StandInServer.Request request : server.requests()) {
            if (request.path.equals(path)) {
                found = request;
            }
        }
        return found;
    }
}
