/*
 * Exposes the Wi-Fi nav page's loading include and routes seven click areas to the WifiNavActions
 * set with setActions. The listeners are attached once, in the constructor, so replacing the
 * actions object later needs no rewiring.
 */
package com.alnoren.quizgame.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alnoren.quizgame.function.wifi.main.WifiNavFragment;
import com.xtwxgr.dragonwifiassistant.R;

/**
 * Data-binding view for the fragment_wifi_nav layout: its loading include, and the clicks the
 * layout hands to the {@code actions} variable (a WifiNavActions handler).
 */
public class FragmentWifiNavBinding extends ViewDataBinding {

  @NonNull
  public final LoadingViewBinding loadingViewRoot;

  /**
   * Read on every click rather than at bind time. While it is null, clicks on bound views do
   * nothing.
   */
  @Nullable
  protected WifiNavFragment.WifiNavActions mActions;

  protected FragmentWifiNavBinding(View root, LoadingViewBinding loadingViewRoot) {
    super(null, root, 0);
    // The nested loading binding arrives already built, made by bind from loading_view_root.
    this.loadingViewRoot = loadingViewRoot;
    root.findViewById(R.id.iv_sign_in).setOnClickListener(v -> { if (mActions != null) mActions.onSignInClick(); });
    root.findViewById(R.id.tv_btn_withdraw).setOnClickListener(v -> { if (mActions != null) mActions.onWithdrawClick(); });
    root.findViewById(R.id.iv_red_package).setOnClickListener(v -> { if (mActions != null) mActions.onRedPackageClick(); });
    root.findViewById(R.id.tv_btn_wifi_list).setOnClickListener(v -> { if (mActions != null) mActions.onWifiListClick(); });
    // The accelerate area passes 1 to startSpeedUp; the other areas call methods that take no
    // arguments.
    root.findViewById(R.id.cl_accelerate).setOnClickListener(v -> { if (mActions != null) mActions.startSpeedUp(1); });
    root.findViewById(R.id.tv_btn_rule).setOnClickListener(v -> { if (mActions != null) mActions.onRuleClick(); });
    root.findViewById(R.id.cl_current_wifi).setOnClickListener(v -> { if (mActions != null) mActions.onCurrentWifiClick(); });
  }

  @NonNull
  public static FragmentWifiNavBinding bind(@NonNull View view) {
    // Finds the include root first, then builds the outer binding around it.
    return new FragmentWifiNavBinding(view, LoadingViewBinding.bind(view.findViewById(R.id.loading_view_root)));
  }

  public void setActions(@Nullable WifiNavFragment.WifiNavActions actions) {
    // Takes effect on the next click, because the listeners already in place read this field.
    mActions = actions;
  }

  @Nullable
  public WifiNavFragment.WifiNavActions getActions() {
    return mActions;
  }
}
