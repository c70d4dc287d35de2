/*
 * Shows one of several bundled text assets, or the stored notice message, on one scrolling screen
 * with a title bar. onCreate reads the "extra_help_type" string extra and picks a branch: four
 * asset paths go to loadAssetText with a matching title resource, while "settings_system_msg" goes
 * to showTitleOnly. Asset text has its @appname, @version and @year markers filled in before it is
 * displayed. The left title button and the hardware back key both just finish the activity.
 */
package cn.telleto.android.digitize.activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.AppInfo;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.SettingsStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class HelpOrAboutActivity extends BaseActivity implements View.OnClickListener {

    View backButton = null;
    TextView titleView;
    TextView helpLabel;

    TextView otherText;
    TextView famousPersonGuide;

    /**
     * Used for the system message case: the body is the notice text kept in SettingsStore rather
     * than an asset, so it shows whatever message was last stored there.
     */
    private void showTitleOnly(String title) {
        titleView.setText(title);
        String msgCon = SettingsStore.getInstance().getNoticeMessage();
        helpLabel.setText(msgCon);
    }

    /**
     * Reads the whole asset into one string, substitutes the placeholders, then sets title and
     * body; if opening or reading throws, the body is set blank while the title is still shown.
     */
    private void loadAssetText(String title, String assester_file) {
        AssetManager am = getAssets();
        InputStream s = null;
        String content = "";
        try {
            s = am.open(assester_file);
            content = StringTool.readStreamToString(s);
            // Each replace swaps every occurrence, so a line such as "© @year @appname" becomes
            // the current calendar year followed by the app_name string.
            content = content.replace("@appname", getString(R.string.app_name));
            content = content.replace("@version", AppInfo.getVersionName());
            content = content.replace("@year", Calendar.getInstance().get(Calendar.YEAR) + "");
        } catch (Exception e) {
            e.toString();
        } finally {
            // The stream is closed here whether or not reading succeeded; a failure while closing
            // is only printed and does not stop the text from being shown.
            if (null != s) {
                try {
                    s.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        titleView.setText(title);
        helpLabel.setText(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_about);

        View sv = findViewById(R.id.scrollview);
        sv.setBackgroundColor(getResources().getColor(R.color.default_background));
        helpLabel = (TextView) findViewById(R.id.help_lable);
        titleView = (TextView) findViewById(R.id.centerTitle);
        famousPersonGuide = (TextView) findViewById(R.id.guide_to_famous_person);
        otherText = (TextView) findViewById(R.id.text_other);
        backButton = findViewById(R.id.left_btn);
        backButton.setOnClickListener(this);

        // Only the left button is used on this screen, so the right title button is hidden while
        // still keeping its space in the layout.
        findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);

        Bundle bundle = getIntent().getExtras();
        String helpType = bundle.getString("extra_help_type");
        // The extra must match one of these exact strings; any other value, or none at all, leaves
        // the title and body as they were inflated from the layout.
        if (null != helpType && helpType.equals("txt/help.txt")) {
            loadAssetText(getString(R.string.setting_using_help), "txt/help.txt");
        } else if (null != helpType && helpType.equals("txt/about.txt")) {
            loadAssetText(getString(R.string.setting_about), "txt/about.txt");
        } else if (null != helpType && helpType.equals("txt/copyright.txt")) {
            loadAssetText(getString(R.string.setting_copyright), "txt/copyright.txt");
        } else if (null != helpType && helpType.equals("txt/tradehelp.txt")) {
            loadAssetText(getString(R.string.trade_help), "txt/tradehelp.txt");
        } else if (null != helpType && helpType.equals("settings_system_msg")) {
            showTitleOnly(getString(R.string.setting_system_msg));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Back is consumed here and simply finishes, the same as the left button; every other key
        // falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, e);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {

        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
