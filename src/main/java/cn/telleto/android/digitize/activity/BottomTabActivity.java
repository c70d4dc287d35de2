/*
 * Hosts the main screen as four fragment tabs in a FragmentTabHost, switched by four custom bottom
 * layouts. Each bottom layout's click goes to updateTabSelection, which resets all icons and
 * backgrounds, then selects the tab with the matching tag and highlights its layout. On creation
 * the activity registers itself with DigitizeApplication, checks for updates and uploads logs. A
 * new intent either shows the bind-account tip or returns to the first tab and forwards that
 * intent to AccountManagerActivity, and the back key asks before quitting.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.ToastHelper;

import com.welderex.log.api.WelderexLogApi;

public class BottomTabActivity extends BaseActivity implements OnClickListener {
	public static String TAG = "BottomTabActivity";
	private RelativeLayout rootLayout,tabLayout1,tabLayout2,tabLayout3,tabLayout4;
	
	private FragmentTabHost tabHost;
	
	private ImageView tabIcon1;

	private ImageView tabIcon2;

	private ImageView tabIcon3;

	private ImageView tabIcon4;
	
	private Intent intent1;

	private Intent intent2;

	private Intent intent3;

	private Intent intent4;
	private Dialog tipDialog;

	/**
	 * Builds a tab spec whose indicator shows the string nameId and the drawable iconId, tagged
	 * tabTag for later setCurrentTabByTag calls.
	 */
	private TabHost.TabSpec createTabSpec(String tabTag, int nameId, int iconId, Intent content) {
		return tabHost.newTabSpec(tabTag).setIndicator(
				getString(nameId), getResources().getDrawable(iconId));
	}
	
	private void initViews() {
		rootLayout=(RelativeLayout)findViewById(R.id.root);
		
		tabLayout1=(RelativeLayout)findViewById(R.id.bottom_layout1);
		tabLayout1.setOnClickListener(this);
		tabLayout2=(RelativeLayout)findViewById(R.id.bottom_layout2);
		tabLayout2.setOnClickListener(this);
		tabLayout3=(RelativeLayout)findViewById(R.id.bottom_layout3);
		tabLayout3.setOnClickListener(this);
		tabLayout4=(RelativeLayout)findViewById(R.id.bottom_layout4);
		tabLayout4.setOnClickListener(this);
		
		tabIcon1=(ImageView)findViewById(R.id.bottom_tab1);
		tabIcon2=(ImageView)findViewById(R.id.bottom_tab2);
		tabIcon3=(ImageView)findViewById(R.id.bottom_tab3);
		tabIcon4=(ImageView)findViewById(R.id.bottom_tab4);
	}
	
	/**
	 * Every icon and background is reset first, so at most one tab is highlighted afterwards; an
	 * id that matches no bottom layout leaves all four reset and the current tab unchanged. The
	 * tags here must match those given in setupTabs.
	 */
	private void updateTabSelection(int id){
		
		tabIcon1.setImageResource(R.drawable.image_tab1_n);
		tabIcon2.setImageResource(R.drawable.image_tab2_n);
		tabIcon3.setImageResource(R.drawable.image_tab3_n);
		tabIcon4.setImageResource(R.drawable.image_tab4_n);
		
		tabLayout1.setBackgroundResource(R.drawable.image_bottomtab_default);
		tabLayout2.setBackgroundResource(R.drawable.image_bottomtab_default);
		tabLayout3.setBackgroundResource(R.drawable.image_bottomtab_default);
		tabLayout4.setBackgroundResource(R.drawable.image_bottomtab_default);
		
		switch (id) {
		case R.id.bottom_layout1:
			tabHost.setCurrentTabByTag("tab_tag_1");
			tabIcon1.setImageResource(R.drawable.image_tab1_p);
			
			tabLayout1.setBackgroundResource(R.drawable.image_bottomtab_select);
			break;
		case R.id.bottom_layout2:
			tabHost.setCurrentTabByTag("tab_tag_2");
			tabIcon2.setImageResource(R.drawable.image_tab2_p);
			
			tabLayout2.setBackgroundResource(R.drawable.image_bottomtab_select);
			break;
		case R.id.bottom_layout3:
			tabHost.setCurrentTabByTag("tab_tag_3");
			tabIcon3.setImageResource(R.drawable.image_tab3_p);
			
			tabLayout3.setBackgroundResource(R.drawable.image_bottomtab_select);
			break;
		case R.id.bottom_layout4:
			tabHost.setCurrentTabByTag("tab_tag_4");
			tabIcon4.setImageResource(R.drawable.image_tab4_p);
			
			tabLayout4.setBackgroundResource(R.drawable.image_bottomtab_select);
			break;
		}
	}
	
	/**
	 * setup must run before any addTab. The four tags map to HomeActivity, MemoCategoryActivity,
	 * WordPlanBriefActivity and SettingActivity, and tab_tag_1, added first, becomes the current
	 * tab.
	 */
	private void setupTabs() {
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		tabHost.addTab(createTabSpec("tab_tag_1", R.string.bottom_tab_1, R.drawable.image_tab1_n, intent1),
				HomeActivity.class, null);
		tabHost.addTab(createTabSpec("tab_tag_2", R.string.bottom_tab_2, R.drawable.image_tab2_n, intent2),
				MemoCategoryActivity.class, null);
		tabHost.addTab(createTabSpec("tab_tag_3", R.string.bottom_tab_3, R.drawable.image_tab3_n, intent3),
				WordPlanBriefActivity.class, null);
		tabHost.addTab(createTabSpec("tab_tag_4", R.string.bottom_tab_4, R.drawable.image_tab4_n, intent4),
				SettingActivity.class, null);
		
	}

	/**
	 * Each call builds a new dialog into tipDialog; both the got-it button and the close image
	 * dismiss it, and setCancelable lets back dismiss it too.
	 */
	private void showBindAccountTip() {
		tipDialog=new Dialog(this,R.style.MyDialog);
		View view=View.inflate(this, R.layout.dialog_bind_account_tip, null);
		tipDialog.setContentView(view);
		tipDialog.setCancelable(true);
		Button gotItButton=(Button)view.findViewById(R.id.got_it);
		gotItButton.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) { 
            	tipDialog.dismiss();
            }  
        });
		
		ImageView closeButton=(ImageView)view.findViewById(R.id.dialog_close);
		closeButton.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) { 
            	tipDialog.dismiss();	
            }  
        });

		tipDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		updateTabSelection(v.getId());
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The content view must be set before initViews and setupTabs, which look up their views
		// in it.
		setContentView(R.layout.bottomtab);

		// Registers this activity with the application singleton before the tabs are built.
		DigitizeApplication.getInstance().setBottomTab(this);

		initViews();
		
		setupTabs();

		DigitizeApplication.getInstance().checkForUpdate();
		WelderexLogApi.uploadLog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and only opens the quit dialog, so it never simply finishes this
		// screen.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			//退出系统
			ToastHelper.getInstance().showQuitDialog(this);
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// show_bind_dialog takes priority. Otherwise, unless forHome is true, the first tab is
		// selected and the same intent, with its extras, is retargeted to AccountManagerActivity
		// and started.
		boolean showBindDialog=intent.getBooleanExtra("show_bind_dialog", false);
		if(showBindDialog)
		{
			showBindAccountTip();
		}
		else
		{
			boolean forHome=intent.getBooleanExtra("forHome", false);
			if(!forHome){
				Logger.debug(TAG, "onNewIntent");
				updateTabSelection(R.id.bottom_layout1);
				intent.setClass(this, AccountManagerActivity.class);
				startActivity(intent);
			}
		}
	}	
}
