/*
 * Finds the TaskPageView in an inflated earn_task_page view tree and holds it.
 */
package com.alnoren.quizgame.databinding;

import android.view.View;

import com.alnoren.quizgame.function.main.view.TaskPageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.xtwxgr.dragonwifiassistant.R;

/** Binding for earn_task_page, the earn page's task list holder. */
public class EarnTaskPageBinding extends ViewDataBinding {

  @NonNull public final TaskPageView taskPageView;

  private EarnTaskPageBinding(View root) {
    // No binding component and no observable fields to track.
    super(null, root, 0);
    taskPageView = root.findViewById(R.id.task_page_view);
  }

  @NonNull
  public static EarnTaskPageBinding bind(@NonNull View root) {
    // Each call builds a fresh binding; it does not look up one already stored on the view.
    return new EarnTaskPageBinding(root);
  }
}
