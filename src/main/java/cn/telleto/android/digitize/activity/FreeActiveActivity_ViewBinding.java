/*
 * Binds FreeActiveActivity's web view, title text and left button from a source view, routes
 * debounced left-button clicks to the activity's onClick, and undoes all of it on unbind.
 */
package cn.telleto.android.digitize.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

public class FreeActiveActivity_ViewBinding implements Unbinder {
  private FreeActiveActivity target;

  /**
   * Kept only so unbind can detach the click listener, because the activity holds no field for
   * this button.
   */
  private View leftBtnView;

  @UiThread
  public FreeActiveActivity_ViewBinding(FreeActiveActivity target, View source) {
    this.target = target;

    View view;
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview_free_active, "field 'mWebView'", WebView.class);
    target.mTilteView = Utils.findRequiredViewAsType(source, R.id.centerTitle, "field 'mTilteView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.left_btn, "method 'onClick'");
    leftBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  // clears the bindings made in the constructor
  @Override
  public void unbind() {
    FreeActiveActivity target = this.target;
    // A second unbind finds target already null and returns, since the first call cleared it.
    if (target == null) {
      return;
    }
    this.target = null;
    target.mWebView = null;
    target.mTilteView = null;
    leftBtnView.setOnClickListener(null);
    leftBtnView = null;
  }

}
