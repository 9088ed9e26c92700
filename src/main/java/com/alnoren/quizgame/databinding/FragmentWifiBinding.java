/*
 * Holds typed references to the parts of the fragment_wifi layout that other code uses: fifteen
 * public final fields, which are thirteen views plus the included task_page and loading_view
 * bindings, and a nullable handler of type WifiFragment.WifiFragmentActions. The constructor
 * receives every mapped view of the layout by position and stores only those fifteen; the rest are
 * not kept. Listener wiring, handler storage and rebinding are left to the subclass. The static
 * bind methods turn an already inflated root view into an instance through the data binding
 * library.
 */
package com.alnoren.quizgame.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alnoren.quizgame.function.quiz.view.TotalCoinCashOutView;
import com.alnoren.quizgame.function.wifi.main.WifiFragment;
import com.alnoren.quizgame.function.wifi.main.envelpoe.FloatEnvelopeView;
import com.xtwxgr.dragonwifiassistant.R;

/**
 * Abstract because setHandler and the rebind steps belong to the subclass; this type only fixes
 * the public view fields and the handler slot that the subclass fills.
 */
public abstract class FragmentWifiBinding extends ViewDataBinding {

  /**
   * Filled from the constructor's glLeft argument, and guideRight below from glRight, so the field
   * names differ from the parameter names.
   */
  @NonNull
  public final Guideline guideLeft;

  @NonNull
  public final Guideline guideRight;

  @NonNull
  public final ImageView ivBtnLeft;

  @NonNull
  public final ImageView ivBtnRight;

  @NonNull
  public final ImageView ivBtnRefresh;

  @NonNull
  public final ImageView ivBtnTop;

  @NonNull
  public final ImageView ivBtnBottom;

  @NonNull
  public final ImageView ivBtnDetail;

  @NonNull
  public final ImageView ivCoin;

  @NonNull
  public final ImageView ivShowOrHide;

  /**
   * Not a view but the binding of an included layout; taskPage below is the same kind of field,
   * and the subclass registers both as contained bindings.
   */
  @NonNull
  public final LoadingViewBinding loadingView;

  @NonNull
  public final TotalCoinCashOutView cashOutView;

  @NonNull
  public final TextView tvBtnSpeedUp;

  @NonNull
  public final TaskPageBinding taskPage;

  @NonNull
  public final View wifiControlView;

  /**
   * Null until setHandler is called, and it may be set back to null; the subclass reads it afresh
   * on each click.
   */
  @Bindable
  protected WifiFragment.WifiFragmentActions mHandler;

  /**
   * Each argument is matched by position to a cast from the subclass's bindings array. Adding or
   * reordering a parameter must be mirrored there, or a view lands in the wrong field or the cast
   * fails with ClassCastException.
   */
  protected FragmentWifiBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier barWifiList, ConstraintLayout clWifiScanStatus, FrameLayout ffWifiList,
      Guideline glLeft, Guideline glRight, Guideline glTop, Guideline glWifiListTop,
      Group groupFloatEnvelope, ImageView ivBtnLeft, ImageView ivBtnRight,
      ImageView ivBtnWifiRefresh, ImageView ivBtnRefresh, ImageView ivBtnTop, ImageView ivBtnBottom,
      ImageView ivCoinIcon, ImageView ivBtnDetail, ImageView ivSearching,
      ImageView ivShowOrHideIcon, ImageView ivCoin, TextView tvWifiListTitle,
      ImageView ivWifiStatus, ImageView ivShowOrHide, LottieAnimationView lavSearching,
      LinearLayout llBtnShowOrHide, LinearLayout llFixedBtnContainer, LoadingViewBinding loadingView,
      FloatEnvelopeView floatEnvelope1, FloatEnvelopeView floatEnvelope2,
      FloatEnvelopeView floatEnvelope3, FloatEnvelopeView floatEnvelope4,
      FloatEnvelopeView floatEnvelope5, FloatEnvelopeView floatEnvelope6, RecyclerView rvWifiList,
      Space spaceWifiListMinHeight, TotalCoinCashOutView cashOutView, TextView tvBtnEnableWifi,
      TextView tvBtnSpeedUp, TextView tvBtnWifiDetail, TextView tvBtnWifiSecurity,
      TextView tvBtnWifiSpeedUp, TextView tvBtnWifiTest, TextView tvShowOrHide,
      TextView tvWifiDescribe, TextView tvWifiListScan, TextView tvWifiScanStatus,
      TextView tvWifiScanStatusDetail, TextView tvWifiStatus, TaskPageBinding taskPage,
      View wifiControlView, View wifiList, View wifiStateBg) {
    // _localFieldCount tells the base class how many observed local fields to track; the subclass
    // passes 2, one for each included binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.guideLeft = glLeft;
    this.guideRight = glRight;
    this.ivBtnLeft = ivBtnLeft;
    this.ivBtnRight = ivBtnRight;
    this.ivBtnRefresh = ivBtnRefresh;
    this.ivBtnTop = ivBtnTop;
    this.ivBtnBottom = ivBtnBottom;
    this.ivBtnDetail = ivBtnDetail;
    this.ivCoin = ivCoin;
    this.ivShowOrHide = ivShowOrHide;
    this.loadingView = loadingView;
    this.cashOutView = cashOutView;
    this.tvBtnSpeedUp = tvBtnSpeedUp;
    this.taskPage = taskPage;
    this.wifiControlView = wifiControlView;
  }

  /**
   * Null is accepted; with no handler, the subclass drops every click.
   */
  public abstract void setHandler(@Nullable WifiFragment.WifiFragmentActions handler);

  /**
   * Uses the default component held by DataBindingUtil, which may be null if none was set.
   */
  public static FragmentWifiBinding bindView(@NonNull View rootView) {
    return bindWithComponent(rootView, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The result is cast straight to FragmentWifiBinding, so the root is expected to come from the
   * layout with id R.layout.fragment_wifi.
   */
  @Deprecated
    public static FragmentWifiBinding bindWithComponent(@NonNull View rootView, @Nullable Object component) {
        return (FragmentWifiBinding) bind(component, rootView, R.layout.fragment_wifi);
    }
}
