/*
 * Pairs a fragment_setting root with its back button and lock switch. bind looks both up by id
 * under the root, and getRoot returns that root unchanged.
 */
package com.ls.lslib.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.ls.lslib.R;

/**
 * View binding for the lock-screen part of the fragment_setting layout.
 */
public final class FragmentSettingBinding implements ViewBinding {

  @NonNull
  private final View rootView;

  @NonNull
  public final View backButton;

  /**
   * Held as a plain View, so reading a checked state needs a cast to the switch's own type.
   */
  @NonNull
  public final View lockSwitch;

  private FragmentSettingBinding(@NonNull View rootView, @NonNull View backButton,
      @NonNull View lockSwitch) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.lockSwitch = lockSwitch;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingBinding bind(@NonNull View rootView) {
    return new FragmentSettingBinding(rootView, rootView.findViewById(R.id.back_button),
        rootView.findViewById(R.id.lock_switch));
  }
}
