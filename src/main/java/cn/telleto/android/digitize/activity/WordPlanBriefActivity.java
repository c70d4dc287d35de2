/*
 * Shows the word-plan summary card: either a prompt to create a plan or, when words exist, five
 * familiarity levels, a pie chart, the plan's word count and one review button. Each onResume
 * posts message 1 to the main-thread handler, which starts PlanDataLoadThread. That thread fills
 * the count fields from MemoDao and posts message 2. The handler then runs updateContentVisibility
 * and refreshPlanViews on the main thread, so the count fields are shared state written by the
 * loader and read only after message 2 arrives. The review button carries its status code in its
 * tag, so updateReviewButton decides what handleReviewAction does on the next click.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.dao.MemoDao;
import app.wordbook.list.MemoListHelper;

import cn.telleto.android.digitize.fragment.BaseFragment;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.SyncManager;
import cn.telleto.android.digitize.tools.FamiliarityColors;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.view.PlanFamiliarView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 单词计划卡片首页
 *
 */
public class WordPlanBriefActivity extends BaseFragment {

    private static final String TAG = WordPlanBriefActivity.class.getSimpleName();

    private TextView titleText = null; //标题
    private Button leftRectangleButton = null; //左上角按钮（同步）
    private View noWordReadyPlanView = null;
    private TextView noWordPlanText = null;
    private Button createNewPlanButton = null;
    private View wordPlanView = null;

    private TextView vocabularyCountText = null;//单词熟悉程度、总数
    private PlanFamiliarView planFamiliarView1 = null; //单词库
    private PlanFamiliarView planFamiliarView2 = null; //单词库
    private PlanFamiliarView planFamiliarView3 = null; //单词库
    private PlanFamiliarView planFamiliarView4 = null; //单词库
    private PlanFamiliarView planFamiliarView5 = null; //单词库
    private TextView wordsInPlanText = null;//当前计划中的单词数
    private Button startReviewButton = null;//开始复习按钮
    private TextView planSyncTimeText = null; //计划同步提示
    private TextView editPlanText = null; //编辑计划按钮

    private PieChart planPieChart = null; //复习PieChart
    private String syncTime = null; //计划同步时间
    /**
     * Written by PlanDataLoadThread. refreshPlanViews reads indices 0 to 4, one per familiarity
     * level 1 to 5, so the list must hold at least five counts by the time message 2 is handled.
     */
    private List<Integer> familiarCounts = null;//各熟悉度单词数量
    /**
     * Sum of familiarCounts, reset to zero before each recount. Zero together with planWordNumber
     * zero selects the no-plan layout. Zero on its own makes the pie chart draw a single
     * placeholder slice.
     */
    private int familiarWordTotal = 0;   //总单词数
    /**
     * When it is nonzero and newPlanWordCount is zero, the review button gets status 2.
     */
    private int reviewDueCount = 0;      //待复习的单词数
    private int newPlanWordCount = 0;     //新创建计划中待复习的单词数
    private int planWordNumber = 0;      //当前计划中的单词数
    private boolean hasPlanFinished = false;//当前计划是否完成

    private PlanClickListener clickListener = null;
    /**
     * Built with no Looper argument, so it handles messages on the thread that creates the
     * fragment; this is how the loader's results get back to the thread that owns the views.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Message 1 runs the MemoDao queries on a new thread rather than inside the
                // handler.
                case 1:
                    //加载数据
                    PlanDataLoadThread dataLoadThread = new PlanDataLoadThread();
                    dataLoadThread.start();
                    break;

                // Sent by the loader only after every count field has been assigned.
                case 2:
                    updateContentVisibility();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * clickListener must already exist here, which onCreateView ensures by creating it before
     * initViews; the rectangle button becomes the sync button and the plain back button is hidden.
     */
    private void initTitleBar(View view)
    {
        titleText = (TextView)view.findViewById(R.id.centerTitle);
        View leftButton = view.findViewById(R.id.left_btn);
        leftButton.setVisibility(View.GONE);
        leftRectangleButton = (Button)view.findViewById(R.id.left_rectangle_btn);
        leftRectangleButton.setOnClickListener(clickListener);
        titleText.setText(R.string.word_plan_title);
        leftRectangleButton.setVisibility(View.VISIBLE);
        leftRectangleButton.setText(R.string.memo_sync);
    }

    private void initViews(View view)
    {
        initTitleBar(view);
        initNoPlanViews(view);
        initPlanViews(view);

        //计划同步状态提示
        planSyncTimeText = (TextView)view.findViewById(R.id.plan_sync_time);
    }

    private void initPlanViews(View view)
    {
        wordPlanView = view.findViewById(R.id.word_plan_view);
        vocabularyCountText = (TextView)view.findViewById(R.id.home_vocabulary_count);
        planFamiliarView1 = (PlanFamiliarView)view.findViewById(R.id.planFamiliarView1);
        planFamiliarView2 = (PlanFamiliarView)view.findViewById(R.id.planFamiliarView2);
        planFamiliarView3 = (PlanFamiliarView)view.findViewById(R.id.planFamiliarView3);
        planFamiliarView4 = (PlanFamiliarView)view.findViewById(R.id.planFamiliarView4);
        planFamiliarView5 = (PlanFamiliarView)view.findViewById(R.id.planFamiliarView5);
        wordsInPlanText = (TextView)view.findViewById(R.id.numberOfWordsInPlan);
        startReviewButton = (Button)view.findViewById(R.id.start_word_plan_review);
        editPlanText = (TextView)view.findViewById(R.id.edit_plan);
        editPlanText.setText(StringTool.underlineText(getString(R.string.edit)));

        planFamiliarView1.setOnClickListener(clickListener);
        planFamiliarView2.setOnClickListener(clickListener);
        planFamiliarView3.setOnClickListener(clickListener);
        planFamiliarView4.setOnClickListener(clickListener);
        planFamiliarView5.setOnClickListener(clickListener);
        wordsInPlanText.setOnClickListener(clickListener);
        startReviewButton.setOnClickListener(clickListener);
        editPlanText.setOnClickListener(clickListener);

        //初始化复习PieChart
        initPieChart(view);
    }

    /**
     * Takes the status code that updateReviewButton stored in the tag. 0 opens review, 1 (nothing
     * to review) does nothing, 2 opens the share screen, 3 starts a new plan directly, and 4 first
     * asks whether to clear the finished plan.
     */
    private void handleReviewAction(int action)
    {
        Intent intent;
        switch (action)
        {
            case 0:
                //开始复习
                intent = new Intent();
                intent.setClass(getContext(), WordReviewActivity.class);
                startActivity(intent);
                break;
            case 1:
                break;
            case 2:
                //复习完成，分享
                intent = new Intent();
                intent.setClass(getContext(), WordReviewShareActivity.class);
                startActivity(intent);
                break;
            case 3:
                //新建计划
                startPlanActivity(false);
                break;
            case 4:
                //重新创建计划
                startPlanActivity(true);
                break;
        }
    }

    /**
     * 刷新无计划时的提示文字
     */
    private void refreshNoCategoryTip()
    {
        // Builds HTML in three parts: grey lead text, a blue underlined prompt and grey trailing
        // text, joined by non-breaking spaces. When getFlag() is true, only the blue prompt is
        // swapped for a different string resource.
        String tip1 = "<font color='#999999'>"+ getString(R.string.no_category_tip03)+"</font>";
        String tip2 = "&nbsp;<font color='#60b1f0'><u>"+getString(R.string.no_category_tip04)+"</u></font>";
        String tip3 = "&nbsp;<font color='#999999'>"+ getString(R.string.no_word_plan7);

        String text = tip1 + tip2 + tip3;
        if (getFlag()) {
            tip2 = "&nbsp;<font color='#60b1f0'><u>"+getString(R.string.no_category_tip07)+"</u></font>";
            text = tip1 + tip2 + tip3;
        }

        // Html.fromHtml turns the markup into styled text. The whole text view is clickable and
        // starts a plan sync through PlanClickListener.
        noWordPlanText.setText(Html.fromHtml(text));
    }

    private void updatePieChart()
    {
        // Returns when loading has not finished yet or no levels came back, leaving the chart
        // untouched.
        if (StringTool.isListEmpty(familiarCounts)) {
            return;
        }

        int n = familiarCounts.size();
        ArrayList<PieEntry> entries = new ArrayList<>(5);
        int[] colors = null;
        // With at least one word, there is one slice per level in list order, colored by
        // FamiliarityColors. Because the chart uses percent values, counts 3,0,5,2,0 (total 10)
        // give slices of 30%, 0%, 50%, 20% and 0%.
        if (familiarWordTotal != 0)
        {
            int count = 0;
            colors = FamiliarityColors.getFamiliarColors();
            for (int i = 0; i < n; i++) {
                if (familiarCounts.get(i) == 0) {
                    count++;
                }
                entries.add(new PieEntry(familiarCounts.get(i), i));
            }
        }
        else
        {
            // With no words, a single slice of value 1 fills the whole ring in the default colors,
            // so the chart is not left blank.
            colors = FamiliarityColors.getDefaultColors();
            entries.add(new PieEntry(1, 0));
        }

        List<String> xVals = new ArrayList<>();
        for (int i = 0; i < n; i++)
        {
            xVals.add("");
        }

        PieDataSet dataSet = new PieDataSet(entries, "复习计划");
        // ColorTemplate.createColors resolves each int as a color resource id through the
        // activity's Resources, so FamiliarityColors must supply resource ids rather than ARGB
        // values.
        dataSet.setColors(ColorTemplate.createColors(getActivity().getResources(), colors));

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new LargeValueFormatter());
        data.setValueTextSize(10f);
        data.setValueTextColor(ContextCompat.getColor(getContext(), R.color.base_transparent));

        planPieChart.setVisibility(View.VISIBLE);
        // Clears any highlighted slice before the data is swapped. The description gets empty text
        // so no caption is drawn.
        planPieChart.highlightValues(null);
        Description description = new Description();
        description.setText("");
        description.setTextColor(Color.WHITE);
        planPieChart.setDescription(description);
        planPieChart.getXAxis().setEnabled(false);
        planPieChart.setData(data);
        // Redraws with the new data, then animates the slices over 1500 ms on both axes.
        planPieChart.invalidate();
        planPieChart.animateXY(1500, 1500);

    }

    /**
     * Stores the status in the button's tag before styling it, and PlanClickListener reads this
     * tag back, so the state shown is the state acted on. Only status 0 shows a number:
     * newPlanWordCount formatted into the tip string.
     */
    private void updateReviewButton(int reviewStatus)
    {
        startReviewButton.setTag(reviewStatus);
        switch (reviewStatus)
        {
            case 0:
                //开始复习
                startReviewButton.setText(String.format(getString(R.string.home_review_plan_tip), newPlanWordCount));
                startReviewButton.setBackgroundResource(R.drawable.plan_start_bg);
                break;
            case 1:
                startReviewButton.setText(R.string.word_plan_review_none);
                startReviewButton.setBackgroundResource(R.drawable.plan_stop_bg);
                break;
            case 2:
                //复习完成，分享
                startReviewButton.setText(R.string.home_review_plan_over);
                startReviewButton.setBackgroundResource(R.drawable.plan_finish_bg);
                break;
            case 3:
                //新建计划
                startReviewButton.setText(R.string.home_review_new_plan);
                startReviewButton.setBackgroundResource(R.drawable.plan_start_bg);
                break;
            case 4:
                //重新创建计划
                startReviewButton.setText(R.string.home_review_renew_plan);
                startReviewButton.setBackgroundResource(R.drawable.plan_start_bg);
                break;
        }
    }

    private void updateContentVisibility()
    {
        // The empty layout needs both no counted words and no words in the plan. If either is
        // nonzero, the plan layout is shown and refreshed.
        if (familiarWordTotal == 0 && planWordNumber == 0)
        {
            noWordReadyPlanView.setVisibility(View.VISIBLE);
            wordPlanView.setVisibility(View.GONE);
        }
        else
        {
            noWordReadyPlanView.setVisibility(View.GONE);
            wordPlanView.setVisibility(View.VISIBLE);

            refreshPlanViews();
        }
    }

    private void refreshPlanViews()
    {
        vocabularyCountText.setText(String.format(getString(R.string.home_vocabulary_familiarity), familiarWordTotal));

        // The views take 1-based levels, while the list is 0-based.
        planFamiliarView1.bindLevel(1, familiarCounts.get(0));
        planFamiliarView2.bindLevel(2, familiarCounts.get(1));
        planFamiliarView3.bindLevel(3, familiarCounts.get(2));
        planFamiliarView4.bindLevel(4, familiarCounts.get(3));
        planFamiliarView5.bindLevel(5, familiarCounts.get(4));

        wordsInPlanText.setText(StringTool.underlineText(String.valueOf(planWordNumber)));
        // Checks run in priority order. An empty plan gives 3 even if words are due, a finished
        // plan gives 4, new words to review give 0, then due reviews give 2, and anything else
        // gives 1. Example: planWordNumber 20, not finished, newPlanWordCount 0 and reviewDueCount
        // 5 give status 2.
        if (planWordNumber == 0)
        {
            //所有单词均不在计划中
            updateReviewButton(3);
        }
        else if (hasPlanFinished)
        {
            //当前计划已完成
            updateReviewButton(4);
        }
        else if (newPlanWordCount != 0)
        {
            updateReviewButton(0);
        }
        else if (reviewDueCount != 0) {
            updateReviewButton(2);
        }
        else {
            updateReviewButton(1);
        }

        // With no recorded sync time, a fixed hint is shown instead of the label plus time.
        if (StringTool.isEmptyString(syncTime))
        {
            planSyncTimeText.setText(R.string.word_plan_sync_none_tip);
        }
        else
        {
            planSyncTimeText.setText(getString(R.string.synctime) + syncTime);
        }

        /***************
         * 填充PieChart
         */
        updatePieChart();
    }

    /**
     * With isEdit false, opens WordPlanActivity at once. With true, it first asks in a dialog
     * whether to start over. Both answers open WordPlanActivity, but only "yes" clears the stored
     * table of the plan category.
     */
    private void startPlanActivity(boolean isEdit)
    {
        final Intent intent = new Intent();
        intent.setClass(getContext(), WordPlanActivity.class);

        if (isEdit)
        {
            final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
            View dialogView = View.inflate(getContext(), R.layout.dialog_text, null);
            TextView dialogContentText = (TextView)dialogView.findViewById(R.id.dialog_content_text);
            dialogContentText.setText(R.string.word_plan_create_new_tip);
            final Button sureButton = (Button)dialogView.findViewById(R.id.sureBtn);
            sureButton.setText(R.string.yes);
            sureButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // If getOrCreatePlan returns null, nothing is cleared but the plan screen
                    // still opens.
                    MemoCategory cat = MemoListHelper.getOrCreatePlan(getMode());
                    if (cat != null) {
                        MemoDao.clearTable(cat.getColorHex(), getMode());
                    }
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            final Button cancelButton = (Button)dialogView.findViewById(R.id.cancelBtn);
            cancelButton.setText(R.string.no);
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            // The content view is attached right after show(); its buttons already carry their
            // listeners by this point.
            dialog.show();
            dialog.setContentView(dialogView);
        }
        else
        {
            startActivity(intent);
        }
    }

    /**
     * familiarity runs from 1 to 5 and indexes the list at familiarity - 1, so level 3 reads
     * familiarCounts.get(2). Nothing opens before data has loaded or when that level has no words.
     * The level is passed as the "familiar" extra that WordProgressFamiliarActivity reads.
     */
    private void openProgressFamiliar(int familiarity)
    {
        if (familiarCounts == null || familiarCounts.size() <= 0)
        {
            return;
        }

        if (familiarCounts.get(familiarity -1) == 0)
        {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getContext(), WordProgressFamiliarActivity.class);
        intent.putExtra("familiar", familiarity);
        startActivity(intent);
    }

    private void initNoPlanViews(View view)
    {
        noWordReadyPlanView = view.findViewById(R.id.no_word_ready_plan_view);
        noWordPlanText = (TextView)view.findViewById(R.id.no_word_plan_text);
        createNewPlanButton = (Button)view.findViewById(R.id.create_new_plan);

        noWordPlanText.setOnClickListener(clickListener);
        createNewPlanButton.setOnClickListener(clickListener);
    }

    //初始化复习PieChart
    private void initPieChart(View view)
    {
        planPieChart = (PieChart)view.findViewById(R.id.plan_pie_chart);
        // The hole and the transparent circle share radius 48. With touch disabled, slices cannot
        // be tapped or highlighted, and the empty no-data text keeps the chart blank until data
        // arrives.
        planPieChart.setHoleRadius(48.0f);
        planPieChart.setTransparentCircleRadius(48.0f);
        planPieChart.setExtraOffsets(0.0f, 0.0f, 0.0f, 0.0f);
        planPieChart.getLegend().setEnabled(false);
        planPieChart.setDrawCenterText(false);
        planPieChart.setDrawHoleEnabled(true);
        planPieChart.setRotationAngle(0f);
        planPieChart.setRotationEnabled(true);
        planPieChart.setUsePercentValues(true);
        planPieChart.setTouchEnabled(false);
        planPieChart.setNoDataText("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 27 with RESULT_OK resumes the plan sync through runAfterLogin; every other
        // result is ignored. The guard skips this when there is no live activity, and the cast
        // requires the host to be a BaseActivity.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case 27:
                {
                    if (getActivity() == null || getActivity().isFinishing())
                    {
                        return ;
                    }
                    ((BaseActivity)getActivity()).runAfterLogin(SyncManager.SyncType.SYNC_PLAN);
                }
                break;

                default:
                    break;
            }
        }
    }

    /***********************************************点击事件***************************************************/

    class PlanClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // One listener serves every clickable view on the card and dispatches on the view id.
            switch (view.getId())
            {
                case R.id.left_rectangle_btn:
                // The title-bar sync button and the no-plan tip text both call runAfterLogin with
                // SYNC_PLAN, skipped when the fragment has no live activity.
                case R.id.no_word_plan_text:
                {
                    if (getActivity() == null || getActivity().isFinishing())
                    {
                        return ;
                    }
                    ((BaseActivity)getActivity()).runAfterLogin(SyncManager.SyncType.SYNC_PLAN);
                }
                break;

                //新建计划
                case R.id.edit_plan:
                // Unlike review status 4, these open WordPlanActivity directly, without the
                // clear-plan dialog.
                case R.id.create_new_plan:
                {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), WordPlanActivity.class);
                    startActivity(intent);
                }
                break;

                case R.id.planFamiliarView1:
                {
                    openProgressFamiliar(1);
                }
                break;

                case R.id.planFamiliarView2:
                {
                    openProgressFamiliar(2);
                }
                break;

                case R.id.planFamiliarView3:
                {
                    openProgressFamiliar(3);
                }
                break;

                case R.id.planFamiliarView4:
                {
                    openProgressFamiliar(4);
                }
                break;

                case R.id.planFamiliarView5:
                {
                    openProgressFamiliar(5);
                }
                break;

                case R.id.numberOfWordsInPlan:
                {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), WordReadyPlanActivity.class);
                    startActivity(intent);
                }
                break;

                case R.id.start_word_plan_review:
                {
                    // Unboxes the Integer stored by updateReviewButton, so the button must have
                    // been styled at least once before it is clicked.
                    int reviewStatus = (Integer)view.getTag();
                    handleReviewAction(reviewStatus);
                }
                break;

                default:
                    break;
            }
        }
    }

    /**********************************************************************************************************/

    /**
     * 单词计划卡片布局数据加载线程
     */
    class PlanDataLoadThread extends Thread
    {
        @Override
        public void run()
        {
            // Runs on a worker thread. Each field is replaced by a fresh query for the current
            // mode, and newPlanWordCount is counted against the current time.
            reviewDueCount = MemoListHelper.getIndex(getMode());
            newPlanWordCount = MemoDao.countNeededToReview(getMode(), StringTool.getCurrentTime());
            planWordNumber = MemoDao.countMemosInCurrentPlan(getMode());
            familiarCounts = MemoDao.countUwidsByLevel(getMode());
            hasPlanFinished = MemoDao.isPlanFinished(getMode());
            // Reset before summing so a reload does not add onto the previous total; for example,
            // counts 3,0,5,2,0 give 10.
            familiarWordTotal = 0; //总单词数

            for (int familiarCount : familiarCounts) {
                familiarWordTotal = familiarWordTotal + familiarCount;
            }

            syncTime = MemoDao.getSyncTime(getMode());
            // Hands the results back to the handler, which touches the views on the main thread.
            handler.sendEmptyMessage(2);
        }
    }

    /***********************************************************************************************************/

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_word_plan_brief, container, false);

        // Must be created before initViews, which hands it to every clickable view.
        clickListener = new PlanClickListener();
        initViews(view);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the no-plan prompt while paused, so on return it stays hidden until the next load
        // decides which layout to show.
        noWordReadyPlanView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Makes sure the plan categories exist before the tip is built and the reload starts.
        // Message 1 then reloads every count on each resume.
        MemoDao.ensurePlanCategories(getMode());
        refreshNoCategoryTip();
        handler.sendEmptyMessage(1);
    }
}
