package cn.telleto.android.digitize.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The app has no network screen of its own: this opens the system's wireless settings and closes.
 */
public class NetworkSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		finish();
	}
}
