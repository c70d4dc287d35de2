/*
 * Shows a modal loading dialog whose window is half the screen wide and half the screen high, with
 * a tip text from the caller or a default string. The constructor inflates the content and sizes
 * the window, and onCreate attaches that content, so the view exists before the dialog is first
 * shown. Showing and dismissing go through guards on the owning Activity, and the back key is
 * handed to that Activity.
 */
package cn.telleto.android.digitize.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.StringTool;

public class LoadingDialog extends Dialog {
	private TextView tipView;
	private View contentView;
	private Context context;
	
	/**
	 * The context must be an Activity, because the constructor, both guards and onKeyDown all cast
	 * it to one.
	 */
	public LoadingDialog(Context context,int theme,String load) {
		super(context,theme);
		this.context= context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_loading, null);
		tipView = (TextView) contentView.findViewById(R.id.tip);
		if(! StringTool.isEmptyString(load))
			tipView.setText(load);
		else
			tipView.setText(context.getString(R.string.default_load));
		//设置窗口宽高为屏幕宽高的一半
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams p  = this.getWindow().getAttributes();
		p.x = 0; // 新位置X坐标
		p.y = 0; // 新位置Y坐标
		// Example: a 1080 by 1920 display gives a 540 by 960 window, and the int cast drops any
		// fraction.
		p.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的0.5
		p.width = (int) (d.getWidth() * 0.5); // 宽度设置为屏幕的0.5
		this.getWindow().setAttributes(p);
		
	}
	
	
	public void  dismissSafely (){
		// Dismisses only while showing, with a non-null context whose Activity is not finishing;
		// in every other case it does nothing.
		if(this.isShowing())
		if(this.context!=null&&!((Activity)this.context).isFinishing())
			this.dismiss();
	}
	
	public void showSafely() {
		if(!this.isShowing()){
		if(this.context!=null&&!((Activity)this.context).isFinishing())
			this.show();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(contentView);
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to the Activity's onKeyDown and its result is returned, so the
		// Activity decides what back does while the dialog is up.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return ((Activity) context).onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

}
