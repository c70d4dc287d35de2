package com.welderex.policy.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

/**
 * First-run consent: the policy summary with links to the user agreement and the privacy policy,
 * and agree / disagree buttons. It cannot be dismissed any other way.
 */
public class UserPolicyAgreeDialog extends DialogFragment implements View.OnClickListener {
    private static final String ARG_TITLE = "title";

    /**
     * Not kept in the arguments: after the fragment is recreated it is null until set again, and
     * clicks do nothing.
     */
    private AgreeDialogListener listener;

    public interface AgreeDialogListener {
        void onAgreeClick();

        void onDisagreeClick();

        void onshowUserAgreement();

        void onshowUserPrivacyPolicy();
    }

    /**
     * A null title shows the default one.
     */
    public static UserPolicyAgreeDialog newInstance(String title) {
        UserPolicyAgreeDialog dialog = new UserPolicyAgreeDialog();
        Bundle args = new Bundle();
        // Kept in the arguments so the title survives recreation.
        args.putString(ARG_TITLE, title);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(AgreeDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps do not close it. Nothing here dismisses it, so closing is left to
        // the listener.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_user_policy, container, false);
        String title = getArguments() != null ? getArguments().getString(ARG_TITLE) : null;
        TextView titleView = (TextView) view.findViewById(R.id.policy_title);
        // An empty title also shows the default one.
        titleView.setText(TextUtils.isEmpty(title) ? getString(R.string.policy_dialog_title) : title);
        view.findViewById(R.id.policy_user_agreement).setOnClickListener(this);
        view.findViewById(R.id.policy_privacy).setOnClickListener(this);
        view.findViewById(R.id.policy_agree).setOnClickListener(this);
        view.findViewById(R.id.policy_disagree).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.policy_agree) {
            listener.onAgreeClick();
        } else if (id == R.id.policy_disagree) {
            listener.onDisagreeClick();
        } else if (id == R.id.policy_user_agreement) {
            listener.onshowUserAgreement();
        } else if (id == R.id.policy_privacy) {
            listener.onshowUserPrivacyPolicy();
        }
    }
}
