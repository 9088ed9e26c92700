/*
 * showNativeAd moves whatever ad AdManager holds for the module into a container, removing it from
 * the store. The four-argument loadAd requests a fresh ad and shows it through a one-shot observer
 * when the result comes. adWidth goes to every load request unchanged.
 */
package com.alnoren.quizgame.ad.helper

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.alnoren.quizgame.ad.AdManager
import com.alnoren.quizgame.ad.AppLoadAdParameter
import com.alnoren.quizgame.common.ad.AdLoadEvent
import com.alnoren.quizgame.common.event.Event
import com.cs.bd.ad.manager.extend.AdData
import com.cs.bd.ad.manager.extend.AdShowParameter
import com.cs.bd.ad.manager.extend.AdShowUtil

/**
 * The native ad of one ad module, adWidth wide (0: the container's width).
 */
class NativeAdHelper(private val moduleId: Int, private val adWidth: Int = 0) {

    fun loadAd(context: Context) {
        AdManager.loadAd(AppLoadAdParameter(context, moduleId, AdData.STYLE_NATIVE, adWidth))
    }

    /**
     * Shows the loaded ad in the container, in place of what it held; false when there is no
     * container or no loaded ad.
     */
    fun showNativeAd(activity: Activity, container: ViewGroup?): Boolean {
        if (container == null) {
            return false
        }
        val data = AdManager.obtainAd(moduleId)?.adData ?: return false
        // Cleared only once an ad has been taken, so a missing ad leaves the old content showing.
        container.removeAllViews()
        AdShowUtil.showAd(AdShowParameter(activity, data, container))
        return true
    }

    /**
     * Loads an ad and, when it arrives while owner is active, shows it in the container and calls
     * onShown. A failed load leaves the container as it was.
     */
    fun loadAd(activity: Activity, container: ViewGroup, owner: LifecycleOwner, onShown: () -> Unit) {
        val events = AdManager.getAdEvent(moduleId)
        // LiveData hands this earlier event to the new observer straight away; skipping it keeps
        // an old result from passing as this load's result.
        val staleEvent = events.value
        events.observe(owner, object : Observer<Event<AdLoadEvent>> {
            override fun onChanged(event: Event<AdLoadEvent>) {
                if (event === staleEvent) {
                    return
                }
                // The first new event, success or failure, ends the observation, so each call
                // reacts to one result; LiveData also drops the observer if owner is destroyed
                // first.
                events.removeObserver(this)
                if (event.getContentIfNotHandled() is AdLoadEvent.Loaded && showNativeAd(activity, container)) {
                    onShown()
                }
            }
        })
        loadAd(activity)
    }
}
