/*
 * Builds the task page by hand: bind looks up the daily task RecyclerView in the given root. The
 * delegate passed in is only stored in this binding.
 */
package com.alnoren.quizgame.databinding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alnoren.quizgame.function.main.view.TaskPageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.xtwxgr.dragonwifiassistant.R;

/** Binding for task_page: the daily task list, with the page's action delegate as its variable. */
public class TaskPageBinding extends ViewDataBinding {

  @NonNull public final RecyclerView dailyTaskRecyclerView;

  private TaskPageView.ActionDelegate mDelegate;

  private TaskPageBinding(View root) {
    super(null, root, 0);
    // The root must contain daily_task_recycler_view, since the field is declared NonNull.
    dailyTaskRecyclerView = root.findViewById(R.id.daily_task_recycler_view);
  }

  public void setDelegate(TaskPageView.ActionDelegate delegate) {
    mDelegate = delegate;
  }

  @NonNull
  public static TaskPageBinding bind(@NonNull View root) {
    return new TaskPageBinding(root);
  }
}
