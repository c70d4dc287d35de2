/*
 * Home screen fragment that inflates fragment_home and routes taps on its three controls to other
 * activities. newInstance attaches an empty argument bundle. onCreateView inflates the layout, and
 * initViews binds the logo and the two study buttons with this fragment as their shared click
 * listener. onClick then dispatches on the view id.
 */
package cn.telleto.android.digitize.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.settings.AppSettings;

import cn.telleto.android.digitize.activity.HelpOrAboutActivity;
import cn.telleto.android.digitize.activity.PronTrainActivity;
import cn.telleto.android.digitize.activity.WordIndexActivity;
import cn.telleto.android.digitize.hdlg_ryfylm.R;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private ImageView logoView;
    private View pronButton = null;
    private View wordButton = null;

    private void initViews(View rootView) {
    	
    	logoView = ((ImageView) rootView.findViewById(R.id.wysLogoBtn));
        // The logo is shown only when AppSettings.cacheEnabled is true at view creation; INVISIBLE
        // keeps its layout space.
        if (AppSettings.cacheEnabled) {
        	logoView.setVisibility(View.VISIBLE);
        } else {
        	logoView.setVisibility(View.INVISIBLE);
        }
        pronButton = rootView.findViewById(R.id.study_pron);
        wordButton = rootView.findViewById(R.id.study_word);

        logoView.setOnClickListener(this);
        pronButton.setOnClickListener(this);
        wordButton.setOnClickListener(this);
    }

    public static final HomeFragment newInstance() {
        // Arguments are set even though empty, so getArguments returns a bundle for fragments
        // built this way.
        HomeFragment f = new HomeFragment();
        Bundle bundle = new Bundle();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onClick(View v) {
        // Both study screens open with extra_mode true, and the logo opens HelpOrAboutActivity
        // with extra_help_type naming txt/about.txt; ids not listed are ignored.
        switch (v.getId()) {
        case R.id.study_pron:
            Intent in = new Intent(getActivity(), PronTrainActivity.class);
            in.putExtra("extra_mode", true);
            startActivity(in);
            break;
        case R.id.study_word:
    		Intent inw = new Intent(getActivity(), WordIndexActivity.class);
    		inw.putExtra("extra_mode", true);
    		startActivity(inw);
            break;
        case R.id.wysLogoBtn:
    		Intent inInfo = new Intent(getActivity(), HelpOrAboutActivity.class);
    		inInfo.putExtra("extra_help_type", "txt/about.txt");
    		startActivity(inInfo);
            break;
        default:
            break;
        }
    	
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(view);
        return view;
    }
}
