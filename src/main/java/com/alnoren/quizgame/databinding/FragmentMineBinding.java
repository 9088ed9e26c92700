/*
 * Wraps the fragment_mine root view; it exposes no child views and sets up no listeners.
 */
package com.alnoren.quizgame.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.xtwxgr.dragonwifiassistant.R;

/** Binding for fragment_mine. */
public class FragmentMineBinding extends ViewDataBinding {

  private FragmentMineBinding(View root) {
    // No binding component and no observable fields.
    super(null, root, 0);
  }

  @NonNull
  public static FragmentMineBinding bind(@NonNull View root) {
    return new FragmentMineBinding(root);
  }
}
