/*
 * Finds the LoadingView in a loading_view tree, so pages and dialogs that include it can reach it
 * through their own binding.
 */
package com.alnoren.quizgame.databinding;

import android.view.View;
import com.alnoren.quizgame.view.LoadingView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.xtwxgr.dragonwifiassistant.R;

/** Binding for the loading_view layout (included by dialogs and pages). */
public class LoadingViewBinding extends ViewDataBinding {

  @NonNull
  public final LoadingView loadingView;

  private LoadingViewBinding(View root) {
    super(null, root, 0);
    loadingView = root.findViewById(R.id.loading_view);
  }

  @NonNull
  public static LoadingViewBinding bind(@NonNull View root) {
    // Callers pass the include's root view, as the parent bindings do with loading_view_root.
    return new LoadingViewBinding(root);
  }
}
