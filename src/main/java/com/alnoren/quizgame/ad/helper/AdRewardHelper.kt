/*
 * A show request either uses a stored reward video at once, or loads one and waits for the
 * module's next event through loadObserver, which is bound to the given owner. activity doubles as
 * the waiting flag: showRewardAd sets it, and show, a failed load or the host's destruction clear
 * it. While it is null, loadObserver ignores events.
 */
package com.alnoren.quizgame.ad.helper

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.alnoren.quizgame.ad.AdManager
import com.alnoren.quizgame.ad.AppLoadAdParameter
import com.alnoren.quizgame.common.ad.AdLoadEvent
import com.alnoren.quizgame.common.event.Event
import com.cs.bd.ad.manager.extend.AdBean
import com.cs.bd.ad.manager.extend.AdData
import com.cs.bd.ad.manager.extend.AdShowParameter
import com.cs.bd.ad.manager.extend.AdShowUtil

/**
 * Loads and shows the reward video of one ad module and reports its steps to the callback. Added
 * as an observer of its host's lifecycle, it stops reporting once the host is destroyed.
 */
class AdRewardHelper(private val moduleId: Int) : LifecycleEventObserver {

    open class AdCallback {
        open fun onAdLoadFailed(type: Int) {}
        open fun onAdLoaded() {}
        open fun onAdShowed(adBean: AdBean) {}
        open fun onAdClosed() {}
        open fun onVideoPlayFinished() {}
    }

    private var callback: AdCallback? = null
    private var activity: Activity? = null
    private var observedOwner: LifecycleOwner? = null
    /**
     * The event already in the LiveData when a load starts; a newly attached observer receives it
     * at once, and this field keeps it from counting as the new result.
     */
    private var staleEvent: Event<AdLoadEvent>? = null

    private val loadObserver = Observer<Event<AdLoadEvent>> { event ->
        val host = activity
        // Compared by identity, so only an Event object set after showRewardAd counts;
        // getContentIfNotHandled then lets just one observer act on it.
        if (event !== staleEvent && host != null) {
            // If another caller took the bean first, Loaded shows nothing and activity stays set,
            // so the helper keeps waiting for the next event.
            when (val adEvent = event.getContentIfNotHandled()) {
                is AdLoadEvent.Loaded -> AdManager.obtainAd(moduleId)?.let { show(host, it) }
                is AdLoadEvent.Failed -> {
                    activity = null
                    callback?.onAdLoadFailed(adEvent.errorCode)
                }
                null -> {}
            }
        }
    }

    fun setAdCallback(callback: AdCallback) {
        this.callback = callback
    }

    /**
     * Shows the module's loaded video at once, else loads one and shows it when it arrives.
     */
    fun showRewardAd(activity: Activity, owner: LifecycleOwner) {
        this.activity = activity
        val loaded = AdManager.obtainAd(moduleId)
        if (loaded != null) {
            show(activity, loaded)
            return
        }
        val events = AdManager.getAdEvent(moduleId)
        staleEvent = events.value
        // LiveData throws when one observer is added under a second owner, so the observer is
        // removed first. With the same owner it stays attached and is not added twice.
        if (observedOwner !== owner) {
            events.removeObserver(loadObserver)
            events.observe(owner, loadObserver)
            observedOwner = owner
        }
        AdManager.loadAd(AppLoadAdParameter(activity, moduleId, AdData.STYLE_REWARD_VIDEO))
    }

    private fun show(host: Activity, bean: AdBean) {
        // Cleared before showing, so a later event reaching the still-attached observer does not
        // start a second ad for this request.
        activity = null
        callback?.onAdLoaded()
        bean.setInteractionListener(object : AdBean.AdInteractionListenerAdapter() {
            override fun onAdShowed(adBean: AdBean) {
                callback?.onAdShowed(adBean)
            }

            override fun onVideoPlayFinished() {
                callback?.onVideoPlayFinished()
            }

            override fun onAdClosed() {
                callback?.onAdClosed()
            }
        })
        bean.adData?.let { AdShowUtil.showAd(AdShowParameter(host, it, null)) }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            callback = null
            activity = null
        }
    }
}
