/*
 * Binds rows from a mutable list that the caller owns. The caller adds steps and marks them
 * finished, then must notify the adapter; each bind shows the step's name, detail and a finished
 * or running label.
 */
package com.alnoren.quizgame.function.wifi.speedup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xtwxgr.dragonwifiassistant.R

/** The speed-up steps done so far: the newest one runs, the ones before it are finished. */
class WifiSpeedUpAdapter(private val items: MutableList<WifiSpeedItem>) :
    RecyclerView.Adapter<WifiSpeedUpAdapter.Holder>() {

    /** One step: its name and detail (string resources), and whether it has finished. */
    class WifiSpeedItem(val name: Int, val detail: Int) {
        /**
         * Changed only through markFinished, which can also set it back to false.
         */
        var finished = false
            private set

        fun markFinished(finished: Boolean) {
            this.finished = finished
        }
    }

    /**
     * Looks up the three text views once per inflated row, so binding does not search the layout
     * again.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tv_speed_step_name)
        val detail: TextView = itemView.findViewById(R.id.tv_speed_step_detail)
        val state: TextView = itemView.findViewById(R.id.tv_speed_step_state)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_wifi_speed_up, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.name.setText(item.name)
        holder.detail.setText(item.detail)
        // The label follows the item's flag at bind time, so a step marked finished shows as
        // finished only after its row is rebound.
        holder.state.setText(if (item.finished) R.string.speed_up_step_finished else R.string.speed_up_step_running)
    }

    override fun getItemCount() = items.size
}
