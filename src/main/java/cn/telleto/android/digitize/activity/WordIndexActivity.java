/*
 * Shows a word index beside a word list, both read from one WordListCursor, in one of two modes
 * chosen by the "extra_mode" intent extra. The cursor is created in onCreate and closed in
 * onDestroy. Data arrives through the BaseCdbActivity callbacks: onCdbReady shows a loading
 * dialog, onCdbProgress opens the cursor for the inherited userId, and onCdbFinished reveals the
 * list layout and binds the cursor to both adapters. Clicking an index entry moves the cursor and
 * rebinds both lists; clicking a word opens a search result for its key.
 */
package cn.telleto.android.digitize.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.wordbook.list.WordListCursor;
import app.wordlist.ui.WordIndexAdapter;
import app.wordlist.ui.WordIntroAdapter;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.tools.DensityUtils;

public class WordIndexActivity extends BaseCdbActivity {
    /**
     * Overwritten in initViews from the intent extra, whose default there is false.
     */
    private boolean isOtherMode = true;
    private WordListCursor wordIndexModel = null;

    private Button backButton;
    private TextView titleView;

    private ListView wordIndexList;
    private ListView wordIntroList;
    private WordIndexAdapter wordIndexAdapter;
    private WordIntroAdapter wordIntroAdapter;
    private BackClickListener backClickListener;

    private View introLayout;

 
    private void refreshData() {
        // Reopens the cursor for the current mode and reloads its keys before both adapters get
        // the same cursor, so the index and the word list read from one source.
        wordIndexModel.open(userId, isOtherMode);
        wordIndexModel.reloadKeys();
        wordIndexAdapter.setWordBook(wordIndexModel);
        wordIntroAdapter.setWordBook(wordIndexModel);

    }

 
    private void showIntroAndRefresh() {
        introLayout.setVisibility(View.VISIBLE);
        refreshData();
    }

    private void initTitleBar() {
        backButton = (Button) findViewById(R.id.left_btn);
        titleView = (TextView) findViewById(R.id.centerTitle);

        backButton.setText(R.string.back);
        if (isOtherMode) {
            titleView.setText(R.string.other_index_title);
        } else {
            titleView.setText(R.string.zh_index_title);
        }
        backButton.setOnClickListener(backClickListener);
    }

    private void initViews() {
        // Must be read before initTitleBar, which picks the title from it.
        isOtherMode = getIntent().getBooleanExtra("extra_mode", false);
        findViewById(R.id.word_index_layout).setBackgroundColor(getResources().getColor(R.color.default_background));
        introLayout = findViewById(R.id.double_listview_layout);
        // Stays hidden until onCdbFinished, so the lists do not appear before the data is loaded.
        introLayout.setVisibility(View.GONE);
        
        // Created before initLists because WordIntroAdapter receives this listener.
        backClickListener = new BackClickListener();
        initLists();
        
        initTitleBar();
       
    }

    /**
     * 初始化列表
     */
    private void initLists() {
        wordIndexList = (ListView) findViewById(R.id.word_index_list);

        wordIntroList = (ListView) findViewById(R.id.word_intro_list);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) wordIntroList.getLayoutParams();
        // Leaves a 60 dp gap to the left of the word list, converted to pixels for the layout
        // params.
        layoutParams.leftMargin = DensityUtils.dipToPx(getApplicationContext(), 60.0F);
        wordIntroList.setLayoutParams(layoutParams);

        wordIndexAdapter = new WordIndexAdapter(WordIndexActivity.this);
        wordIntroAdapter = new WordIntroAdapter(WordIndexActivity.this, backClickListener);

        wordIndexList.setAdapter(wordIndexAdapter);
        wordIntroList.setAdapter(wordIntroAdapter);

        wordIndexList.setOnItemClickListener(new IndexItemClickListener());
        wordIntroList.setOnItemClickListener(new WordItemClickListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.activity_word_index);
        wordIndexModel = new WordListCursor();
        initViews();
      
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor and drops the reference; the null check skips a cursor that has
        // already been released.
        if (wordIndexModel != null) {
            wordIndexModel.close();
            wordIndexModel = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCdbFailed() {
        // When loading fails the dialog is closed and the activity exits.
        dismissLoadingDialog();
        finish();
    }

    @Override
    public void onCdbReady() {
        showLoading(R.string.is_loading_dict);
    }

    @Override
    public void onCdbFinished() {
        showIntroAndRefresh();
        wordIndexModel.reloadKeys();
        dismissLoadingDialog();
    }

    @Override
    public void onCdbProgress() {
        // Passes the inherited loggedIn flag to the cursor before opening it for userId in the
        // current mode.
        wordIndexModel.setFinished(loggedIn);
        wordIndexModel.open(userId, isOtherMode);
    }

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
            case R.id.left_btn:
                finish();
                break;
            }
        }
    }

    /**
     * 词语列表点击事件，打开搜索结果页面
     */
    class WordItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked row's position selects a memo from the cursor; a null memo means the
            // click is ignored, and the two false flags go to openSearchResult as they stand.
            MemoWord word = wordIndexModel.getMemoAt(position);
            if (word != null) {
                String key = word.getKey();
                openSearchResult(key, false, false);
            }
        }
    }

    /**
     * 索引列表点击事件
     */
    class IndexItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Moves the cursor to the clicked index, then refreshData reopens it and rebinds both
            // adapters, so both lists are drawn again from the new index.
            wordIndexModel.setIndex(position);
            refreshData();
        }
    }
}
