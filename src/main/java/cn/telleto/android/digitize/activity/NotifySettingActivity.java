/*
 * Lets the user turn the study reminder on or off and choose its time. The switch state is copied
 * from SettingsStore into notifyEnabled and written back on every change. refreshTimeText reads
 * the stored time and shows the time row only while reminders are on. Tapping that row opens a
 * single reused SettingNumDialog, preset from the stored time, and a confirmed choice refreshes
 * the shown text.
 */
package cn.telleto.android.digitize.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.setting.SlipButton;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.ToastHelper;
import cn.telleto.android.digitize.view.SettingNumDialog;

public class NotifySettingActivity extends BaseActivity {

    private SlipButton notifySwitch;
    private View timeView;
    private TextView timeTextView;
    private NotifyClickListener clickListener;
    private SettingNumDialog numDialog;
    /**
     * Local copy of the stored reminder flag. It is toggled on each switch change rather than read
     * back from the switch.
     */
    private boolean notifyEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_notify);
        // Created before initViews, because initTitleBar attaches it to the back button.
        clickListener = new NotifyClickListener();
        notifyEnabled = SettingsStore.getInstance().isOpenStudyNotify();
        initViews();
        // timeView only exists after initViews, so its listener is attached here.
        timeView.setOnClickListener(clickListener);
        numDialog = new SettingNumDialog(this, R.style.MyDialog);
        numDialog.setCanceledOnTouchOutside(true);
    }


    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before the activity goes away. The reference is then
        // dropped.
        if (numDialog != null && numDialog.isShowing()) {
            numDialog.dismiss();
        }
        numDialog = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initViews() {
        View rootView = findViewById(R.id.settings_notify_rootview);
        rootView.setBackgroundColor(getResources().getColor(
                R.color.default_background));

        initTitleBar();

        notifySwitch = (SlipButton) findViewById(R.id.open_notify);
        timeView = findViewById(R.id.notify_time_view);
        timeTextView = (TextView) findViewById(R.id.notify_time_text_view);

        notifySwitch.setChecked(notifyEnabled);

        notifySwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean checkState) {
                // The new stored value is the negation of the cached one, and checkState is not
                // read.
                notifyEnabled = !notifyEnabled;
                SettingsStore.getInstance().setOpenStudyNotify(notifyEnabled);
                refreshTimeText();
            }
        });
        refreshTimeText();
    }

    private void initTitleBar() {
        ((TextView) this.findViewById(R.id.centerTitle))
                .setText(R.string.setting_notify_study);
        this.findViewById(R.id.left_btn).setOnClickListener(clickListener);
    }

    private void showNumDialog() {
        // The dialog is shown first, then its selection is restored from the stored time. Its
        // listener is set again on every opening.
        numDialog.show();
        final String timeHourString = SettingsStore.getInstance()
                .getNotifyTime();
        numDialog.restoreSelection(timeHourString);
        numDialog.setListener(new SettingNumDialog.SettingListener() {
            @Override
            public void onRangeInvalid() {
                ToastHelper.getInstance().showToastById(
                        getApplicationContext(),
                        R.string.erro_setting, 1000);
            }

            @Override
            public void onConfirmed() {
                // The time text is re-read from SettingsStore after confirmation rather than taken
                // from the dialog.
                refreshTimeText();
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    private void refreshTimeText() {
        final String timeHourString = SettingsStore.getInstance()
                .getNotifyTime();
        timeTextView.setText(timeHourString);
        if (notifyEnabled) {
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    /**
     * Routes clicks from the back button and from the time row, the two views it is attached to.
     */
    class NotifyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_btn:
                    finish();
                    break;
                case R.id.notify_time_view:
                    showNumDialog();
                    break;
            }
        }
    }

}
