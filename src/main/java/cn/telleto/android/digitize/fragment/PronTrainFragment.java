/*
 * Shows pronunciation training content for one PronTrainItem in a web view. newInstance stores the
 * item in the arguments. onCreate reads it, builds a DictWebView wrapper and takes a SoundPlayer
 * from the host, and onCreateView binds the wrapper to the layout's WebView. onResume attaches the
 * player and requests the item's HTML through an HttpTask whose callbacks render it. Only one
 * request runs at a time.
 */
package cn.telleto.android.digitize.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.sound.SoundPlayer;
import app.service.DataBusiness;
import app.service.HttpTask;
import app.service.HttpTaskListener;
import app.service.ResponseData;

import cn.telleto.android.digitize.activity.BaseActivity;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.view.PronTrainItem;
import cn.telleto.android.webview.DictWebView;

public class PronTrainFragment extends BaseFragment implements HttpTaskListener {

	private static String TAG = "PronTrainFragment";

	public static PronTrainFragment newInstance(PronTrainItem menuItem) {
		PronTrainFragment f = new PronTrainFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra_menu_item", menuItem);
		f.setArguments(bundle);
		return f;
	}

	private PronTrainItem menuItem = null;
	private DictWebView webView = null;
	private SoundPlayer trainer = null;
	private HttpTask loadTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init params
		menuItem = (PronTrainItem) getArguments().getParcelable("extra_menu_item");
		webView = new DictWebView(getActivity());
		trainer = ((BaseActivity) getActivity()).getImageLoader();

		Logger.info(TAG, menuItem.getPronunciation() + "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Logger.info(TAG, menuItem.getPronunciation() + "onCreateView");

		View view = inflater.inflate(R.layout.fragment_menu_item, container, false);

		WebView webView = (WebView) view.findViewById(R.id.web_view);
		this.webView.initWebView(webView);
		return view;
	}

	public void onDestroyView() {
		webView.destroy();
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.setAudioPlayer(trainer);
		Logger.info(TAG, menuItem.getPronunciation() + "onResume");
		// Runs on every resume, so returning to the fragment reloads the HTML once the previous
		// request has finished.
		loadResources();
	}

	private void loadResources() {
		// A non-null loadTask means a request is still pending, which prevents a duplicate when
		// resume fires again before it completes.
		if (loadTask == null) {
			Logger.info(TAG, menuItem.getPronunciation() + "准备资源");
			// The request code 31 must match the checks in onFailure and onSuccess2.
			loadTask = new HttpTask(31,
					new Object[] { menuItem.getWord() }, this);
			loadTask.execute(new String[] { "" });
		}
	}

	@Override
	public void onFailure(int requestCode) {
		if (requestCode == 31) {
			Logger.info(TAG, menuItem.getPronunciation() + "准备资源失败");
		}

		// Cleared in both callbacks whatever the request code, so the next resume can request
		// again.
		loadTask = null;
	}

	@Override
	public void onSuccess2(int requestCode, ResponseData body) {
		if (requestCode == 31) {
			// Only a SUCCESS_CODE message is rendered; other responses leave the web view's
			// current content in place.
			if (body.message == DataBusiness.SUCCESS_CODE) {
				// 加载资源数据操作
				String html = (String) body.data;
				Logger.info(TAG, menuItem.getPronunciation() + "加载资源成功");

				// 渲染HTML
				Logger.info(TAG, menuItem.getPronunciation() + "渲染html = " + html);
				webView.loadHtml(html);
			}
		}
		loadTask = null;
	}
}
