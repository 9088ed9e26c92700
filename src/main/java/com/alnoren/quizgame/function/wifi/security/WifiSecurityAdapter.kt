/*
 * Shows the security-check rows from a list it reads but never changes. The owning screen appends
 * to that same list and marks entries done, then sends the matching notify calls so rows rebind.
 */
package com.alnoren.quizgame.function.wifi.security

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.xtwxgr.dragonwifiassistant.R

class WifiSecurityAdapter(private val itemList: List<SecurityTip>) : RecyclerView.Adapter<WifiSecurityAdapter.WifiSecurityHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WifiSecurityHolder {
        return WifiSecurityHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_wifi_security_tips, parent, false))
    }

    override fun onBindViewHolder(holder: WifiSecurityHolder, position: Int) {
        holder.bind(itemList[position])
    }

    override fun getItemCount(): Int = itemList.size

    class WifiSecurityHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView = itemView.findViewById<TextView>(R.id.tv_tips_name)
        private val runningAnim = itemView.findViewById<LottieAnimationView>(R.id.lav_running)
        private val maskView = itemView.findViewById<View>(R.id.v_tips_mask)
        /**
         * A running row plays frames 0 to 24 with its mask hidden; a done row stops, is pinned at
         * frame 24 and shows the mask.
         */
        fun bind(data: SecurityTip) {
            nameView.setText(data.tipsName)
            if (data.done) {
                runningAnim.cancelAnimation()
                runningAnim.setMinAndMaxFrame(24, 24)
                maskView.visibility = View.VISIBLE
            } else {
                runningAnim.playAnimation()
                runningAnim.setMinAndMaxFrame(0, 24)
                maskView.visibility = View.GONE
            }
        }
    }

    /**
     * tipsName is passed to setText as a string resource id; done is mutable so the owner can flip
     * it in place before notifyItemChanged.
     */
    data class SecurityTip(val tipsName: Int, var done: Boolean = false)
}
