/*
 * Fills ProductBookActivity's four view fields from views found by id in the source view. It
 * throws if a view is missing or has the wrong type. unbind clears the same fields.
 */
package cn.telleto.android.digitize.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

public class ProductBookActivity_ViewBinding implements Unbinder {
  private ProductBookActivity target;

  @UiThread
  public ProductBookActivity_ViewBinding(ProductBookActivity target, View source) {
    this.target = target;

    target.mLeftBtn = Utils.findRequiredViewAsType(source, R.id.left_btn, "field 'mLeftBtn'", Button.class);
    target.mRightBtn = Utils.findRequiredViewAsType(source, R.id.right_btn, "field 'mRightBtn'", Button.class);
    target.mTilteView = Utils.findRequiredViewAsType(source, R.id.centerTitle, "field 'mTilteView'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    ProductBookActivity target = this.target;
    // unbind may run once per binding. A second call throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLeftBtn = null;
    target.mRightBtn = null;
    target.mTilteView = null;
    target.webView = null;
  }
}
