/*
 * Binds a list of Wi-Fi scan results to rows that show the network name and a signal-strength
 * icon, and highlights the row whose SSID matches the connected network. Click listeners are
 * attached once per holder in onCreateViewHolder. They look up the row's current position when
 * tapped and pass the result to an optional OnWifiItemListener: a row tap goes to onItemClick, and
 * a tap on the info icon goes to onDetailClick. The list is held by reference, so the owner
 * changes it and then notifies the adapter.
 */
package com.alnoren.quizgame.function.wifi.main.list

import android.graphics.Color
import android.net.wifi.ScanResult
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.utils.WifiUtil
import com.xtwxgr.dragonwifiassistant.R

class WifiScanListAdapter(
    private val itemList: List<ScanResult>
) : RecyclerView.Adapter<WifiScanListAdapter.WifiScanListHolder>() {

    interface OnWifiItemListener {
        fun onItemClick(position: Int, data: ScanResult)
        fun onDetailClick(position: Int, data: ScanResult)
    }

    inner class WifiScanListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val strengthIcon: ImageView = itemView.findViewById(R.id.iv_wifi_strength)
        private val ssidText: TextView = itemView.findViewById(R.id.tv_wifi_ssid)
        val infoIcon: ImageView = itemView.findViewById(R.id.iv_wifi_info)

        /**
         * Called on every rebind, so the connected highlight and the icon are recomputed from the
         * current connection each time.
         */
        fun bind(data: ScanResult) {
            val level = WifiUtil.getSignalLevel(data)
            // An empty SSID is never treated as connected, even when the connected SSID is also
            // empty.
            val isConnected = data.SSID.isNotEmpty() && data.SSID == WifiUtil.getConnectedSsid()
            ssidText.text = data.SSID
            ssidText.setTextColor(if (isConnected) connectedColor else defaultColor)
            strengthIcon.setImageResource(
                when {
                    level <= 100 && level >= 75 -> R.drawable.icon_wifi_strength_100
                    level <= 75 && level >= 50 -> R.drawable.icon_wifi_strength_75
                    level <= 50 && level >= 25 -> R.drawable.icon_wifi_strength_50
                    else -> R.drawable.icon_wifi_strength_25
                }
            )
            // Rows that are not connected get a transparent filter, which clears any tint left
            // from an earlier binding of a recycled view.
            strengthIcon.setColorFilter(if (isConnected) connectedColor else Color.TRANSPARENT)
        }
    }

    /**
     * Stays null until the owner sets it, and clicks are then ignored.
     */
    var listener: OnWifiItemListener? = null

    var connectedColor =
        Color.parseColor("")
    val defaultColor = Color.parseColor("")

    override fun onBindViewHolder(holder: WifiScanListHolder, position: Int) {
        holder.bind(itemList[position])
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WifiScanListHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_wifi, parent, false)
        val holder = WifiScanListHolder(itemView)
        // The position is read at click time rather than captured at creation, because holders are
        // reused for different rows.
        itemView.setOnClickListener {
            val position = holder.adapterPosition
            val data = getItemOrNull(position) ?: return@setOnClickListener
            listener?.onItemClick(position, data)
        }
        holder.infoIcon.setOnClickListener {
            val position = holder.adapterPosition
            val data = getItemOrNull(position) ?: return@setOnClickListener
            listener?.onDetailClick(position, data)
        }
        return holder
    }

    /**
     * Returns null when adapterPosition is NO_POSITION (-1), or when the position is past the end
     * after the list shrank, so stale clicks are dropped.
     */
    private fun getItemOrNull(position: Int): ScanResult? {
        val size = itemList.size
        return if (position >= 0 && size > position) {
            itemList[position]
        } else {
            null
        }
    }
}
