/*
 * Entry screen with a search box that opens the search through openSearch, plus a voice search
 * path. onCreate routes volume keys to the music stream, clears the application's dictionaries and
 * sets up the views, with the voice and camera buttons hidden. Voice search runs
 * startVoiceRecognition, then onActivityResult, then handleVoiceResult, where the user picks one
 * recognized phrase to search for. A new intent delivered to this instance sends the user to
 * BottomTabActivity instead.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.DensityUtils;
import cn.telleto.android.digitize.tools.ToastHelper;

import java.util.ArrayList;

public class QuickSearchActivity extends BaseActivity implements View.OnClickListener
{
	private ImageView voiceButton;
	private ImageView cameraButton;
	private TextView searchText;
	
	private void searchFor(String keyword)
	{
		openSearch(keyword, true);
	}
	
	private void handleVoiceResult(Intent data) {
		ArrayList<String> matches = data
				.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		// An empty result list only shows a toast; otherwise each match becomes a choice in a
		// dialog.
		if (matches.isEmpty()) {
			ToastHelper.getInstance().showToastById(this, R.string.home_novoice_data, 1000);
		} else {// 显示多个结果，给用户选择
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.home_voice);
			final String[] choices = new String[matches.size()];
			for (int i = 0; i < choices.length; ++i) {
				choices[i] = matches.get(i);
			}
			final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// For setItems, which is the tapped item's index; the range check keeps other
					// values from indexing choices, and the dialog closes either way.
					if (which >= 0 && which < choices.length) {
						String keyword = choices[which];
						searchFor(keyword);
					}
					dialog.dismiss();
				}
			};
			builder.setItems(choices, listener);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	private void initViews()
	{
		cameraButton = (ImageView) findViewById(R.id.homeCameraBtn);
		voiceButton = (ImageView) findViewById(R.id.homeVoiceBtn);
		voiceButton.setVisibility(View.INVISIBLE);
		voiceButton.setClickable(false);
		searchText = (TextView) findViewById(R.id.searchText);
		
		// The camera button is removed from the layout, while the voice button stays INVISIBLE and
		// keeps its space; the search text margins become 15 dp left and 2 dp top and bottom,
		// converted to pixels for this density.
		cameraButton.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) searchText.getLayoutParams();
		
		lps.setMargins(DensityUtils.dipToPx(this, 15.0F), DensityUtils.dipToPx(this, 2.0F), 0, DensityUtils.dipToPx(this, 2.0F));
		
		searchText.setLayoutParams(lps);
		
		cameraButton.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		searchText.setOnClickListener(this);
	}
	
	private void startVoiceRecognition()
	{
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
					getString(R.string.home_start_voice));
			// Request code 0 is the value onActivityResult checks before handing the data to
			// handleVoiceResult.
			startActivityForResult(intent, 0);
		} catch (ActivityNotFoundException e) {
			try {
				AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setTitle(getString(R.string.tip));
				alert.setMessage(getString(R.string.home_voice_msg));
				alert.setButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Uri uri = Uri
										.parse("https://downloads.example/phone/files/Voice_Search.apk");
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								QuickSearchActivity.this.startActivity(intent);
							}
						});

				alert.setButton2(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						});
				alert.show();
			} catch (Exception eI) {
				eI.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if ( (resultCode == Activity.RESULT_OK) && (requestCode == 0) ) {
			handleVoiceResult(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.homeCameraBtn:
			startActivity(new Intent(this,CameraOCRActivity.class));
			break;
		case R.id.homeVoiceBtn:
			startVoiceRecognition();
			break;
		case R.id.searchText:
		{
			// Tapping the search box opens the search with no keyword.
			searchFor(null);
		}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		setContentView(R.layout.quick_search);
		DigitizeApplication.getInstance().clearDictionaries();

		initViews();
	}


	@Override
	protected void onNewIntent(Intent intent) 
	{
		// CLEAR_TOP removes activities above an existing BottomTabActivity, the forHome extra is
		// set to true, and this activity then finishes.
		Intent homeIntent = new Intent();

		homeIntent.putExtra("forHome", true);
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		homeIntent.setClass(this, BottomTabActivity.class);

		startActivity(homeIntent);
		finish();
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
