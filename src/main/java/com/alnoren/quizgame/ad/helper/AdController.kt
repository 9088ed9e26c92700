/*
 * loadAd asks AdManager for an interstitial; showAd takes whatever ad is stored at that moment, so
 * a show before the load finishes just runs onClosed. Taking the ad removes it from the store, so
 * each loaded interstitial shows once and the next show needs another loadAd.
 */
package com.alnoren.quizgame.ad.helper

import android.app.Activity
import android.content.Context
import com.alnoren.quizgame.ad.AdManager
import com.alnoren.quizgame.ad.AppLoadAdParameter
import com.cs.bd.ad.manager.extend.AdBean
import com.cs.bd.ad.manager.extend.AdData
import com.cs.bd.ad.manager.extend.AdShowParameter
import com.cs.bd.ad.manager.extend.AdShowUtil

/**
 * The interstitial of one ad module: loaded ahead, shown when the screen is ready.
 */
class AdController(private val moduleId: Int) {

    fun loadAd(context: Context) {
        AdManager.loadAd(AppLoadAdParameter(context, moduleId, AdData.STYLE_INTERSTITIAL))
    }

    /**
     * Shows the loaded interstitial and calls onClosed when it closes; with none loaded (still
     * loading or failed) onClosed runs at once.
     */
    fun showAd(activity: Activity, onClosed: () -> Unit) {
        val bean = AdManager.obtainAd(moduleId)
        val data = bean?.adData
        // obtainAd has already removed a bean without adData, so that bean is dropped and the
        // caller continues.
        if (bean == null || data == null) {
            onClosed()
            return
        }
        bean.setInteractionListener(object : AdBean.AdInteractionListenerAdapter() {
            override fun onAdClosed() {
                onClosed()
            }
        })
        AdShowUtil.showAd(AdShowParameter(activity, data, null))
    }
}
