/*
 * Lists the words of one familiarity level, given by the "familiar" extra, and lets the user
 * toggle each word's plan mark. onCreate builds a WordBookList for that level. Each onResume, and
 * each onLoadError, posts message 1, which shows a loading dialog and starts RefreshDataThread to
 * load the list for userId; message 2 then hands the model to PlanSummaryAdapter and closes the
 * dialog. The model is shared by that thread, click handling and onDestroy, and each of them locks
 * on it.
 */
package cn.telleto.android.digitize.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.dao.MemoDao;
import app.wordbook.list.WordBookList;
import app.wordlist.ui.PlanSummaryAdapter;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.SyncManager;

/**
 * 各熟悉度单词列表
 */
public class WordProgressFamiliarActivity extends BaseWordActivity
{

    private ListView progressListView = null;
    private PlanSummaryAdapter progressAdapter = null;
    private ProgressClickListener clickListener = null;
    /**
     * Level 1 to 5, read from the intent in onCreate with a default of 1. It selects both the
     * title and the WordBookList.
     */
    private int familiarLevel = 1; //熟悉度
    private WordBookList progressModel = null;


    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
                case 1:
                {
                    showLoading(R.string.default_load);
                    //加载数据
                    RefreshDataThread refreshDataThread = new RefreshDataThread();
                    refreshDataThread.start();
                }
                break;

                //单词计划列表数据加载完毕
                case 2:
                {
                    progressAdapter.setSummary(progressModel);
                    dismissLoadingDialog();
                }
                break;

                default:
                    break;
            }
        }
    };

    private void initTitleBar()
    {
        TextView titleText = (TextView)findViewById(R.id.centerTitle);
        Button leftButton = (Button)findViewById(R.id.left_btn);
        Button rightButton = (Button)findViewById(R.id.right_btn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.memo_sync);

        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);

        // Levels outside 1 to 5 keep the level-1 title.
        int titleId = R.string.home_vocabulary_familiarity1;
        switch (familiarLevel)
        {
            case 1:
                titleId = R.string.home_vocabulary_familiarity1;
                break;
            case 2:
                titleId = R.string.home_vocabulary_familiarity2;
                break;
            case 3:
                titleId = R.string.home_vocabulary_familiarity3;
                break;
            case 4:
                titleId = R.string.home_vocabulary_familiarity4;
                break;
            case 5:
                titleId = R.string.home_vocabulary_familiarity5;
                break;
        }
        titleText.setText(titleId);
    }

    private void initViews()
    {
        initTitleBar();
        findViewById(R.id.word_progres_layout).setBackgroundColor(getResources().getColor(R.color.default_background));
        progressListView = (ListView)findViewById(R.id.word_progress_list);
        // The adapter receives the click listener so taps on a row's img_is_plan view reach
        // ProgressClickListener.
        progressAdapter = new PlanSummaryAdapter(this, clickListener);
        progressListView.setAdapter(progressAdapter);
    }

    @Override
    public void onLoadError()
    {
        super.onLoadError();

        // After a load error, message 1 retries by showing the dialog again and starting a fresh
        // load.
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK)
        {
            //cancel login
            return ;
        }

        switch (requestCode)
        {
            // Request code 27 with RESULT_OK resumes the plan sync; a canceled login has already
            // returned above.
            case 27:
            {
                runAfterLogin(SyncManager.SyncType.SYNC_PLAN);
            }
            break;

            default:
                break;
        }
    }

    class ProgressClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.left_btn:
                {
                    finish();
                }
                break;

                case R.id.right_btn:
                {
                    runAfterLogin(SyncManager.SyncType.SYNC_PLAN);
                }
                break;

                case R.id.img_is_plan:
                {
                    // The row position comes from the view's tag. The mark is toggled and the
                    // adapter refreshed under the model's lock, so a running load cannot
                    // interleave. Nothing happens once onDestroy has nulled the model.
                    int position = (Integer)v.getTag();
                    if (progressModel != null)
                    {
                        synchronized (progressModel)
                        {
                            progressModel.toggleMark(position);
                            progressAdapter.setSummary(progressModel);
                        }
                    }
                }
                break;

                default:
                    break;
            }
        }
    }

    /***************************************************************************************************************/

    /**
     * 获取本地记忆的数据来加载复习计划单词列表
     */
    class RefreshDataThread extends Thread
    {
        @Override
        public void run()
        {
            //获取本地的数据来刷新
            WordBookList model = progressModel;
            if (model != null)
            {
                MemoDao.ensurePlanCategories(userId);
                synchronized (model)
                {
                    model.loadBook(userId);
                }
            }

            handler.sendEmptyMessage(2);
        }
    }

    /**********************************************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_word_progress_familiar);

        Intent intent = getIntent();
        familiarLevel = intent.getIntExtra("familiar", 1);

        clickListener = new ProgressClickListener();

        progressModel = new WordBookList(familiarLevel);
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (progressModel != null) {
            synchronized (progressModel)
            {
                progressModel.clear();
            }
            progressModel = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        handler.sendEmptyMessage(1);
    }
}
