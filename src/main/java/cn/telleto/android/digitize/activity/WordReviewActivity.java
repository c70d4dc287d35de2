/*
 * Drives a word review session in which the learner rates each due word as known or unknown.
 * onResume loads the words still due for this user. loadCurrentItem picks the next word to show,
 * and refreshWordCard draws it through a WordReviewRenderer. Each answer is saved through
 * submitAnswer, which then moves to the next word. When no word is left, or the close button is
 * pressed, the summary screen opens and this activity finishes. answerMode, knownCount and the
 * word list are shared by these steps and decide what is visible.
 */
package cn.telleto.android.digitize.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dao.MemoDao;
import app.wordbook.list.QueryItem;
import app.wordbook.list.WordReviewRenderer;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.tools.BitmapUtil;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.view.MyImageView;

import java.util.List;

public class WordReviewActivity extends BaseWordActivity implements
        OnClickListener {

    private Button modeBtn;
    private Button closeBtn;
    private TextView titleView;

    private View knownBtn;
    private View unknownBtn;
    private LinearLayout wordLayout;
    private Button lookWordBtn;

    private View wordDetailZone;
    private RelativeLayout wordDetailLayout;
    private Button lookDetailBtn;

    /**
     * The item being asked; its word is kept in mw, and both are reset together by
     * loadCurrentItem.
     */
    private QueryItem currentItem;
    /**
     * false shows the word and hides its detail; true hides the word and shows the detail, so the
     * learner must recall the word from it.
     */
    private boolean answerMode = false;
    private List<QueryItem> myWords = null;
    /**
     * Counts words answered as known this session; it is not reset when onResume reloads the list.
     */
    private int knownCount = 0;
    /**
     * Set from the size of the reloaded list and shown as the denominator in the title.
     */
    private int totalCount = 0;
    private MemoWord mw = null;

    /**
     * Built on first use in refreshWordCard, then reused for every word.
     */
    private WordReviewRenderer memoPresenter = null;
    /** Closed before each answer and by back; nothing on this screen opens it yet. */
    private PopupWindow popup = new PopupWindow();

    /**
     * Only images whose position is 0 load on tap; taps on other positions do nothing.
     */
    private OnClickListener imageListener = new OnClickListener() {

        public void onClick(View v) {
            MyImageView iv = (MyImageView) v;
            if (iv.getPosition() == 0) {
                loadNamedImageInto(iv.getUrl(), iv.getLocalPath(),
                        iv.getTitle(), iv);
            }
        }
    };

    /**
     * Hides whichever part answerMode hides, so anything revealed for the previous word is hidden
     * again before the next word is drawn.
     */
    private void refreshWordCard() {
        showWordCard(!answerMode);
        showWordDetail(answerMode);

        if (memoPresenter == null) {
            memoPresenter = new WordReviewRenderer(this);
            memoPresenter.setContainers(wordLayout, wordDetailLayout);
            memoPresenter.setClickListener(imageListener);
        }
        memoPresenter.show(mw);
    }

    /**
     * reviewOver true means every due word was answered, and false means the user left early; this
     * screen finishes so going back does not return to it.
     */
    private void openShareScreen(boolean reviewOver) {
        Intent intent = new Intent();
        intent.setClass(this, WordReviewShareActivity.class);
        intent.putExtra("extra_review_over", reviewOver);
        this.startActivity(intent);
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume, so progress saved on earlier visits is kept and only the
        // remaining due items come back.
        myWords = MemoDao.getQueryItemsNeededToReview(userId, StringTool.getCurrentTime());
        if (myWords != null) {
            totalCount = myWords.size();
            loadCurrentItem();
            findViewById(R.id.review_content_layout).setVisibility(View.VISIBLE);// 显示内容
            // Applies the current mode to the buttons and the title before the card is drawn.
            setReviewMode(answerMode);
            refreshWordCard();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_word_review);

        initViews();
    }

    private void initTitleBar() {
        modeBtn = (Button) findViewById(R.id.left_rectangle_btn);
        closeBtn = (Button) findViewById(R.id.right_btn);
        titleView = (TextView) findViewById(R.id.centerTitle);

        findViewById(R.id.left_btn).setVisibility(View.GONE);
        closeBtn.setVisibility(View.VISIBLE);
        modeBtn.setVisibility(View.VISIBLE);
        closeBtn.setText(R.string.close);
    }

    private void initLookViews() {
        lookWordBtn = (Button) findViewById(R.id.look_word);
        wordLayout = (LinearLayout) findViewById(R.id.word_layout);
    }

    private void initDetailViews() {
        lookDetailBtn = (Button) findViewById(R.id.look_word_detail);
        wordDetailZone = (View) findViewById(R.id.word_detail_zone);
        wordDetailLayout = (RelativeLayout) findViewById(R.id.word_detail_layout);
    }

    private void bindKnownButtons() {
        knownBtn = (View) findViewById(R.id.btn_known);
        unknownBtn = (View) findViewById(R.id.btn_unknown);
    }

    private void bindClickListeners() {
        modeBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        lookWordBtn.setOnClickListener(this);
        lookDetailBtn.setOnClickListener(this);
        knownBtn.setOnClickListener(this);
        unknownBtn.setOnClickListener(this);
    }

    private void initViews() {
        findViewById(R.id.review_root_layout).setBackgroundDrawable(BitmapUtil.loadRepeatingDrawable(this, R.drawable.bg));
        // Kept hidden until onResume has a word list; if the DAO returns null it stays hidden.
        findViewById(R.id.review_content_layout).setVisibility(View.GONE);// 隐藏内容，加载完毕后显示
        initTitleBar();
        initLookViews();
        initDetailViews();
        bindKnownButtons();
        bindClickListeners();
    }

    /**
     * Both buttons stay unclickable until the save and the move to the next word are done, so a
     * double tap cannot answer the same word twice.
     */
    private void submitAnswer(int mode) {
        knownBtn.setClickable(false);
        unknownBtn.setClickable(false);

        popup.dismiss();
        if (currentItem != null) {
            // State and counters change only when the save succeeds; on a failed save the same
            // word stays shown.
            if (MemoDao.saveReviewProgress(userId, currentItem.getKey(), mode)) {
                currentItem.setState(mode);
                // The new state takes this item out of the unseen group, so the search returns a
                // different word or none.
                loadCurrentItem();// 进入下一个
                if (mw != null) {
                    if (1 == mode) {
                        knownCount++;
                        updateTitle();
                    }
                    refreshWordCard();// 刷新
                } else {// 结束了
                    openShareScreen(true);
                }
            }
        }

        knownBtn.setClickable(true);
        unknownBtn.setClickable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_rectangle_btn:
            // Flips the mode and redraws the title, but leaves the current word in place.
            setReviewMode(!answerMode);
            break;
        case R.id.right_btn:
            openShareScreen(false);
            break;
        case R.id.look_word:
            showWordCard(true);
            break;
        case R.id.look_word_detail:
            showWordDetail(true);
            break;
        case R.id.btn_known:
            submitAnswer(1);// 已掌握
            break;
        case R.id.btn_unknown:
            submitAnswer(0);// 不认识
            break;
        default:
            break;
        }
    }

    private void showWordCard(boolean show) {
        if (show) {
            lookWordBtn.setVisibility(View.GONE);
            wordLayout.setVisibility(View.VISIBLE);
        } else {
            lookWordBtn.setVisibility(View.VISIBLE);
            wordLayout.setVisibility(View.GONE);
        }
    }

    private void showWordDetail(boolean show) {
        if (show) {
            lookDetailBtn.setVisibility(View.GONE);
            wordDetailZone.setVisibility(View.VISIBLE);
        } else {
            lookDetailBtn.setVisibility(View.VISIBLE);
            wordDetailZone.setVisibility(View.GONE);
        }
    }

    private void updateTitle() {
        titleView.setText(String.format(getString(R.string.word_review_title),
                knownCount, totalCount));
    }

    private void setReviewMode(boolean mode) {
        answerMode = mode;
        if (mode) {
            modeBtn.setText(R.string.mode1);
            showWordCard(false);
            showWordDetail(true);
        } else {
            modeBtn.setText(R.string.mode0);
            showWordCard(true);
            showWordDetail(false);
        }
        updateTitle();
    }

    /**
     * First picks the first unseen item (state -1). Otherwise it picks the item answered unknown
     * (state 0) with the fewest attempts. Example: states {1, 0 with 3 attempts, 0 with 1 attempt}
     * give the third item. Because the test is strictly less than, a tie keeps the earlier item.
     * Items answered known (state 1) are never picked again. If nothing matches, mw ends null,
     * which submitAnswer treats as the end of the session.
     */
    private void loadCurrentItem() {
        if (myWords != null) {
            // Reset so an item chosen earlier cannot survive a search that finds nothing.
            currentItem = null;
            mw = null;
            for (QueryItem memo : myWords) {
                if (memo.getState() == -1) {
                    currentItem = memo;
                    break;
                }
            }
            if (currentItem == null) {
                // 否则取答错过且复习次数最少的单词
                int minReviews = Integer.MAX_VALUE;
                for (QueryItem memo : myWords) {
                    if ((memo.getState() == 0)
                            && (memo.getAttempts() < minReviews)) {
                        currentItem = memo;
                        minReviews = memo.getAttempts();
                    }
                }
            }
        }
        if (currentItem != null) {
            mw = currentItem.getWord();
        }
    }

    /**
     * Back only closes the popup when one is showing. Otherwise the key is passed on to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && popup.isShowing()) {
            popup.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
