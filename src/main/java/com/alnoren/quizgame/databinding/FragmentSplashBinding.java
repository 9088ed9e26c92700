/*
 * Holds the splash screen views found in a fragment_splash tree and wires three of them to a
 * SplashFragment.SplashClickHandler. The agree and skip views stay private, so callers reach them
 * only through the handler; cancel is also public for other uses. The constructor attaches no
 * listeners, so those clicks do nothing until setHandler runs.
 */
package com.alnoren.quizgame.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.alnoren.quizgame.common.ad.NativeAdContainer;
import com.alnoren.quizgame.function.splash.SplashFragment;
import com.xtwxgr.dragonwifiassistant.R;

/**
 * Data binding for the fragment_splash layout: its views, and the clicks of the tips dialog's
 * cancel and agree buttons and of the skip button routed to the handler.
 */
public class FragmentSplashBinding extends ViewDataBinding {

  @NonNull
  public final NativeAdContainer splashContainer;

  @NonNull
  public final NativeAdContainer secondSplashContainer;

  @NonNull
  public final View flTips;

  @NonNull
  public final TextView tvTipsDialogTitle;

  @NonNull
  public final TextView tvTipsDialogDesc;

  @NonNull
  public final TextView tvTipsCancel;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final View viewBg;

  @NonNull
  private final View tvTipsAgree;

  @NonNull
  private final View tvSkip;

  /**
   * Kept only for getHandler; the listeners capture the handler passed to setHandler, not this
   * field.
   */
  @Nullable
  private SplashFragment.SplashClickHandler mHandler;

  protected FragmentSplashBinding(@NonNull View root) {
    super(null, root, 0);
    splashContainer = root.findViewById(R.id.splash_container);
    secondSplashContainer = root.findViewById(R.id.second_splash_container);
    flTips = root.findViewById(R.id.fl_tips);
    tvTipsDialogTitle = root.findViewById(R.id.tv_tips_dialog_title);
    tvTipsDialogDesc = root.findViewById(R.id.tv_tips_dialog_desc);
    tvTipsCancel = root.findViewById(R.id.tv_tips_cancel);
    progressBar = root.findViewById(R.id.progress_bar);
    animationView = root.findViewById(R.id.animation_view);
    viewBg = root.findViewById(R.id.view_bg);
    tvTipsAgree = root.findViewById(R.id.tv_tips_agree);
    tvSkip = root.findViewById(R.id.tv_skip);
  }

  /**
   * Each call replaces all three listeners. Passing null removes them, so the views stop
   * responding rather than calling a stale handler.
   */
  public void setHandler(@Nullable SplashFragment.SplashClickHandler handler) {
    mHandler = handler;
    tvTipsCancel.setOnClickListener(handler == null ? null : v -> handler.onCancelClick());
    tvTipsAgree.setOnClickListener(handler == null ? null : v -> handler.onAgreeClick());
    tvSkip.setOnClickListener(handler == null ? null : v -> handler.onSkipClick());
  }

  @Nullable
  public SplashFragment.SplashClickHandler getHandler() {
    return mHandler;
  }

  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The inflated view is bound at once; a null parent inflates it without layout params from a
    // parent.
    return bind(inflater.inflate(R.layout.fragment_splash, root, attachToRoot));
  }

  @NonNull
  public static FragmentSplashBinding bind(@NonNull View view) {
    // Every call looks up all ids again in the given tree.
    return new FragmentSplashBinding(view);
  }
}
