/*
 * Shows a review-plan summary screen: a WebView shows a generated HTML page with a familiarity pie
 * chart, a daily review area chart, text counts and a share button, and the title bar has a close
 * button. onCreate binds the views and posts step 0 to StepHandler. Step 0 runs DataLoader, which
 * fills the count fields from MemoListHelper and posts step 1. Step 1 builds the HTML from those
 * fields and loads it, and step 2 then dismisses the loading dialog. The title is chosen in
 * onResume, a tap on the page's share link opens the share dialog, and getSharePicture saves the
 * WebView as a PNG for sharing.
 */
package cn.telleto.android.digitize.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import app.dao.MemoDao;
import app.wordbook.list.MemoListHelper;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.BitmapUtil;
import cn.telleto.android.digitize.tools.DensityUtils;
import cn.telleto.android.digitize.tools.FamiliarityColors;
import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.NetworkUtil;

import java.util.List;

/**
 * 复习计划总结
 */
public class WordReviewSummaryActivity extends BaseActivity {
    /**
     * Center text of the title bar; it is found in initViews and rewritten by updateTitle on every
     * resume.
     */
    private TextView titleView;
    /**
     * initViews hides the left bar button and turns the right one into the Close button.
     */
    private Button leftButton;
    private Button rightButton;
    /**
     * Holds the generated summary page and is also the view captured by getSharePicture; it stays
     * null until initViews runs.
     */
    private WebView summaryWebView = null;
    /**
     * Comes from the "summary_over" intent extra, or false if the extra is absent; while false,
     * updateTitle shows the first title whatever the plan state.
     */
    private boolean summaryOver = false;
    /**
     * Filled by DataLoader; its first five entries become the area chart series and its fifth is
     * copied into studiedWordCount, so it needs at least five elements.
     */
    private List<Integer> dailyReviewCounts = null;
    /**
     * Filled by DataLoader; its first five entries feed the pie chart, where entry n-1 is the
     * value for familiarity level n.
     */
    private List<Integer> masteryCounts = null;
    /**
     * Shown as the first highlighted number on the page and passed to the share text.
     */
    private int reviewCountToday;
    private int studiedWordCount;
    private int continuousDays;
    /**
     * When this is zero, the page leaves out the tomorrow line entirely.
     */
    private int tomorrowReviewCount;
    /**
     * Created in onCreate before initViews, because initViews attaches it to the right button.
     */
    private CloseClickListener clickListener;
    /**
     * Overwritten by updateTitle with the result of MemoDao.isPlanFinished, so the initial true is
     * replaced on the first resume.
     */
    private boolean planAvailable = true;
    /**
     * Created in onCreate with the no-argument Handler constructor, so it is bound to the main
     * thread's Looper and every step runs there.
     */
    private Handler refreshHandler = null;
    
    /**
     * Runs page setup as a chain of messages: 0 loads data, 1 renders the page and 2 hides the
     * loading dialog. Each step posts the next one, so they always run in this order.
     */
    class StepHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                // The loading dialog stays up until step 2, which runs about 20 ms after the page
                // is handed to the WebView.
                showLoading(R.string.wait);
                DataLoader dl = new DataLoader();
                // run() is called directly rather than on a new thread, so all queries finish
                // inside this message before step 1 is posted.
                dl.run();
                break;
            case 1:
                // The count fields are filled by now, because step 1 is only posted at the end of
                // DataLoader.run.
                loadSummaryHtml();
                // Dismissal is timed from the load call, not from the page finishing its script or
                // chart animation.
                sendEmptyMessageDelayed(2, 20);
                break;
            case 2:
                dismissLoadingDialog();
                break;
            default:
            }
        }
    }
    
    /**
     * Copies the summary numbers for the current userId from MemoListHelper into the activity
     * fields, then schedules rendering. Every field must be set before step 1, because
     * buildSummaryHtml reads all of them.
     */
    class DataLoader implements Runnable {

        @Override
        public void run() {
            dailyReviewCounts = MemoListHelper.getTopIds(userId);
            masteryCounts = MemoListHelper.getIds(userId);
            reviewCountToday = MemoListHelper.getIndex(userId);
            // The fifth daily count also serves as the studied-word figure; a list with fewer than
            // five entries throws IndexOutOfBoundsException here.
            studiedWordCount = dailyReviewCounts.get(4);
            continuousDays = MemoListHelper.getLevel(userId);
            tomorrowReviewCount = MemoListHelper.getPosition(userId);
            // Posting only after every assignment means step 1 never sees a partly filled set.
            refreshHandler.sendEmptyMessageDelayed(1, 20);
        }
    }
    
    /**
     * Intercepts navigation from the page: any URL containing "dict_share", such as the share
     * button's "http:dict_share" href, opens the share dialog; other URLs get the default
     * handling.
     */
    class ShareLinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("dict_share")) {
                showShareDialog();
                // Returning true marks the load as handled, so the summary page stays in place.
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
    
    @Override
    public String getRecommendText() {
        // Fills the share string's placeholders in order with today's review count, the
        // studied-word count and the app name; both counts are still zero if DataLoader has not
        // run.
        return String.format(getString(R.string.share_planreview_friend), reviewCountToday,
                studiedWordCount, getString(R.string.app_name));
    }
    
    /**
     * 截屏当前网页，返回截屏图的存放路径
     */
    @Override
    public String getSharePicture(boolean checkNet) {
        // 图片链接
        if (checkNet && !NetworkUtil.isNetworkAvailable()) {
            // When the caller asks for a network check and no network is available, a fixed remote
            // image URL is returned instead of a local file path.
            return "https://cdn.example/v/1409134605/i1/images/cd/hdlg_ryfylm/share_pic.png";
        }

        // Stays null when no bitmap was captured. The method returns this path, or null when the
        // PNG save reports failure.
        String imgFullPath = null;
        try {
            Bitmap bitmap = captureViewBitmap(summaryWebView);
            if (bitmap != null) {
                // The file name is the current time in milliseconds plus ".png", so each capture
                // writes a new file in the picture directory.
                imgFullPath = FileStorage.getPictureDir() + System.currentTimeMillis() + ".png";
            }
            boolean res = BitmapUtil.saveAsPng(bitmap, imgFullPath);
            if (!res) {
                return null;
            }
        } catch (Exception e) {
            // An exception from capturing or saving is only logged, and the method then returns
            // whatever path was set before it, which may be null.
            Logger.error("TAG", e);
        }

        return imgFullPath;
    }
    
    /**
     * 响应关闭操作
     */
    class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Only a click on right_btn closes the screen; clicks on any other view are ignored.
            if (id == R.id.right_btn) {
                finish();
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_word_review_summary);

        // The flag is read before the title is set, because onResume runs after onCreate and
        // updateTitle needs it.
        summaryOver = getIntent().getBooleanExtra("summary_over", false);
        
        refreshHandler = new StepHandler();
        // The message is handled on the main thread only after onCreate returns, so initViews
        // below has bound the views before any step uses them.
        refreshHandler.sendEmptyMessageDelayed(0, 50);
        // This must come before initViews, which registers the listener on the right button.
        clickListener = new CloseClickListener();
        initViews();
    }

    /**
     * 禁止物理按键的“返回键”响应
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, the superclass handling is skipped and false is returned; the Close
        // button, which calls finish(), is the way off this screen.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Every other key keeps its normal handling.
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Builds the whole page as one string: sizes derived from the screen width, chart script with
     * the loaded counts written in, absolutely positioned text over the charts, an optional
     * tomorrow line and the share button. It reads every data field, so it must only run after
     * DataLoader.
     */
    private String buildSummaryHtml() {
        
        
        // 使用当前设备屏幕宽度
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        
        // 动态设置字体大小
        int statDigFontSize = DensityUtils.dipToPx(this, 20);
        // Font sizes are converted from dp to pixels, so the page's px values are device pixels
        // like the screen width they are combined with.
        int statTextFontSize = DensityUtils.dipToPx(this, 14);
        int percentFontSize = DensityUtils.dipToPx(this, 12);

        // 横向间距
        int horizontalSpacing = 16;
        // 纵向间距
        int verticalSpacing = 24;
        
        int divCircle = 2;
        
        Logger.debug("TAG", "width = " + screenWidth);
        // Half the screen width minus the 16 px spacing; for example, a 1080 px screen gives
        // 1080/2 - 16 = 524.
        int canvasDivWidth = screenWidth/divCircle - horizontalSpacing;

        // 饼图设计：高度为宽度的2/3
        int pie2DWdith = canvasDivWidth * 2;
        // The integer division happens before the doubling: a width of 1048 gives 1048/3 = 349,
        // then 698, about two thirds of the width.
        int pie2DHeight = pie2DWdith/3 *2;
        // One third of half the screen width; for example, 1080/2/3 = 180 px.
        int pie2DRadius = screenWidth/divCircle/3;
        int pie2DFontSize = DensityUtils.dipToPx(this, 12);

        // 点图设计，高度为宽度的1/2
        int area2DWidth = canvasDivWidth * 2;
        // Half the chart width; for example, 1048 gives 524.
        int area2DHeight = area2DWidth* 1/2;
        int area2DPointSize = DensityUtils.dipToPx(this, 20);
        int area2DScaleFontSize = DensityUtils.dipToPx(this, 16);

        // div之间的垂直间距
        int divVerticalSpacing = 8;

        // Pie area height plus 24 px, for example 698 + 24 = 722; the review title below is placed
        // from this value.
        int pie2DDivHeight = pie2DHeight+verticalSpacing;

        // 复习标题部分定位的top
        int reviewTopFontDivTop = pie2DDivHeight + divVerticalSpacing;
        // The review title sits 8 px below the pie area (722 + 8 = 730), and the statistic line
        // sits one digit font height plus 10 px below that, for example 730 + 60 + 10 = 800 if
        // dipToPx(20) returns 60.
        int numOfWordsFontDivTop = reviewTopFontDivTop + statDigFontSize + 10;
        
        // 按钮尺寸
        int buttonWidth = DensityUtils.dipToPx(this, 240);
        // Share button size; if these become 720 by 120 px, the icon gets a top margin of (120 -
        // 50)/2 = 35 px and a left margin of 720/12 = 60 px.
        int buttonHeight = DensityUtils.dipToPx(this, 40);
        StringBuilder summaryBuilder = new StringBuilder();
        
        summaryBuilder.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" " + "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
                                "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                                "    <head>\n" +
                                "        <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n");
        // This viewport asks for device-dpi scaling at device width, which matches the pixel sizes
        // computed from the display metrics above.
        summaryBuilder.append("\t\t<meta name=\"viewport\" content=\"target-densitydpi=device-dpi, width=device-width\"/> ");
        // The chart library is loaded from the app's assets; initStatisticsData uses its
        // iChart.Pie2D and iChart.Area2D.
        summaryBuilder.append("\t\t<script type=\"text/javascript\" src=\"file:///android_asset/html/ichart.1.2.min.js\"></script>\n");
        // loadSummaryHtml passes a null base URL, so this tag is what makes relative references
        // resolve against the asset html folder.
        summaryBuilder.append("\t\t<base href='file:///android_asset/html/'/>");
        summaryBuilder.append("    </head>\n" +
                                "    <script type=\"text/javascript\">\n");
        // Emits the computed sizes as global JavaScript variables, which the chart options below
        // read by name.
        summaryBuilder.append("\t\tvar pie_2d_width = " + pie2DWdith + ";\n")
                      .append("\t\tvar pie_2d_height = " + pie2DHeight + ";\n")
                      .append("\t\tvar pie_2d_radius = " + pie2DRadius + ";\n")
                      .append("\t\tvar pie_2d_font_size = " + pie2DFontSize + ";\n")

                      .append("\t\tvar area_2d_width = " + area2DWidth + ";\n")
                      .append("\t\tvar area_2d_height = " + area2DHeight + ";\n")
                      .append("\t\tvar area_2d_point_size = " + area2DPointSize + ";\n")
                      .append("\t\tvar area_2d_label_font_size = " + area2DScaleFontSize + ";\n");
        
        // Defines initStatisticsData(data1, data2). It draws a pie in canvasFamDiv, where level n
        // takes data1[n-1], listed in the order 3, 1, 2, 4, 5 with fixed colors. It then draws an
        // area chart of data2 in canvasReviewDiv and skips zero points. Bottom labels run from 0
        // to 20 but show only multiples of 4, as t/4 + 2, so 0, 4, 8, 12, 16 and 20 read 2 to 7. A
        // ready callback turns off touch callout and text selection, then passes
        // masteryCounts[0..4] and dailyReviewCounts[0..4] with a trailing 0. The body adds chart
        // divs and overlays.
        summaryBuilder.append("        function initStatisticsData(data1,data2){\n")
                      .append("            var data = [\n")
                      .append("                        {name : '" + getString(FamiliarityColors.getFamiliarityText(3)) + "',value : data1[2],color:'#f974ed'},\n")
                      .append("                        {name : '" + getString(FamiliarityColors.getFamiliarityText(1)) + "',value : data1[0],color:'#ff7e7e'},\n")
                      .append("                        {name : '" + getString(FamiliarityColors.getFamiliarityText(2)) + "',value : data1[1],color:'#f6ba6b'},\n")
                      .append("                        {name : '" + getString(FamiliarityColors.getFamiliarityText(4)) + "',value : data1[3],color:'#29c1e7'},\n")
                      .append("                        {name : '" + getString(FamiliarityColors.getFamiliarityText(5)) + "',value : data1[4],color:'#80e57c'}\n")
                      .append("                        ];\n")
                      .append("            new iChart.Pie2D({\n")
                      .append("                             render : 'canvasFamDiv',\n")
                      .append("                             data: data,\n")
                      .append("                             align: 'center',\n")
                      .append("                             title: {\n")
                      .append("                             text:' ',\n")
                      .append("                             fontsize: pie_2d_font_size,\n")
                      .append("                             offsety: 15\n")
                      .append("                             },\n")
                      .append("                             sub_option: {\n")
                      .append("                             label : {\n")
                      .append("                             background_color:null,sign:false,border:{\n")
                      .append("                             enable:false,\n")
                      .append("                             color:'#666666'\n")
                      .append("                             },\n")
                      .append("                             fontsize:pie_2d_font_size,\n")
                      .append("                             color : '#969696'\n")
                      .append("                             },\n")
                      .append("                             border : {\n")
                      .append("                             width : 1,\n")
                      .append("                             color : '#ffffff'\n")
                      .append("                             }\n")
                      .append("                             },\n")
                      .append("                             offsety:2,\n")
                      .append("                             animation:true,\n")
                      .append("                             showpercent:false,\n")
                      .append("                             decimalsnum:1,\n")
                      .append("                             width:pie_2d_width,\n")
                      .append("                             height:pie_2d_height,\n")
                      .append("                             radius:pie_2d_radius,\n")
                      .append("                             shadow:true,\n")
                      .append("                             shadow_blur:4,\n")
                      .append("                             mutex:true\n")
                      .append("                             }).draw();\n")
                      .append("            \n")
                      .append("            var dataVal = [{\n")
                      .append("                           name : ' ',\n")
                      .append("                           value:data2,\n")
                      .append("                           color:'#64db73',\n")
                      .append("                           line_width:5\n")
                      .append("                           }];\n")
                      .append("            \n")
                      .append("            var reviewScaleLabels = [];\n")
                      .append("            for(var i = 0;i <= 20;i ++) {\n")
                      .append("                reviewScaleLabels.push(i);\n")
                      .append("            }\n")
                      .append("            var chart2 = new iChart.Area2D({\n")
                      .append("                                           render: 'canvasReviewDiv',\n")
                      .append("                                           animation:true,\n")
                      .append("                                           width : area_2d_width,\n")
                      .append("                                           height : area_2d_height,\n")
                      .append("                                           offsety: 10,\n")
                      .append("                                           coordinate: {\n")
                      .append("                                           height : '70%',\n")
                      .append("                                           background_color : '#ffffff',\n")
                      .append("                                           axis : {\n")
                      .append("                                           color:'#bbbbbb',\n")
                      .append("                                           width:[0,0,1,0]\n")
                      .append("                                           },\n")
                      .append("                                           gridVStyle : {\n")
                      .append("                                           solid:false,\n")
                      .append("                                           size: area_2d_point_size,\n")
                      .append("                                           },\n")
                      .append("                                           gridHStyle : {\n")
                      .append("                                           width : 0\n")
                      .append("                                           },\n")
                      .append("                                           scale : [{\n")
                      .append("                                                    position : 'left',\n")
                      .append("                                                    scale_enable : false,\n")
                      .append("                                                    listeners:{\n")
                      .append("                                                    parseText:function(t,x,y){\n")
                      .append("                                                    return {text:''}\n")
                      .append("                                                    }\n")
                      .append("                                                    }\n")
                      .append("                                                    },{\n")
                      .append("                                                    position : 'bottom',\n")
                      .append("                                                    scale_size:5,\n")
                      .append("                                                    scale_enable : false,\n")
                      .append("                                                    label:{color:'#bdbdbd',fontsize: area_2d_label_font_size},\n")
                      .append("                                                    labels:reviewScaleLabels,\n")
                      .append("                                                    listeners:{\n")
                      .append("                                                    parseText:function(t,x,y){\n")
                      .append("                                                    if(t % 4 == 0) {\n")
                      .append("                                                    return {text:(t / 4) + 2,originy:(y - 5)};\n")
                      .append("                                                    } else {\n")
                      .append("                                                    return {text:''};\n")
                      .append("                                                    }\n")
                      .append("                                                    }\n")
                      .append("                                                    }\n")
                      .append("                                                    }]\n")
                      .append("                                           },\n")
                      .append("                                           sub_option:{hollow_inside:true,point_size:20,\n")
                      .append("                                           label:{\n")
                      .append("                                           fontsize:area_2d_label_font_size\n")
                      .append("                                           }\n")
                      .append("                                           },\n")
                      .append("                                           listeners:{\n")
                      .append("                                           parsePoint:function(d,v,x,y,j){\n")
                      .append("                                           if(v == 0)\n")
                      .append("                                           return {ignored:true}\n")
                      .append("                                           }\n")
                      .append("                                           },\n")
                      .append("                                           data: dataVal,\n")
                      .append("                                           brushsize: 0\n")
                      .append("                                           });\n")
                      .append("            chart2.draw();\n")
                      .append("        }\n")
                      .append("        \n")
                      .append("        \n")
                      .append("        $(function(){\n")
                      .append("          document.documentElement.style.webkitTouchCallout = \"none\";\n")
                      .append("          document.documentElement.style.webkitUserSelect = \"none\";\n")
                      .append("                    var data = [")
                      .append(masteryCounts.get(0))
                      .append(",")
                      .append(masteryCounts.get(1))
                      .append(",")
                      .append(masteryCounts.get(2))
                      .append(",")
                      .append(masteryCounts.get(3))
                      .append(",")
                      .append(masteryCounts.get(4))
                      .append("];\n")
                      .append("                    var data2 = [")
                      .append(dailyReviewCounts.get(0))
                      .append(",")
                      .append(dailyReviewCounts.get(1))
                      .append(",")
                      .append(dailyReviewCounts.get(2))
                      .append(",")
                      .append(dailyReviewCounts.get(3))
                      .append(",")
                      .append(dailyReviewCounts.get(4))
                      .append(",")
                      .append(0)
                      .append("];\n")
                      .append("                    initStatisticsData(data,data2);\n")
                      .append("        });\n")
                      .append("        \n")
                      .append("        </script>\n")
                      .append("    \n")
                      .append("    <style>\n")
                      .append("        </style>\n")
                      .append("    <body STYLE=BACKGROUND-COLOR:#f0f0f0;>\n")
                      .append("        <div id='canvasFamDiv' style='margin-left:" + horizontalSpacing/2 + "px;margin-top:" +  16 + "px;'></div>\n")
                      .append("        <div id='famTitleDiv' style='position:absolute;left:" + verticalSpacing*4/3 + "px;top:" +  verticalSpacing + "px;text-align:left;color:#464646;font-size:"
                                      + statTextFontSize + "px;' >" + getString(R.string.review_summary_tip_1) + "&nbsp;<span " +
                                      "style='color: #ff3c00;" + "font-size: " + statDigFontSize + "px;' " +
                                      "id='numberOfReviewWordsToday'>" + reviewCountToday + "</span>&nbsp;" + getString(R.string.review_summary_tip_2) +
                                      "&nbsp;<span style='color: #ff3c00;" + "font-size: " + statDigFontSize + "px;' " +
                                      "id='numberOfStudiedWords'>" + studiedWordCount + "</span>&nbsp;" + getString(R.string.review_summary_tip_3) + "\u008d</div>\n")
                      .append("        <div id='canvasReviewDiv' style='margin-top:" + divVerticalSpacing*1.5 + "px;margin-left:" + horizontalSpacing/2 + "px;padding-bottom:-" +
                              30 + "px'></div>\n")
                      .append("        <div id='reviewTitleDiv' style='position:absolute;left:" + verticalSpacing*4/3 + "px;top:" + reviewTopFontDivTop + "px;text-align:left;color:#464646;font-size:" + statTextFontSize +
                              "px;' >" + getString(R.string.review_summary_tip_4) + "&nbsp;<span style='color: #ff3c00;" + "font-size: " + statDigFontSize +
                              "px;' id='numberOfContinuousDay'>" + continuousDays + "</span>&nbsp;" + getString(R.string.review_summary_tip_5) + "</div>\n")
                      .append("        <div id='statisticDiv' style='position:absolute;left:" + verticalSpacing*4/3 + "px;top:" + numOfWordsFontDivTop +
                              "px;text-align:left;color:#969696;font-size: " + percentFontSize + "px;'>" + getString(R.string.review_summary_tip_6) + "</div>\n");
        // The tomorrow line is added only for a nonzero count and is centered across the full
        // screen width.
        if(tomorrowReviewCount != 0) {
            summaryBuilder.append("        <div id='tommowDiv' style='margin-top:" + horizontalSpacing + "px;color:#444444;text-align:center;width:" + screenWidth + "px;font-size: "
                    + statTextFontSize + "px;" + "'>" + getString(R.string.review_summary_tip_7) + "&nbsp;<span style='color: #ff3c00;" + "font-size: " + statDigFontSize + "px;' "
                    + " id='numberOfReviewWordsTomorrow'>"+ tomorrowReviewCount + "</span>&nbsp;" + getString(R.string.review_summary_tip_8) + "</div>\n");
        }

        // 分享按钮
        summaryBuilder.append("<div style='text-align:center;margin-top:24px;'><a style=\"width:" + buttonWidth + "px;height:" + buttonHeight +
                              "px;background: #75c446;color:#fff;line-height: " + buttonHeight +
                              "px;text-align: center;display:inline-block;font-size: " + statTextFontSize +
                              "px;text-decoration: none;            \" href=\"http:dict_share\"><img src=\"file:///android_asset/html/ic_share.png\" " +
                              "style=\"float:left;margin-top:" + ((buttonHeight-50)/2) + "px;margin-left:" + (buttonWidth/12) + "px;\" />" +
                              getString(R.string.review_summary_tip_9) + "<a></div>");
        
        // The share link above uses the "http:dict_share" href, which ShareLinkWebViewClient
        // catches to open the share dialog instead of navigating.
        summaryBuilder.append("    </body>\n" +
                                "</html>\n");
        return summaryBuilder.toString();
    }
    
    /**
     * 初始化页面上的控件
     */
    private void initViews() {
        findViewById(R.id.summary_root).setBackgroundColor(getResources().getColor(R.color.default_background));
        // This call replaces the color set on the line above, so the root keeps the
        // text_font_dcdcdc color.
        findViewById(R.id.summary_root).setBackgroundColor(getResources().getColor(R.color.text_font_dcdcdc));
        leftButton = (Button)findViewById(R.id.left_btn);
        rightButton = (Button)findViewById(R.id.right_btn);
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.close);
        // clickListener must already exist here; onCreate creates it just before calling this
        // method.
        rightButton.setOnClickListener(clickListener);
        // updateTitle writes to this view, and that works because onResume only comes after
        // onCreate has bound it.
        titleView = (TextView)findViewById(R.id.centerTitle);
        
        summaryWebView = (WebView) findViewById(R.id.summaryWebView);
        // Passing true clears the disk cache files as well as the memory cache.
        summaryWebView.clearCache(true);
        // 滚动条覆盖在内容之上
        summaryWebView.setScrollBarStyle(0);// View.SCROLLBARS_INSIDE_OVERLAY
        summaryWebView.setHorizontalScrollBarEnabled(false);
        // 显示纵向滚动条
        summaryWebView.setVerticalScrollBarEnabled(true);

        WebSettings settings = summaryWebView.getSettings();
        // The charts and the data setup are all script, so without JavaScript the page would show
        // only its static text and the button.
        settings.setJavaScriptEnabled(true);
        // 是否支持内置缩放
        settings.setBuiltInZoomControls(false);
        settings.setLightTouchEnabled(true);

        // Without this client, a tap on the share link would be handled as an ordinary navigation
        // to its href.
        summaryWebView.setWebViewClient(new ShareLinkWebViewClient());

        // Every ACTION_MOVE is consumed, so the WebView is not dragged or scrolled by touch. Down
        // and up events still pass through, so taps on the share link keep working.
        summaryWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 判断是否为拖动事件
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });

    }
    
    /**
     * Chooses the title: the first title without summary_over; otherwise the second while the plan
     * is not finished, or the third when it is, both at text size 16. Because it runs from
     * onResume, it is refreshed each time the screen returns.
     */
    private void updateTitle() {
        // planAvailable takes the finished flag as returned; true selects the third title below.
        planAvailable = MemoDao.isPlanFinished(userId);
        if (!summaryOver) {
            titleView.setText(R.string.word_summery_title0);
        } else if (!planAvailable) {
            titleView.setTextSize(16);
            titleView.setText(R.string.word_summery_title1);
        } else {
            titleView.setTextSize(16);
            titleView.setText(R.string.word_summery_title2);
        }
    }
    
    /**
     * 加载单词简要呈现在webView中
     */
    private void loadSummaryHtml() {
        // Rebuilds the page from the current fields, and the page's own base tag resolves its
        // relative paths because the base URL here is null.
        summaryWebView.loadDataWithBaseURL(null, buildSummaryHtml(), "text/html", "UTF-8", null);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume; titleView is already bound because initViews ran in onCreate.
        updateTitle();
    }

    /**
     * 将View的屏幕截图转换成位图
     */
    public Bitmap captureViewBitmap(View view) throws Exception {
        // The drawing cache must be enabled before buildDrawingCache so that getDrawingCache
        // returns the rendered bitmap.
        view.setDrawingCacheEnabled(true);
        // Measuring with UNSPECIFIED in both directions lets the view report its full content size
        // rather than its on-screen size.
        int specWidth = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
        view.measure(specWidth, specWidth);
        // The view is laid out at its measured size, so the cached bitmap covers the whole
        // measured content.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // Returns the view's cached bitmap; getSharePicture only builds a file path when this is
        // non-null.
        return view.getDrawingCache();
    }
}
