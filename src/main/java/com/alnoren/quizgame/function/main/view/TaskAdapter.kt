/*
 * Shows a list of Task objects as rows inflated from task_item. Each row is filled through data
 * binding with its context, its task and the ActionDelegate that TaskPageView passes in, so taps
 * on a row reach that page's delegate. The adapter keeps the given list by reference and indexes
 * it directly by adapter position.
 */
package com.alnoren.quizgame.function.main.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.business.task.bean.Task
import com.alnoren.quizgame.databinding.TaskItemBinding
import com.xtwxgr.dragonwifiassistant.R

/** 任务列表 Adapter */
class TaskAdapter(
    private val tasks: ArrayList<Task>,
    private val delegate: TaskPageView.ActionDelegate
) : RecyclerView.Adapter<TaskAdapter.TaskViewHolder>() {

    class TaskViewHolder(rootView: View, private val delegate: TaskPageView.ActionDelegate) : RecyclerView.ViewHolder(rootView) {
        private val binding = TaskItemBinding.bind(rootView)

        /**
         * Data binding fills the row. Then the action text gets a video icon on its left for video
         * tasks, and has its drawables removed for all other tasks.
         */
        fun bind(task: Task) {
            binding.setContext(itemView.context)
            binding.setTask(task)
            binding.setDelegate(delegate)
            val txtAction = itemView.findViewById<TextView>(R.id.txt_action)
            if (task.isVideoTask()) {
                val videoIcon = R.mipmap.icon_video
                txtAction.setCompoundDrawablesWithIntrinsicBounds(videoIcon, 0, 0, 0)
            } else {
                // Rows are recycled, so a holder that last showed a video task would keep its icon
                // unless the drawables are cleared here.
                txtAction.setCompoundDrawables(null, null, null, null)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): TaskViewHolder {
        val itemLayout = LayoutInflater.from(parent.context).inflate(R.layout.task_item, parent, false)
        return TaskViewHolder(itemLayout, delegate)
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        holder.bind(tasks[position])
    }

    override fun getItemCount(): Int {
        return tasks.size
    }
}
