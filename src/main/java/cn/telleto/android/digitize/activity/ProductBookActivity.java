/*
 * Shows a book's web page in a WebView under the given title, with a back button. The title and
 * URL come from the starting intent's extras. A URL that contains no "cid" anywhere gets "&cid="
 * plus URLFactory.getCid() appended. The WebViewClient shows a loading indicator when a page
 * starts and dismisses it when the page finishes, and keeps every link inside this WebView.
 */
package cn.telleto.android.digitize.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.URLFactory;

public class ProductBookActivity extends BaseActivity {

    private final static String TAG = ProductBookActivity.class.getSimpleName();
    @BindView(R.id.left_btn)
    Button mLeftBtn;
    @BindView(R.id.right_btn)
    Button mRightBtn;
    @BindView(R.id.centerTitle)
    TextView mTilteView;
    @BindView(R.id.webView)
    WebView webView;

    private String bookTitle;
    private String bookUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_book);
        // Fills the @BindView fields. It must run after setContentView and before initWebView uses
        // them.
        ButterKnife.bind(this);
        bookTitle = getIntent().getStringExtra("extra_book_title");
        bookUrl = getIntent().getStringExtra("extra_book_url");
        // The test is a plain substring match, so any "cid" in the URL skips the append. The added
        // part starts with '&'. For example, ".../book?id=7" becomes ".../book?id=7&cid=" followed
        // by the cid value.
        if (bookUrl != null && !bookUrl.contains("cid")) {
            String cidStr = "&cid=" + URLFactory.getCid();
            bookUrl = bookUrl + cidStr;
        }
        initWebView();
    }

    private void initWebView() {
        mTilteView.setText(bookTitle);
        mLeftBtn.setText(R.string.back);
        mLeftBtn.setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.GONE);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                dismissLoadingDialog();
                Logger.debug(TAG, "onPageFinished():" + "url=" + url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                Logger.debug(TAG, "onPageStarted():" + "url=" + url);
                // The indicator is opened only if none is showing, so a second page start during
                // loading does not stack another one.
                if (!isLoadingDialogShowing()) {
                    showLoading(R.string.wait);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load each link itself instead of passing it to
                // another app.
                return false;
            }
        });
        webView.loadUrl(bookUrl);
    }

}
