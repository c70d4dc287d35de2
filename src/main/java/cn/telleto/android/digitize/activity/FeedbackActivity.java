/*
 * Collects feedback text and optional contact details and sends them in one HTTP request. The
 * request runs on an HttpTask with task code 4, and this activity is its listener. sendTask is
 * non-null only while a request is pending: submitFeedback refuses to start a second one, and both
 * callbacks and a back-press cancel clear it. The activity closes on a successful reply only; a
 * failure shows a toast and keeps the form open.
 */
package cn.telleto.android.digitize.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.service.HttpTask;
import app.service.HttpTaskListener;
import app.service.ResponseData;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.NetworkUtil;
import cn.telleto.android.digitize.tools.ToastHelper;
import cn.telleto.android.digitize.tools.URLFactory;
import cn.telleto.android.digitize.view.LoadingDialog;

/**
 * 用户意见反馈Activity
 *
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener,
HttpTaskListener{
	EditText contentEdit;
	EditText contactEdit;
	Button submitButton;
	Button cancelButton;
	View leftBtn ;
	/**
	 * Non-null while a request is in flight; cleared by onFailure, onSuccess2 and a back-press
	 * cancel.
	 */
	HttpTask sendTask;
	private LoadingDialog loadingDialog3; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);

		View feedback_content_zone = findViewById(R.id.feedback_content_zone);
		feedback_content_zone.setBackgroundColor(getResources().getColor(R.color.default_background));

		leftBtn = findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.centerTitle);
		title.setText(R.string.feedback_title);

		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);

		contentEdit=(EditText) findViewById(R.id.feedback_edittext_feedback);
		contactEdit=(EditText) findViewById(R.id.feedback_edittext_contact);
		submitButton=(Button) findViewById(R.id.feedback_submit);
		submitButton.setOnClickListener(this);
		cancelButton=(Button) findViewById(R.id.feedback_cancel);
		cancelButton.setOnClickListener(this);

	}

	private void submitFeedback(){
		// Ignores taps while a request is already pending.
		if(sendTask!=null)return;
		
		// With no network, a settings dialog is shown instead and nothing is sent.
		if(!NetworkUtil.isNetworkAvailable()){
			ToastHelper.getInstance().showNetworkSettingDialog(this);
			return;
		}	

		final String content=contentEdit.getText().toString();
		// Only an exactly empty string is rejected; text that is only spaces is sent.
		if(content==null||"".equalsIgnoreCase(content)){
			ToastHelper.getInstance().showToastById(this, R.string.feedback_content_isnull, 1000);
		}else{
			String contact=contactEdit.getText().toString();
			if(sendTask==null){

				showLoading(R.string.feedback_sending);
				// userName is inherited from BaseActivity and is sent along with the message.
				sendTask=new HttpTask(4, this);
				// The message is content, then "\n", then contact. Task code 4 identifies this
				// request in the callbacks.
				sendTask.execute(new String[]{URLFactory.buildMessageSubmitWithDtypeUrl(content+"\n"+contact, userName)});
			}
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back during a send closes the dialog and cancels the task instead of leaving the
			// screen.
			if (loadingDialog3 != null && loadingDialog3.isShowing()) {
				loadingDialog3.dismiss();
				if (sendTask != null) {
					sendTask.cancelTask();
					sendTask = null;
				}
			} else {	
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onFailure(int taskCode) {
		// Clearing the task first allows a new submit after the failure toast.
		sendTask=null;
		dismissLoadingDialog();
		ToastHelper.getInstance().showToastById(this, R.string.feedback_send_fail, 1000);

	}

	@Override
	public void onSuccess2(int taskCode, ResponseData resData) {
		sendTask=null;
		dismissLoadingDialog();
		try {
			// A null or non-Boolean payload throws inside this try block, during unboxing or
			// casting, and is reported as a failure by the catch.
			Boolean  send=(Boolean)resData.data;
			if(send){
				ToastHelper.getInstance().showToastById(this, R.string.feedback_send_success, 1000);
				// The activity closes only on a true reply.
				finish();
			}else{
				ToastHelper.getInstance().showToastById(this, R.string.feedback_send_fail, 1000);
				
			}
			
		} catch (Exception e) {
			ToastHelper.getInstance().showToastById(this, R.string.feedback_send_fail, 1000);
			Logger.error("FeedbackActivity", e);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_btn:
			finish();
			break;
		case R.id.feedback_cancel:
			finish();
			break;
		case R.id.feedback_submit:
			submitFeedback();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
