package cn.telleto.android.digitize.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.telleto.android.digitize.service.DictService;
import cn.telleto.android.digitize.tools.SettingsStore;

public class DownLoadBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String id = intent.getStringExtra("hdlg_ryfylm_ID");
		if("hdlg_ryfylm_service_id".equals(id)){
			Intent downServiceIntent = new Intent(context, DictService.class);
			// The stop flag is set before stopping the service so that DictService.onDestroy
			// deletes the partial APK and then clears the flag.
			SettingsStore.getInstance().setDictStopFlag(true);
			context.stopService(downServiceIntent);
		}
	}

}
