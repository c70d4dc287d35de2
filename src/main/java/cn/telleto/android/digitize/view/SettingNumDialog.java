/*
 * Lets the user pick a daily time range on two endless hour wheels, start on the left and end on
 * the right, and saves it as text such as "08:00-22:00". onCreate builds both wheels over the
 * shared 24-entry hourLabels table, and each wheel position maps to an hour by taking the position
 * modulo 24. Confirming rejects a range whose start index is after its end index. Otherwise it
 * stores the range, reschedules reminders and notifies the listener. restoreSelection and
 * selectRange use the wheels and okButton, so they must be called after onCreate.
 */
package cn.telleto.android.digitize.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.StringTool;

import java.util.HashMap;

import app.adapter.AbstractWheelTextAdapter;
import app.adapter.ReminderScheduler;

public class SettingNumDialog extends AlertDialog implements View.OnClickListener{
	public Button cancelButton = null;
	public Button spareButton = null;
	public Button controlButton = null;
	private Button okButton = null;
	private Context context = null;
	private WheelView leftWheel;
	private WheelView rightWheel;
	public boolean scrolling = false;
	
	/**
	 * Fills the static label-to-index map on each call and returns that shared map. Repeated calls
	 * put the same keys again, so the map stays at 24 entries.
	 */
	public static final HashMap<String , Integer> buildHourIndex() 
	{
		for(int i=0;i<hourLabels.length;i++)
		{
			hourIndexMap.put(hourLabels[i],i);
		}
		return hourIndexMap;
	}
	
	/**
	 * The order starts at 01:00 and ends with 00:00 at index 23, so midnight counts as the latest
	 * hour when ranges are compared.
	 */
	private static String [] hourLabels = {"01:00","02:00","03:00","04:00",
			"05:00","06:00","07:00","08:00",
			"09:00","10:00","11:00","12:00",
			"13:00","14:00","15:00","16:00",
			"17:00","18:00","19:00","20:00",
			"21:00","22:00","23:00","00:00"};
	private static HashMap<String , Integer> hourIndexMap = new HashMap<String , Integer>();
	
	
	
	
	private SettingListener listener = null;

	public interface SettingListener {

		public void onConfirmed();
		
		public void onCancelled();
		
		public void onRangeInvalid();
	}
	
	public void setListener(SettingListener listener) {
		this.listener = listener;
	}
	
	public SettingNumDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	private void bindListeners(){
		controlButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}
	/**
	 * 设置上次选择
	 * @param sels
	 */
	public void restoreSelection(String sels)
	{
		
		if(!StringTool.isEmptyString(sels) && sels.contains("-"))
		{
			// Expects "start-end", with parts[0] going to the left wheel and parts[1] to the
			// right. A part that is not a label gives a null lookup, which cannot be unboxed to
			// int.
			String parts[] = sels.split("-");
			HashMap<String ,Integer> buildHourIndex = buildHourIndex();
			selectRange("", buildHourIndex.get(parts[1]), buildHourIndex.get(parts[0]));
		}
	}

	/**
	 * 给控件赋值
	 * @param text
	 * @param rindex
	 * @param lindex
	 */
	public void selectRange(String text,int rindex,int lindex)
	{
		
		//校正位置
		setWheelIndex(rindex,rightWheel);
		setWheelIndex(lindex,leftWheel);
		//修改颜色
		okButton.getBackground().setAlpha(255);
		okButton.setClickable(true);
		
	}
	
	
	private void setWheelIndex(int index,WheelView wheel)
	{
		int findex = index;
		// 1073741808 is 24 times 44739242, so adding it keeps the position modulo 24 equal to
		// index while parking the wheel far from both ends. For example, index 3 gives 1073741811,
		// which shows "04:00".
		int lindex = 1073741808;  //24的倍数，滚轮位置对24取余即为小时下标
		wheel.setCurrentItem(findex+lindex);
		int currViewid = wheel.getId();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.num_control:
			this.dismiss();
			if(listener != null)
				listener.onCancelled();
			break;
		case R.id.btn_num_ok:
			StringBuffer temp = new StringBuffer();
			temp.append(hourLabels[ leftWheel.getCurrentItem()%hourLabels.length] ).append("-").
			append(hourLabels[ rightWheel.getCurrentItem()%hourLabels.length]);
			
			//校验范围
			int firstIndex = leftWheel.getCurrentItem()%hourLabels.length;
			int lastIndex = rightWheel.getCurrentItem()%hourLabels.length;
			// Example: left 22:00 (index 21) to right 00:00 (index 23) is accepted, while left
			// 00:00 (23) to right 01:00 (0) is rejected. Equal indices are accepted. On rejection
			// the dialog stays open.
			if(firstIndex>lastIndex)
			{
				if(listener != null)
				listener.onRangeInvalid();
				return;
			}else
			{
				//保存
				SettingsStore.getInstance().setNotifyTime(temp.toString());
				
				// The range is saved before reminders are rescheduled, and only then is the dialog
				// closed and the listener told.
				ReminderScheduler.scheduleReminders(context);

				this.dismiss();
				if(listener != null)
					listener.onConfirmed();
			}
			break;
		}
	}
	
	
	/**
	 * 滚动状态
	 */
	WheelScrollListener wheelScrollListener = new WheelScrollListener() {
		@Override
		public void onScrollFinished(WheelView wheel) {
			// scrolling is true from a scroll start to a scroll finish on either wheel.
			scrolling = false;
		}

		@Override
		public void onScrollStarted(WheelView wheel) {
			scrolling = true;
		}
	};
	/**
	 * 轮滚改变
	 */
	WheelChangedListener wheelChangedListener = new WheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_setting_num);
		findViews();
		
		leftWheel =  (WheelView) findViewById(R.id.country1);
		leftWheel.setVisibleItems(3);
		leftWheel.setViewAdapter(new CountryWheelAdapter(context));
		// 1073741823 modulo 24 is 15, so both wheels open on "16:00", with room to scroll either
		// way in the huge adapter.
		leftWheel.setCurrentItem(1073741823);
		
		rightWheel =  (WheelView) findViewById(R.id.country2);
		rightWheel.setVisibleItems(3);
		rightWheel.setViewAdapter(new CountryWheelAdapter(context));
		rightWheel.addChangingListener(wheelChangedListener);
		rightWheel.addScrollingListener(wheelScrollListener);
		rightWheel.setCurrentItem(1073741823);
		
		leftWheel.addChangingListener(wheelChangedListener);
		leftWheel.addScrollingListener(wheelScrollListener);
		
		bindListeners();
}

	private class CountryWheelAdapter extends AbstractWheelTextAdapter {

		protected CountryWheelAdapter(Context context) {
			super(context, R.layout.country_layout, 0);
		}
		
		@Override
		public View getItemView(int index, View cachedView, ViewGroup parent) {
			View view = super.getItemView(index, cachedView, parent);
			
			int findex = index;
			// For indices 0 to 2, adding 24 leaves the label unchanged. For a negative index it
			// keeps the remainder non-negative from -24 upward; for example, -1 shows index 23,
			// "00:00".
			if(index<=2)
				findex = index + hourLabels.length;
			TextView textView = (TextView)view.findViewById(R.id.country_name);
			textView.setText(hourLabels[findex%hourLabels.length]);
			
			return view;
		}

		@Override
		public int getItemsCount() {
			// Integer.MAX_VALUE items make the wheel behave as endless, and the labels repeat
			// every 24 items.
			return Integer.MAX_VALUE;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Labels are written in getItemView after the superclass builds the item view, so this
			// method supplies no text.
			return null;
		}
	}

	private void findViews()
	{
		controlButton=(Button) findViewById(R.id.num_control);
		okButton = (Button) findViewById(R.id.btn_num_ok);
	}
}
