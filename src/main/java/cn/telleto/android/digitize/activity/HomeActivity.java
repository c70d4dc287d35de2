/*
 * Builds the home tab as a fragment: a search bar, voice and camera buttons, a dismissible notice
 * banner, and a child HomeFragment placed in the home_fragment container. Taps on the search bar,
 * and any speech result the user picks, are passed to openWordDetail through search. The notice
 * banner is refreshed on every resume from SettingsStore and stays hidden for 24 hours after the
 * user closes it. Tapping the banner opens a dialog whose buttons clear the stored message. The
 * camera path checks the CAMERA permission and, through request code 1002, opens CameraOCRActivity
 * once it is granted.
 */
package cn.telleto.android.digitize.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.telleto.android.digitize.fragment.BaseFragment;
import cn.telleto.android.digitize.fragment.HomeFragment;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.DensityUtils;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.NetworkUtil;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.ToastHelper;
import cn.telleto.android.digitize.view.ScrollAlwaysTextView;

import java.util.ArrayList;

public class HomeActivity extends BaseFragment implements View.OnClickListener {

    private TextView searchTextView;
    private ImageView voiceButton;
    private ImageView cameraButton;
    /**
     * Created only on the first onCreateView; after recreation the child fragment manager restores
     * its own instance and this field stays null.
     */
    private HomeFragment homeFragment = null;
    private View noticeView;
    private ImageView noticeCloseButton;
    private ScrollAlwaysTextView noticeTextView;
    /**
     * Set in onCreateView before initViews, so every click handler can rely on it being non-null.
     */
    private SettingsStore appConfig = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (1002 == requestCode) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(getActivity(), CameraOCRActivity.class));
            } else {
                ToastHelper.getInstance().showToastById(getContext(), R.string.need_camera_rule, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Every search on this screen goes through here and opens the word detail with the flag false;
     * the search bar passes null, meaning no query text.
     */
    private void search(String query) {
        openWordDetail(query, false);
    }

    /**
     * Receives the recognizer's candidate phrases; with none it shows a toast, otherwise it lists
     * them in a dialog so the user picks which one to search for.
     */
    private void handleVoiceResult(Intent intent) {
        ArrayList<String> matches = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (matches.isEmpty()) {
            ToastHelper.getInstance().showToastById(getContext(), R.string.home_novoice_data, 1000);
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.home_voice);
            // setItems needs an array, so the list is copied in the same order the recognizer
            // returned it.
            final String choices[] = new String[matches.size()];
            for (int match = 0; match < matches.size(); match++) {
                final String result = matches.get(match);
                choices[match] = result;
            }
            builder.setItems(choices, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // The index check keeps a stray position from reading past the array; the
                    // dialog is dismissed in every case.
                    if (item >= 0 && item < choices.length) {
                        String choice = choices[item];
                        search(choice);
                    }
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 0 is the one voiceSearch uses, so only an accepted speech result reaches
        // handleVoiceResult; cancelled recognitions are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            handleVoiceResult(intent);
        }
    }

    private void initViews(View root) {
        root.findViewById(R.id.home_default_layout).setBackgroundColor(getResources().getColor(R.color.default_background));
        searchTextView = (TextView) root.findViewById(R.id.searchText);
        voiceButton = (ImageView) root.findViewById(R.id.homeVoiceBtn);
        // The voice and camera buttons are hidden here (invisible keeps their space, gone removes
        // it), although their click listeners are still attached below.
        voiceButton.setVisibility(View.INVISIBLE);
        voiceButton.setClickable(false);
        cameraButton = (ImageView) root.findViewById(R.id.homeCameraBtn);
        cameraButton.setVisibility(View.GONE);
        // The search field's left, top and bottom margins are set in code as 15, 2 and 2 dp,
        // converted to pixels for the screen density, replacing what the layout gave.
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) searchTextView.getLayoutParams();
        params1.setMargins(DensityUtils.dipToPx(getContext(), 15), DensityUtils.dipToPx(getContext(), 2), 0, DensityUtils.dipToPx(getContext(), 2));
        searchTextView.setLayoutParams(params1);
        noticeCloseButton = (ImageView) root.findViewById(R.id.homeNoticeColseBtn);
        noticeTextView = (ScrollAlwaysTextView) root.findViewById(R.id.homeNoticeTV);
        noticeView = root.findViewById(R.id.homeNoticeView);

        searchTextView.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        noticeCloseButton.setOnClickListener(this);
        noticeTextView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchText:
                search(null);
                break;
            case R.id.homeVoiceBtn:
                voiceSearch();
                break;
            case R.id.homeNoticeTV:
                showNoticeDialog();
                break;
            case R.id.homeNoticeColseBtn:
                // Closing hides the banner and records the time, which updateNotice compares
                // against to keep it hidden for the next 24 hours.
                noticeView.setVisibility(View.INVISIBLE);
                appConfig.setLastCloseNoticeTime(System.currentTimeMillis());
                break;
            case R.id.homeCameraBtn:
                // Opens the OCR screen straight away when the permission is already held;
                // otherwise the outcome of the request comes back in onRequestPermissionsResult
                // under code 1002.
                int hasPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
                if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(getActivity(), CameraOCRActivity.class));
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1002);
                }
                break;
            default:
                break;
        }
    }

    private void voiceSearch() {
        // Starts a free-form recognizer with a prompt and expects its result in onActivityResult
        // under request code 0.
        try {
            Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, this.getString(R.string.home_start_voice));
            this.startActivityForResult(voiceIntent, 0);
        } catch (ActivityNotFoundException r) {
            try {
                AlertDialog dlg = new AlertDialog.Builder(getContext()).create();
                dlg.setTitle(this.getString(R.string.tip));
                dlg.setMessage(this.getString(R.string.home_voice_msg));
                dlg.setButton(this.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("https://files.example/phone/files/Voice_Search.apk");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
                dlg.setButton2(this.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dlg.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示或者隐藏消息
     */
    private void updateNotice() {
        String message = SettingsStore.getInstance().getNoticeMessage();
        if (!StringTool.isEmptyString(message)) {
            // 判断时间，是否显示
            long lastTime = SettingsStore.getInstance().getLastCloseNoticeTime();
            // 24小时的间隔
            long waitTime = 24 * 3600 * 1000L;
            long currentTime = System.currentTimeMillis();
            // Example: closed at 1,000,000 ms, the banner stays hidden until the clock passes
            // 1,000,000 + 86,400,000 = 87,400,000 ms; at exactly that moment it is still hidden
            // because the comparison is strict.
            boolean isNeedShow = lastTime + waitTime < currentTime;
            if (isNeedShow) {
                // The text is set each time the banner is shown, so a message updated in
                // SettingsStore appears on the next resume.
                noticeTextView.setText(message);
                noticeView.setVisibility(View.VISIBLE);
            } else {
                noticeView.setVisibility(View.INVISIBLE);
            }
        } else {
            // 隐藏
            noticeView.setVisibility(View.INVISIBLE);
        }
    }

    private void showNoticeDialog() {
        // Reads the same stored notice and optional URL that drive the banner; the link row is
        // only filled in and shown when a URL is stored.
        String message = appConfig.getNoticeMessage();
        final String noticeUrl = appConfig.getNoticeUrl();
        final Dialog dlg = new Dialog(getContext(), R.style.MyDialog);
        View view = View.inflate(getContext(), R.layout.dialog_large_text, null);

        TextView messageView = (TextView) view.findViewById(R.id.dialog_content_text);
        TextView linkTextView = (TextView) view.findViewById(R.id.dialog_link_text);
        messageView.setText(message);
        if (!StringTool.isEmptyString(noticeUrl)) {
            linkTextView.setVisibility(View.VISIBLE);
            // The label and the URL get separate colours through HTML; the anchor has an empty
            // href, so opening the address is done by the click listener below rather than by link
            // handling.
            linkTextView.setText(Html.fromHtml("<font color='#1c1c1c'>" + getResources().getString(R.string.home_notice_link) + "</font><font color='#236dee'><a href=''>" + noticeUrl
                    + "</a></font>"));
            linkTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse(noticeUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                    // 关闭自己，且更新记录
                    dlg.dismiss();
                    // Unlike the close button, which only stores a time, this path also clears the
                    // stored message itself.
                    noticeView.setVisibility(View.INVISIBLE);
                    appConfig.setNoticeMessage(null);
                }
            });
            linkTextView.setVisibility(View.VISIBLE);
        }

        Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                noticeView.setVisibility(View.INVISIBLE);
                appConfig.setNoticeMessage(null);
            }
        });
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        // Only the confirm button is offered, and since the dialog is not cancelable, confirming
        // or following the link are the only ways out.
        cancelBtn.setVisibility(View.GONE);

        dlg.setCancelable(false);
        dlg.setContentView(view);
        dlg.show();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home, container, false);
        appConfig = SettingsStore.getInstance();
        initViews(view);
        // Adding the child only on a fresh start avoids stacking a second HomeFragment over the
        // one the framework restores after recreation.
        if (savedInstanceState == null) {
            homeFragment = HomeFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.home_fragment, homeFragment).commit();
        }

        // Being offline does not block the screen; it only prompts with the network settings
        // dialog while the view is still returned.
        if (!NetworkUtil.isNetworkAvailable())
            ToastHelper.getInstance().showNetworkSettingDialog(getActivity());

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so returning to this tab picks up a new message or the end of
        // the 24-hour quiet period.
        updateNotice();
    }
}
