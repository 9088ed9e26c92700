/*
 * Binds the earn fragment's root view. Each included layout gets its own nested binding, built
 * from the include's root view.
 */
package com.alnoren.quizgame.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.xtwxgr.dragonwifiassistant.R;

/** Binding for fragment_earn: the loading spinner and the task list it includes. */
public class FragmentEarnBinding extends ViewDataBinding {

  @NonNull public final LoadingViewBinding loadingViewRoot;
  @NonNull public final EarnTaskPageBinding taskPageRoot;

  private FragmentEarnBinding(View root) {
    super(null, root, 0);
    // Each include root is found in this tree first, and the nested bind then searches only inside
    // it.
    loadingViewRoot = LoadingViewBinding.bind(root.findViewById(R.id.loading_view_root));
    taskPageRoot = EarnTaskPageBinding.bind(root.findViewById(R.id.task_page_root));
  }

  @NonNull
  public static FragmentEarnBinding bind(@NonNull View root) {
    return new FragmentEarnBinding(root);
  }
}
