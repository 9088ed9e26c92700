/*
 * Builds the task row by hand. bind looks up the title, progress bar and action views, and setTask
 * stores the task and redraws the row at once. The action click reads the stored delegate and task
 * only when tapped, so values set after bind still apply, and a tap made before both are set does
 * nothing.
 */
package com.alnoren.quizgame.databinding;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alnoren.quizgame.business.task.bean.Task;
import com.alnoren.quizgame.function.main.view.TaskPageView;
import com.alnoren.quizgame.function.main.view.TaskProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.xtwxgr.dragonwifiassistant.R;

/**
 * Binding for task_item: shows the task's title, its progress (done or not) and its action, whose
 * tap goes to the delegate.
 */
public class TaskItemBinding extends ViewDataBinding {

  @NonNull public final TextView txtTitle;
  @NonNull public final TaskProgressBar taskProgress;
  @NonNull public final TextView txtAction;

  private Context mContext;
  private Task mTask;
  private TaskPageView.ActionDelegate mDelegate;

  private TaskItemBinding(View root) {
    super(null, root, 0);
    txtTitle = root.findViewById(R.id.txt_title);
    taskProgress = root.findViewById(R.id.task_progress);
    txtAction = root.findViewById(R.id.txt_action);
    txtAction.setOnClickListener(v -> {
      if (mDelegate != null && mTask != null) mDelegate.onTaskClick(mTask, v);
    });
  }

  public void setContext(Context context) {
    mContext = context;
  }

  public void setTask(Task task) {
    mTask = task;
    executeBindings();
  }

  public void setDelegate(TaskPageView.ActionDelegate delegate) {
    mDelegate = delegate;
  }

  @Override
  protected void executeBindings() {
    // With no task set, the views keep whatever they showed before.
    if (mTask == null) return;
    Context context = getRoot().getContext();
    // Type 1 picks task_title_1 and type 2 picks task_title_2; any other type, 0 included, falls
    // to task_title_3.
    int title = mTask.getType() == 1 ? R.string.task_title_1
        : mTask.getType() == 2 ? R.string.task_title_2 : R.string.task_title_3;
    // Only status 2 counts as done. Any other status shows an empty bar and the go text.
    boolean done = mTask.getStatus() == 2;
    txtTitle.setText(context.getString(title));
    // A max of 1 makes the bar all or nothing: progress 1 when done, 0 otherwise.
    taskProgress.setMax(1);
    taskProgress.setProgress(done ? 1 : 0);
    txtAction.setText(context.getString(done ? R.string.task_done : R.string.task_go));
  }

  @NonNull
  public static TaskItemBinding bind(@NonNull View root) {
    return new TaskItemBinding(root);
  }
}
