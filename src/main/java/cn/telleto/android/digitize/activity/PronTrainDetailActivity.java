/*
 * Loads one pronunciation page into a DictWebView that wraps the layout's WebView. The type and
 * key extras from the launching intent are joined with an underscore and sent as task 31 each time
 * the activity resumes. A successful reply's data is loaded as HTML; a failed or unsuccessful
 * reply shows a toast.
 */
package cn.telleto.android.digitize.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import app.service.DataBusiness;
import app.service.HttpTask;
import app.service.HttpTaskListener;
import app.service.ResponseData;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.ToastHelper;
import cn.telleto.android.webview.DictWebView;

public class PronTrainDetailActivity extends BaseActivity implements View.OnClickListener, HttpTaskListener
{
	private Button backButton = null;
	private TextView titleView = null;
	
	private DictWebView webView = null;
	private WebView rawWebView = null;
	
	private HttpTask pronTask = null;
	private String pronType = null;
	private String pronKey = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pron_train_detail);
		
		pronType = getIntent().getStringExtra("extra_pron_type");
		pronKey = getIntent().getStringExtra("extra_pron_key");
		initViews();
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The audio player is set and the request is sent on every resume, so returning to this
		// screen fetches the page again.
		webView.setAudioPlayer(imageLoader);
		// 31: task id of the pronunciation page request
		pronTask = new HttpTask(31, new Object[]{pronType + "_" + pronKey}, this);
		// The single task parameter is the joined string; for example, type "v" and key "a" give
		// "v_a".
		pronTask.execute("");
	}
	
	private void initTitleBar()
	{
		backButton = (Button) findViewById(R.id.left_btn);
		titleView = (TextView) findViewById(R.id.centerTitle); 
		backButton.setText(R.string.back);
		titleView.setText(R.string.study_pron_text);
		
		backButton.setOnClickListener(this);
	}
	
	private void initViews()
	{
		initTitleBar();
		initWebView();
	}
	
	private void initWebView()
	{
		rawWebView = (WebView) findViewById(R.id.webview);
		// The wrapper is set up here in onCreate, so it is ready before onResume calls
		// setAudioPlayer and before any loadHtml.
		webView = new DictWebView(this);
		webView.initWebView(rawWebView);
		
	}
	
	@Override
	public void onFailure(int type)
	{
		if (type == 31)
		{
			ToastHelper.getInstance().showToastById(this, R.string.study_pron_load_tip, 1000);
		}
	}

	@Override
	public void onSuccess2(int type, ResponseData respData)
	{
		if (type == 31)
		{
			if (respData.message == DataBusiness.SUCCESS_CODE)
			{
				// On success, the data is cast to a String holding the page HTML.
				String contentPa = (String) respData.data;
				
				webView.loadHtml(contentPa);
			}
			else
			{
				ToastHelper.getInstance().showToastById(this, R.string.study_pron_load_tip, 1000);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.left_btn)
		{
			finish();
		}
	}
}
