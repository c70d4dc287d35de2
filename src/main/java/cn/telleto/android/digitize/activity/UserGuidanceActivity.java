/*
 * Shows a full-screen, swipeable sequence of seven guide images with a row of indicator dots that
 * follows the current page. onCreate loads the drawables first, then builds one dot per image,
 * then hands the same image list to UserGuidanceAdapter, so the dot count and the page count come
 * from one list. The activity is its own page listener and restyles the dots on each page change.
 * Opening the guide also stores the current app version code in SettingsStore.
 */
package cn.telleto.android.digitize.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.telleto.android.digitize.adapter.UserGuidanceAdapter;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.AppInfo;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class UserGuidanceActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;

	private List<Drawable> guideImages = null;
	private ViewGroup indicatorGroup;
	private ImageView indicatorDot;
	private ImageView[] indicatorDots;

	private UserGuidanceAdapter guideAdapter;

	/**
	 * Read from the "showImage" intent extra, which defaults to true, and also passed to the
	 * adapter; while it is true the back key does not close the guide.
	 */
	private boolean showImage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.userguidance);
		
		// 引导页没有标题

		indicatorGroup = (ViewGroup) findViewById(R.id.viewGroup);

		// Must run before addIndicatorDots, which sizes the dot array from guideImages.
		loadGuideImages();
		addIndicatorDots();

		guideAdapter = new UserGuidanceAdapter(guideImages, this);
		viewPager = (ViewPager) findViewById(R.id.awesomepager);
		viewPager.setAdapter(guideAdapter);
		viewPager.setOnPageChangeListener(this);

		showImage = getIntent().getBooleanExtra("showImage", true);
		guideAdapter.setShowImage(showImage);
		SettingsStore.getInstance().setVersionCode(AppInfo.getVersionCode());
	}

	private void loadGuideImages() {
		// A new list is allocated only when StringTool reports it empty; the seven drawables are
		// then appended in page order, so index i in the list is page i.
		if (StringTool.isListEmpty(guideImages)) {
			guideImages = new ArrayList<Drawable>(7);
		}

		guideImages.add(getResources().getDrawable(R.drawable.guide01));
		guideImages.add(getResources().getDrawable(R.drawable.guide02));
		guideImages.add(getResources().getDrawable(R.drawable.guide03));
		guideImages.add(getResources().getDrawable(R.drawable.guide04));
		guideImages.add(getResources().getDrawable(R.drawable.guide05));
		guideImages.add(getResources().getDrawable(R.drawable.guide06));
		guideImages.add(getResources().getDrawable(R.drawable.guide07));
	}

	// 添加指示点
	public void addIndicatorDots() {
		// One dot per image; dot 0 starts selected because the pager opens on page 0.
		indicatorDots = new ImageView[guideImages.size()];
		for (int i = 0; i < guideImages.size(); i++) {
			indicatorDot = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			// Margins are in pixels, 5 on each side; the weight of 1.0 spreads the dots evenly
			// inside the group.
			layoutParams.setMargins(5, 0, 5, 0);
			indicatorDot.setLayoutParams(layoutParams);

			indicatorDots[i] = indicatorDot;

			if (i == 0) {
				indicatorDots[i].setBackgroundResource(R.drawable.guide_point_select);
			} else {
				indicatorDots[i].setBackgroundResource(R.drawable.guide_point_normal);
			}

			indicatorGroup.addView(indicatorDots[i]);
		}
	}

	/**
	 * 单机返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In guide mode it returns false without calling super, so this handler does not
			// finish the activity; otherwise it finishes and then passes the key on.
			if (showImage) {
				return false;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
		// Every dot except the one at position gets the normal background; selecting page 2 of 7
		// leaves dot 2 selected and dots 0, 1 and 3 to 6 normal.
		for (int i = 0; i < indicatorDots.length; i++) {
			indicatorDots[position].setBackgroundResource(R.drawable.guide_point_select);
			if (position != i) {
				indicatorDots[i].setBackgroundResource(R.drawable.guide_point_normal);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
