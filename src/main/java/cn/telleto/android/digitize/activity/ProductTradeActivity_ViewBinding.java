/*
 * Copies the trade screen's views, found by id in the source view, into ProductTradeActivity's
 * fields, and throws if a required view is missing or has the wrong type. Five views get a
 * DebouncingOnClickListener that forwards to the activity's onClick: the buy, license, restore,
 * right and left buttons. Their View references are kept here only so unbind can detach those
 * listeners. unbind nulls every field and listener, and a second call throws.
 */
package cn.telleto.android.digitize.activity;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.view.FlowLayout;

import com.welderex.viewpagerindicator.CirclePageIndicator;

public class ProductTradeActivity_ViewBinding implements Unbinder {
  private ProductTradeActivity target;

  /**
   * Kept only so unbind can remove its click listener. The four fields below serve the same
   * purpose.
   */
  private View buyUnlockView;

  private View licenseUnlockView;

  private View restoreOrderView;

  private View rightBtnView;

  private View leftBtnView;

  @UiThread
  public ProductTradeActivity_ViewBinding(final ProductTradeActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: the view is found once, cast into its field, remembered,
    // then given a listener.
    View view;
    target.tradeLayout = Utils.findRequiredView(source, R.id.trade_layout, "field 'tradeLayout'");
    target.tradeViewpagerLayout = Utils.findRequiredView(source, R.id.trade_viewpager_layout, "field 'tradeViewpagerLayout'");
    target.mPager = Utils.findRequiredViewAsType(source, R.id.product_trade_pager, "field 'mPager'", ViewPager.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.product_trade_indicator, "field 'mIndicator'", CirclePageIndicator.class);
    target.mAccountView = Utils.findRequiredView(source, R.id.account_detail, "field 'mAccountView'");
    target.tradeChooseView = Utils.findRequiredViewAsType(source, R.id.trade_method_choose, "field 'tradeChooseView'", FlowLayout.class);
    target.tradeTitleText = Utils.findRequiredViewAsType(source, R.id.trade_title, "field 'tradeTitleText'", TextView.class);
    target.mAccountNameText = Utils.findRequiredViewAsType(source, R.id.account_name, "field 'mAccountNameText'", TextView.class);
    target.tradeSmText = Utils.findRequiredViewAsType(source, R.id.trade_sm, "field 'tradeSmText'", TextView.class);
    target.phoneText = Utils.findRequiredViewAsType(source, R.id.to_call, "field 'phoneText'", TextView.class);
    target.timeText = Utils.findRequiredViewAsType(source, R.id.service_time, "field 'timeText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bug_unlock, "field 'mBuyBtn' and method 'onClick'");
    target.mBuyBtn = Utils.castView(view, R.id.bug_unlock, "field 'mBuyBtn'", Button.class);
    buyUnlockView = view;
    // ButterKnife's debouncing listener ignores rapid repeat clicks and passes the clicked view to
    // the activity's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.license_unlock, "field 'mLicenseBtn' and method 'onClick'");
    target.mLicenseBtn = Utils.castView(view, R.id.license_unlock, "field 'mLicenseBtn'", TextView.class);
    licenseUnlockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trade_restore_order, "field 'mRestoreBtn' and method 'onClick'");
    target.mRestoreBtn = Utils.castView(view, R.id.trade_restore_order, "field 'mRestoreBtn'", TextView.class);
    restoreOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.centerTitle = Utils.findRequiredViewAsType(source, R.id.centerTitle, "field 'centerTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.right_btn, "field 'righButton' and method 'onClick'");
    target.righButton = Utils.castView(view, R.id.right_btn, "field 'righButton'", Button.class);
    rightBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.priceLinearLayout = Utils.findRequiredViewAsType(source, R.id.price_list, "field 'priceLinearLayout'", LinearLayout.class);
    // The left button has no field in the activity. Only its click is bound.
    view = Utils.findRequiredView(source, R.id.left_btn, "method 'onClick'");
    leftBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ProductTradeActivity target = this.target;
    // Guards against a second unbind. The target reference is cleared before the fields are.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tradeLayout = null;
    target.tradeViewpagerLayout = null;
    target.mPager = null;
    target.mIndicator = null;
    target.mAccountView = null;
    target.tradeChooseView = null;
    target.tradeTitleText = null;
    target.mAccountNameText = null;
    target.tradeSmText = null;
    target.phoneText = null;
    target.timeText = null;
    target.mBuyBtn = null;
    target.mLicenseBtn = null;
    target.mRestoreBtn = null;
    target.centerTitle = null;
    target.righButton = null;
    target.priceLinearLayout = null;

    // Removing the listeners drops the anonymous classes that capture target, so these views stop
    // referencing the activity.
    buyUnlockView.setOnClickListener(null);
    buyUnlockView = null;
    licenseUnlockView.setOnClickListener(null);
    licenseUnlockView = null;
    restoreOrderView.setOnClickListener(null);
    restoreOrderView = null;
    rightBtnView.setOnClickListener(null);
    rightBtnView = null;
    leftBtnView.setOnClickListener(null);
    leftBtnView = null;
  }
}
