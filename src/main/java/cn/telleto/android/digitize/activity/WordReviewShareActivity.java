/*
 * Shows the summary screen after a review session and lets the user share an image of it. onCreate
 * sets up the views, then a delayed message to UiHandler shows a loading dialog and starts
 * LoadDataThread. That thread reads the counts and statistics into fields and posts message 1
 * back. On message 1, refreshUi fills the texts, the pie chart, the line chart and the five plan
 * views, and message 2 then closes the dialog. The title depends on the extra_review_over flag
 * sent by the review screen. getSharePicture and getRecommendText supply the image and text for
 * the shared post.
 */
package cn.telleto.android.digitize.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import app.dao.MemoDao;
import app.wordbook.list.MemoListHelper;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.BitmapUtil;
import cn.telleto.android.digitize.tools.FamiliarityColors;
import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.NetworkUtil;
import cn.telleto.android.digitize.tools.TimeUtils;
import cn.telleto.android.digitize.view.PlanFamiliarView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class WordReviewShareActivity extends BaseActivity {

    private static final String TAG4 = WordReviewShareActivity.class
            .getSimpleName();

    private Button leftBtn;
    private Button rightBtn;
    private TextView titleView;

    private View shareView;
    private TextView todayInfo;
    private TextView tomorrowInfo;
    private TextView daysInfo;
    private TextView shareInfo;

    private PlanFamiliarView planFamiliarView1;
    private PlanFamiliarView planFamiliarView2;
    private PlanFamiliarView planFamiliarView3;
    private PlanFamiliarView planFamiliarView4;
    private PlanFamiliarView planFamiliarView5;

    private PieChart pieChart;
    private LineChart lineChart;

    /**
     * Filled on the loading thread and read on the UI thread only after message 1 arrives.
     */
    private int learnedCount;
    private int reviewedCount;
    private int streakDays;
    private int unfamiliarCount;
    /**
     * Comes from the starting intent; when false, updateTitle ignores hasPlan.
     */
    private boolean reviewOver = false;

    private ShareClickListener clickListener;

    /**
     * Keys are day-start times in seconds, and values are the counts plotted for those days.
     */
    private Map<Long, Integer> dayCounts = null;
    /**
     * Read as five values by index in bindPlanViews, which needs at least five entries; the pie
     * chart draws one slice per entry.
     */
    private List<Integer> familiarityCounts = null;
    /**
     * Set from MemoDao.isPlanFinished, and it picks between the two finished-session titles.
     */
    private boolean hasPlan = true;
    private Handler uiHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_word_review_share);

        Intent intent = getIntent();
        reviewOver = intent.getBooleanExtra("extra_review_over", false);

        // Built on the main thread, so its messages run there; the 50 ms delay lets onCreate
        // finish before loading starts.
        uiHandler = new UiHandler();
        uiHandler.sendEmptyMessageDelayed(0, 50);

        clickListener = new ShareClickListener();

        initViews();// 初始化控件
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 0 starts the load, 1 draws the data, and 2 closes the dialog 20 ms later so
            // the charts are drawn first.
            switch (msg.what) {
            case 0:
                showLoading(R.string.wait);
                new LoadDataThread().start();
                break;
            case 1:
                refreshUi();
                sendEmptyMessageDelayed(2, 20);
                break;
            case 2:
                dismissLoadingDialog();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Keeps the DAO and helper queries off the UI thread, and posts message 1 once every field is
     * set.
     */
    class LoadDataThread extends Thread {
        @Override
        public void run() {
            hasPlan = MemoDao.isPlanFinished(userId);
            dayCounts = MemoListHelper.getCounts(userId);
            // 计算5个分组的数量
            familiarityCounts = MemoListHelper.getIds(userId);
            learnedCount = MemoListHelper.getIndex(userId);
            reviewedCount = MemoListHelper.getCount(userId);
            streakDays = MemoListHelper.getLevel(userId);
            unfamiliarCount = MemoListHelper.getPosition(userId);
            uiHandler.sendEmptyMessageDelayed(1, 20);
        }

    }

    private void initViews() {
        leftBtn = (Button) findViewById(R.id.left_btn);
        rightBtn = (Button) findViewById(R.id.right_btn);
        
        leftBtn.setVisibility(View.GONE);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.close);
        // The same listener serves the close button and the share text, and tells them apart by
        // view id.
        rightBtn.setOnClickListener(clickListener);
        
        titleView = (TextView) findViewById(R.id.centerTitle);

        shareView = (View) findViewById(R.id.review_share_view);

        todayInfo = (TextView) findViewById(R.id.review_today_info);
        tomorrowInfo = (TextView) findViewById(R.id.review_tomorrow_info);
        daysInfo = (TextView) findViewById(R.id.review_days_info);
        shareInfo = (TextView) findViewById(R.id.review_share_info);
        shareInfo.setOnClickListener(clickListener);
        shareInfo.setText(R.string.review_summary_tip_9);

        pieChart = (PieChart) findViewById(R.id.review_pie_chart);
        stylePieChart();

        lineChart = (LineChart) findViewById(R.id.review_line_chart);
        styleLineChart();

        initPlanViews();
    }

    private void initPlanViews() {
        planFamiliarView1 = (PlanFamiliarView) findViewById(R.id.planFamiliarView1);
        planFamiliarView2 = (PlanFamiliarView) findViewById(R.id.planFamiliarView2);
        planFamiliarView3 = (PlanFamiliarView) findViewById(R.id.planFamiliarView3);
        planFamiliarView4 = (PlanFamiliarView) findViewById(R.id.planFamiliarView4);
        planFamiliarView5 = (PlanFamiliarView) findViewById(R.id.planFamiliarView5);
    }

    /**
     * Levels are fixed from 1 to 5 and match entries 0 to 4 of familiarityCounts.
     */
    private void bindPlanViews() {
        planFamiliarView1.bindLevelAndCount(1, familiarityCounts.get(0), false);
        planFamiliarView2.bindLevelAndCount(2, familiarityCounts.get(1), false);
        planFamiliarView3.bindLevelAndCount(3, familiarityCounts.get(2), false);
        planFamiliarView4.bindLevelAndCount(4, familiarityCounts.get(3), false);
        planFamiliarView5.bindLevelAndCount(5, familiarityCounts.get(4), false);
    }

    private void stylePieChart() {
        // The hole and the translucent ring have the same radius, so no translucent band shows.
        pieChart.setHoleRadius(48.0f);
        pieChart.setTransparentCircleRadius(48.0f);
        pieChart.setExtraOffsets(0f, 0f, 0f, 0f);
        pieChart.setDrawCenterText(false);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);

        // Slice values become percentages of the total, and setupPieChart formats them as such.
        pieChart.setUsePercentValues(true);
        pieChart.setTouchEnabled(false);
        pieChart.setNoDataText("");
    }

    private void styleLineChart() {
        lineChart.setNoDataText("");
        lineChart.getAxisLeft().setDrawZeroLine(false);

        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);

        lineChart.setTouchEnabled(false);
        lineChart.getLegend().setEnabled(false);// 关闭图例
    }

    private void setupLineChart() {
        ArrayList<String> xValues = new ArrayList<String>();
        ArrayList<Entry> yValues = new ArrayList<Entry>();

        // 最近四天（含今天）每天的数量
        int index = 0;
        // i runs 3,2,1,0, so entry x-values 0 to 3 go from three days ago to today, four points in
        // all.
        for (int i = 3; i >= 0; i--) {
            // One day is 86400000 ms, and 3 days is 259200000, which still fits in an int.
            long timeMillis = TimeUtils.todayStartMillis() - 86400000 * i;
            int value = 0;
            // A day missing from the map plots as 0, as it does when the map is null.
            if ((dayCounts != null)
                    && (dayCounts.get(timeMillis / 1000) != null)) {
                value = dayCounts.get(timeMillis / 1000);
            }
            yValues.add(new Entry(index, value));
            xValues.add(formatDate(timeMillis));
            index++;
        }

        LineDataSet dataSet = new LineDataSet(yValues,
                getString(R.string.review_summary_tip_6));
        dataSet.enableDashedLine(10f, 5f, 1f);// 虚实线
        dataSet.setLineWidth(3f);
        dataSet.setDrawCircles(false);// 无点

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(dataSet); // add the datasets
        LineData lineData = new LineData(
                dataSets);
        AxisBase xl = lineChart.getAxisLeft();
        xl.enableGridDashedLine(10.0f, 10.0f, 0.0f);
        // The axis top is never below 10. A peak of 4 still gives an axis to 10, while a peak of
        // 23 gives an axis to 23.
        if (dataSet.getYMax() < 10.0f) {
            xl.setAxisMaximum(10.0f);// 坐标轴最大值
        } else {
            xl.setAxisMaximum(dataSet.getYMax());
        }
        xl.setAxisMinimum(0);// 坐标轴最小值
        xl.setDrawLimitLinesBehindData(true);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setData(lineData);
        lineChart.animateX(1000);// 动画
    }

    /**
     * Date.getMonth is zero-based, so one is added, and the day needs no padding; month index 2
     * and day 5 give "3/5".
     */
    public static String formatDate(long timeMillis) {
        Date date = new Date(timeMillis);
        return date.getMonth() + 1 + "/" + date.getDate();
    }

    private void setupPieChart() {
        int[] colors = FamiliarityColors.getFamiliarColors();

        ArrayList<PieEntry> yVals1 = new ArrayList<PieEntry>(
                5);
        ArrayList<String> xVals = new ArrayList<String>();

        // Each slice stores its index as entry data, and the colors from FamiliarityColors are
        // applied in this same order.
        for (int i = 0; i < familiarityCounts.size(); i++) {
            yVals1.add(new PieEntry(familiarityCounts.get(i), Integer.valueOf(i)));
            xVals.add("");
        }

        pieChart.setHoleColor(Color.WHITE);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);

        pieChart.setRotationEnabled(true);

        PieDataSet dataSet = new PieDataSet(yVals1,
                "复习计划");
        dataSet.setColors(ColorTemplate.createColors(getResources(), colors));
        PieData data = new PieData(dataSet);

        pieChart.highlightValues(null);// set listener

        Description des = new Description();
        des.setText("");
        des.setTextColor(Color.WHITE);
        pieChart.setDescription(des);
        pieChart.getXAxis().setEnabled(false);
        data.setValueTextSize(10f);
        data.setValueTextColor(0);
        pieChart.setData(data);
        // Set after setData, so it applies to the data already attached to the chart.
        data.setValueFormatter(new PercentFormatter());
        pieChart.animateXY(500, 500);
    }

    /**
     * Builds HTML that refreshUi passes to Html.fromHtml: labels in dark gray and the numbers in
     * orange-red. buildDaysHtml and buildReviewedHtml follow the same pattern.
     */
    private String buildLearnedHtml() {
        return "<font color='#222222'>"
                + getString(R.string.review_summary_tip_1) + "</font>"
                + "<font color='#ff3c00'>" + learnedCount + "</font>"
                + "<font color='#222222'>"
                + getString(R.string.review_summary_tip_2) + "</font>"
                + "<font color='#ff3c00'>" + reviewedCount + "</font>"
                + "<font color='#222222'>"
                + getString(R.string.review_summary_tip_3) + "</font>";
    }

    private String buildDaysHtml() {
        return "<font color='#222222'>"
                + getString(R.string.review_summary_tip_4) + "</font>"
                + "<font color='#ff3c00'>" + streakDays + "</font>"
                + "<font color='#222222'>"
                + getString(R.string.review_summary_tip_5) + "</font>";
    }

    private String buildReviewedHtml() {
        return "<font color='#222222'>"
                + getString(R.string.review_summary_tip_7) + "</font>"
                + "<font color='#ff3c00'>" + unfamiliarCount + "</font>"
                + "<font color='#222222'>"
                + getString(R.string.review_summary_tip_8) + "</font>";
    }

    /**
     * There are three cases. When the user leaves early, the title is title0. When the session is
     * over and the plan is not finished, it is title1 at 16 sp. When the session is over and the
     * plan is finished, it is title2 at 16 sp.
     */
    private void updateTitle() {
        if (!reviewOver) {
            titleView.setText(R.string.word_summery_title0);
        } else {
            if (!hasPlan) {
                titleView.setTextSize(16f);
                titleView.setText(R.string.word_summery_title1);
            } else {
                titleView.setTextSize(16f);
                titleView.setText(R.string.word_summery_title2);
            }
        }
    }

    /**
     * Must run only after LoadDataThread has set the fields, because bindPlanViews reads
     * familiarityCounts by index.
     */
    private void refreshUi() {
        shareView.setVisibility(View.VISIBLE);
        updateTitle();
        todayInfo.setText(Html.fromHtml(buildLearnedHtml()));// 转换学习了多少个单词
        daysInfo.setText(Html.fromHtml(buildDaysHtml()));
        tomorrowInfo.setText(Html.fromHtml(buildReviewedHtml()));
        setupPieChart();
        setupLineChart();
        bindPlanViews();
        shareView.invalidate();
    }

    /**
     * Turns on the drawing cache and returns its bitmap, which can be null if the view has not
     * been drawn.
     */
    public Bitmap captureView(View view) throws Exception {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * When generate is set and there is no network, returns a fixed remote picture address.
     * Otherwise it captures shareView and saves it as a PNG named with the current time under the
     * picture folder, then returns that path. If the capture throws, it returns null.
     */
    @Override
    public String getSharePicture(boolean generate) {
        // 如果没有网络，分享的时候就用原始的图片吧
        if (generate && !NetworkUtil.isNetworkAvailable()) {
            return "https://cdn.example/v/1409134605/i1/images/cd/hdlg_ryfylm/share_pic.png";
        }
        String path = null;
        Bitmap bitmap;
        String storedPath;
        try {
            // shareView is shown only after refreshUi, so capturing before loading ends gives an
            // image without data.
            bitmap = captureView(shareView);
            if (bitmap != null) {
                storedPath = FileStorage.getPictureDir()
                        + System.currentTimeMillis() + ".png";
            } else {
                storedPath = null;
            }
        } catch (Exception e) {
            Logger.error(TAG4, e);
            return path;
        }
        try {
            // The path is returned only when saveAsPng reports success.
            if (BitmapUtil.saveAsPng(bitmap, storedPath)) {
                path = storedPath;
            }
        } catch (Exception e) {
            path = storedPath;
            Logger.error(TAG4, e);
        }
        return path;
    }

    /**
     * Fills the share template with learnedCount, reviewedCount and the app name, in that order.
     */
    @Override
    public String getRecommendText() {
        return String.format(
                getString(R.string.share_planreview_friend), learnedCount,
                reviewedCount, getString(R.string.app_name));
    }

    /**
     * Close only finishes this screen, and tapping the share text opens the share dialog from the
     * base class.
     */
    class ShareClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.right_btn:
                finish();
                break;
            case R.id.review_share_info:
                showShareDialog();
                break;
            }
        }
    }

}
