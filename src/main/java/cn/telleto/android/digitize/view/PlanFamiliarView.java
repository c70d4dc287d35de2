/*
 * Shows one familiarity level as a row with a colour swatch, a level name and a word count. The
 * constructor inflates the row layout and keeps its three child views. bindLevel or
 * bindLevelAndCount then maps the level through FamiliarityColors to a colour resource and a
 * string resource, resolves both through the application instance, and writes the count.
 */
package cn.telleto.android.digitize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.FamiliarityColors;
import cn.telleto.android.digitize.tools.StringTool;

public class PlanFamiliarView extends LinearLayout {
	private LinearLayout.LayoutParams itemParams;
	private View colorView;	
	private TextView nameView;
	private TextView numberView;
	
	public PlanFamiliarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The params must be built before initViews runs, because initViews adds the inflated row
		// with them.
		itemParams = generateLayoutParams(attrs);
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.layout_plan_familiar, null);
		// The child views below are looked up inside this inflated root.
		this.addView(rootView, itemParams);
		
		colorView = rootView.findViewById(R.id.familiarColorView);
		nameView = (TextView) rootView.findViewById(R.id.familiarNameTextView);
		numberView = (TextView) rootView.findViewById(R.id.familiarNumTextView);		
	}

	public void bindLevel(int level, int wordsCount) {
		// Shortcut that always underlines the count.
		bindLevelAndCount(level,wordsCount,true);
	}

	public void bindLevelAndCount(int level, int wordsCount, boolean needUnderLine) {
		this.setColor(FamiliarityColors.getFamiliarColor(level));
		this.setNameRes(FamiliarityColors.getFamiliarityText(level));
		this.setNumber(wordsCount,needUnderLine);
	}
	
	public void setColor(int resColor) {
		// resColor is a colour resource ID, not a colour value, so it is resolved through the
		// application's resources first.
		colorView.setBackgroundColor(DigitizeApplication.getInstance().getResources().getColor(resColor));
	}

	public void setNameRes(int resString) {
		this.setNameText(DigitizeApplication.getInstance().getString(resString));
	}
	
	public void setNameText(String name) {
		nameView.setText(name);
	}
	
	/**
	 * Example: 12 with needUnderLine set shows "12" underlined; otherwise it shows
	 * "12".
	 */
	public void setNumber(int num,boolean needUnderLine) {
		if(needUnderLine){
		numberView.setText(StringTool.underlineText(String.valueOf(num)));
		}else
		{
		numberView.setText(String.valueOf(num));
		}
	}

}
