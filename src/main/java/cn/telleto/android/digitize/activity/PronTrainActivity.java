/*
 * Shows pronunciation training pages as a horizontal tab strip above a ViewPager, with one
 * PronTrainFragment for each item from DigitizeTool.listPronTrainItem. onCreate loads the items,
 * sizes the tabs and builds the fragments, then attaches an adapter that reads both lists by
 * index. Tab clicks move the pager. Each page selection runs handlePageSelected, which scrolls the
 * strip and tracks currentPosition and lastPosition.
 */
package cn.telleto.android.digitize.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.service.HttpTask;

import cn.telleto.android.digitize.fragment.PronTrainFragment;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.DigitizeTool;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.view.ColumnItemView;
import cn.telleto.android.digitize.view.PronTrainItem;

import java.util.ArrayList;
import java.util.List;

public class PronTrainActivity extends BaseActivity implements ColumnItemView.OnItemClickListener, View.OnClickListener
{
	private Button backButton = null;
	private TextView titleView = null;
	private ViewPager viewPager = null;
	private PronTrainPagerAdapter pagerAdapter = null;
	/**
	 * Index of the selected page; handlePageSelected also passes it to the strip as a scroll
	 * origin before replacing it with the new page.
	 */
	private int currentPosition = 0;
	/**
	 * Holds the adjusted currentPosition from the previous selection; comparing it with the new
	 * index tells a forward move from a backward one.
	 */
	private int lastPosition = 0;
	private ColumnItemView columnItemView = null;
	
	private List<PronTrainItem> items = new ArrayList<PronTrainItem>();
	private int itemWidth = 0;
	
	private HttpTask pronTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pron_train);
		initViews();
		initPager();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	private void initColumnView()
	{
		columnItemView = (ColumnItemView) findViewById(R.id.horiItemMenu);
		items = DigitizeTool.listPronTrainItem(this);
		
		DisplayMetrics dm = new DisplayMetrics();
		
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		if (StringTool.isListEmpty(items))
		{
			itemWidth = 0;
		}
		else
		{
			// Tabs split the screen width evenly by integer division; for example, 1080 px across
			// 4 items gives 270 px each, and any remainder is dropped.
			itemWidth = dm.widthPixels / items.size();
		}
		
		if (items.size() > 0)
		{
			columnItemView.setItemWidth(itemWidth);
			columnItemView.setItems(items);
			columnItemView.setOnItemClickListener(this);
			columnItemView.setSelectedItem(currentPosition);
		}
		// Fragments are built after items is filled because each fragment is made from the item at
		// the same index.
		initFragments();
	}
	
	private void initFragments()
	{
		// The list is created lazily and new fragments are appended, so index i matches
		// items.get(i) only while the list starts empty.
		if (StringTool.isListEmpty(fragments))
		{
			fragments = new ArrayList<>();
		}
		
		for (int i = 0; i < items.size(); i++)
		{
			PronTrainFragment ftf = PronTrainFragment.newInstance(items.get(i));
			fragments.add(ftf);
		}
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
		initColumnView();
		initViewPager();
	}
	
	private void initViewPager()
	{
		viewPager = (ViewPager) findViewById(R.id.vpViewPager1);
	}
	
	private void handlePageSelected(int arg0)
	{
		Logger.debug("originalIndex", "originalIndex:" + currentPosition + "arg0:" + arg0 + "lastPosition:" + lastPosition);
		
		//滚动条的位置，从第三个位置开始算
		if (arg0 >= 2 && arg0 < items.size() - 1 && lastPosition < arg0)
		{
			columnItemView.scrollItems(currentPosition,arg0 - 1);
			currentPosition ++;
		}
		else if (currentPosition > 0 && arg0 < items.size() - 2 && lastPosition > arg0)
		{
			currentPosition --;
			Logger.debug("+++=", "向右移动" + currentPosition + ":" +  (arg0 + 2));
			columnItemView.scrollItems(currentPosition - 1, arg0 + 2 - 1);
		}
		lastPosition = currentPosition;
		
		
		currentPosition = arg0;
		columnItemView.setSelectedItem(arg0);
		viewPager.setCurrentItem(currentPosition);
		Logger.debug("PronTrainActivity", "currentPosition = " + currentPosition);
	}

	private List<PronTrainFragment> fragments = null;
	@Override
	public void onItemClick(View view,PronTrainItem item, int position)
	{
		// When the page changes, setCurrentItem fires onPageSelected, so handlePageSelected runs
		// with currentPosition already equal to the clicked index.
		currentPosition = position;
		viewPager.setCurrentItem(position);
	}
	
	/**
	 * Must run after initViews: it uses the viewPager found in initViewPager, and the adapter
	 * reads the items and fragments filled in initColumnView.
	 */
	public void initPager()
	{
		pagerAdapter = new PronTrainPagerAdapter(getSupportFragmentManager());
		viewPager.setOnPageChangeListener(new PageChangeListener());
		
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPosition);
		if (null != pagerAdapter)
		{
			pagerAdapter.notifyDataSetChanged();
		}
	}
	
	private class PronTrainPagerAdapter extends FragmentStatePagerAdapter
	{
		public PronTrainPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}
		
		@Override
		public int getCount()
		{
			// The page count follows items while getItem reads fragments, so both lists must have
			// the same length.
			return items.size();
		}
		
		@Override
		public Fragment getItem(int position)
		{
			return fragments.get(position);
		}
	}
	
	class PageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		
		}

		@Override
		public void onPageSelected(int arg0)
		{
			handlePageSelected(arg0);
		}
		
	}

	PronTrainFragment currentFragment = null;

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.left_btn)
		{
			finish();
		}
	}
}
