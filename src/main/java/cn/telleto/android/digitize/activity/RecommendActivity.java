/*
 * Shows recommended apps, first from a cached recommend.xml and then refreshed from the server
 * with task 24. loadRecommendations chooses a silent refresh when a cache exists and a reported
 * one when it does not. reportErrors carries that choice to onSuccess2 and onFailure, and both
 * reset it after a task-24 reply. Download URLs pass through URLFactory.appendDeviceIds before
 * display, and tapping a row opens a RecommendDialog. The back key cancels a running request while
 * the loading dialog is up.
 */
package cn.telleto.android.digitize.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.dictionary.parser.RecommendXmlParser;
import app.service.DataBusiness;
import app.service.HttpTask;
import app.service.HttpTaskListener;
import app.service.ResponseData;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.recommend.RecommendAdapter;
import cn.telleto.android.digitize.recommend.RecommendDialog;
import cn.telleto.android.digitize.recommend.RecommendItem;
import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.tools.NetworkUtil;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.ToastHelper;
import cn.telleto.android.digitize.tools.URLFactory;
import cn.telleto.android.digitize.view.LoadingDialog;

import java.util.List;

public class RecommendActivity extends BaseActivity implements HttpTaskListener, AdapterView.OnItemClickListener {

	private Button backButton;
	private TextView titleView;
	private ListView listView;

	private HttpTask loadTask;
	private RecommendAdapter adapter;

	private LoadingDialog loadingDialog12;
	
	/**
	 * True only for a request started without a cache; it decides whether network and load
	 * problems reach the user.
	 */
	private boolean reportErrors = false;
	public RecommendDialog detailDialog;
	
	/**
	 * Static field that onCreate sets to the newest instance.
	 */
	public static RecommendActivity instance;
	/**
	 * load recommendations cached previously, then request an update.
	 */
	private void loadRecommendations()
	{
		// A null path means there is no cached file and selects the else branch.
		String recommendXml = FileStorage.getTypedPath("recommend.xml", 5);
		if (recommendXml != null)
		{
			List<RecommendItem> items = RecommendXmlParser.parseRecommendations(FileStorage.readFile(recommendXml));
			if (!StringTool.isListEmpty(items))
			{
				decodeItems(items);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);

				adapter.setItems(items);
			}
			// A cache hit still asks for an update, but quietly, since a list is already on
			// screen.
			requestRecommendations(false);
		}
		else
		{
			// Without a cache, the stored version is reset to "0" before the request, so the URL
			// is built from version 0.
			SettingsStore.getInstance().setRecommendVer("0");
			requestRecommendations(true);
		}
	}

	/**
	 * send a HTTP request for updating
	 */
	private void requestRecommendations(boolean reportErrors)
	{
		this.reportErrors = reportErrors;
		if (!NetworkUtil.isNetworkAvailable())
		{
			if (reportErrors)
			{
				ToastHelper.getInstance().showNetworkSettingDialog(this);
			}
			return;
		}
		
		if (reportErrors)
		{
			showLoading3(R.string.recommend_loading_tip);
		}
		
		// Any earlier request is cancelled and dropped, so only the newest one can deliver
		// results.
		if (loadTask != null)
		{
			loadTask.cancelTask();
			loadTask = null;
		}
		
		String url = URLFactory.getRecommendUrl(SettingsStore.getInstance().getRecommendVer());
		
		// 24: task id of the recommendation request
		loadTask = new HttpTask(24, this);
		loadTask.execute(url);
	}
	
	
	private void showLoading3(int id) {

		// The dialog is built with the text from its first call; dismissLoading nulls it, so the
		// next call builds a fresh one.
		if (loadingDialog12 == null) {
			loadingDialog12 = new LoadingDialog(this,
					R.style.MyDialog, getString(id));
		}
		loadingDialog12.showSafely();
	}

	private void dismissLoading()
	{
		if (loadingDialog12 != null && loadingDialog12.isShowing())
		{
			loadingDialog12.dismissSafely();
			loadingDialog12 = null;
		}
	}
	
	private void decodeItems(List<RecommendItem> items) {
		for (RecommendItem item : items) {
			if (item != null) {

				String href = item.downloadUrl;

				// Null items and empty URLs are skipped; each other URL is replaced by
				// URLFactory.appendDeviceIds(href).
				if (!StringTool.isEmptyString(href))
				{
					item.downloadUrl = URLFactory.appendDeviceIds(href);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend);

		listView = (ListView) findViewById(R.id.recommend_list);

		backButton = (Button) findViewById(R.id.left_btn);
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		titleView = (TextView) findViewById(R.id.centerTitle);
		
		adapter = new RecommendAdapter(this);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		backButton.setText(R.string.back);
		backButton.setVisibility(View.VISIBLE);
		titleView.setText(R.string.setting_app_recommend);
		titleView.setVisibility(View.VISIBLE);
		instance = this;
		loadRecommendations();
	}

	@Override
	public void onFailure(int type) {
		dismissLoading();
		loadTask = null;
		if (type == 24)
		{
			if (reportErrors)
			{
				ToastHelper.getInstance().showToastById(this, R.string.recommend_load_failed_tip, 1000);
			}
			
			// Resetting keeps later replies silent unless a new reported request is made.
			reportErrors = false;
		}
	}


	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess2(int type, ResponseData respData) {
		dismissLoading();
		loadTask = null;
		if (type == 24)
		{
			if (respData.message == DataBusiness.SUCCESS_CODE)
			{
				// The response replaces the shown list after the same URL step used for cached
				// items.
				List<RecommendItem> items = (List<RecommendItem>) respData.data;
				decodeItems(items);
				
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);

				adapter.setItems(items);
			}
			else
			{
				if (reportErrors)
				{
					ToastHelper.getInstance().showToastById(this, R.string.recommend_load_failed_tip, 1000);
				}
			}
			
			reportErrors = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RecommendItem item = (RecommendItem) adapter.getItem(position);
		detailDialog = new RecommendDialog(this);
		detailDialog.bindData(item);
		detailDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// While loading, back closes the dialog and cancels the request instead of leaving,
			// and the key is consumed either way; the dialog object is kept, so showLoading3 would
			// reuse it.
			if (loadingDialog12 != null && loadingDialog12.isShowing())
			{
				loadingDialog12.dismiss();
				
				if (loadTask != null)
				{
					loadTask.cancelTask();
					loadTask = null;
				}
			}
			else
			{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
