/*
 * Pairs a fragment_main root with its settings button and ViewPager. bind finds both by id under
 * that root, getRoot returns the root as given, and callers use the public fields directly.
 */
package com.ls.lslib.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.ls.lslib.R;

/**
 * View binding for the fragment_main layout.
 */
public final class FragmentMainBinding implements ViewBinding {

  @NonNull
  private final View rootView;

  /**
   * Typed as a plain View, so only View methods reach the button without a cast.
   */
  @NonNull
  public final View settingButton;

  @NonNull
  public final ViewPager viewPager;

  private FragmentMainBinding(@NonNull View rootView, @NonNull View settingButton,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.settingButton = settingButton;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainBinding bind(@NonNull View rootView) {
    return new FragmentMainBinding(rootView, rootView.findViewById(R.id.setting_button),
        rootView.findViewById(R.id.view_pager));
  }
}
