/*
 * Each module id maps to at most one stored AdBean and one event LiveData, made on first use.
 * loadAd hands the request to the SDK, whose callbacks either store the bean and set Loaded or set
 * Failed; observers of getAdEvent act on each Event once. Taking a bean with keep false removes
 * it, so isAdLoaded stays false until the next load succeeds.
 */
package com.alnoren.quizgame.ad

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alnoren.quizgame.common.ad.AdLoadEvent
import com.alnoren.quizgame.common.event.Event
import com.cs.bd.ad.AdSdkApi
import com.cs.bd.ad.manager.extend.AdBean

/**
 * Loads ads through the ad SDK, keeps the last loaded ad of each module and posts each load's
 * outcome to the module's event LiveData.
 */
object AdManager {

    private val loadedAds = HashMap<Int, AdBean>()
    private val adEvents = HashMap<Int, MutableLiveData<Event<AdLoadEvent>>>()

    fun loadAd(parameter: AppLoadAdParameter) {
        val moduleId = parameter.moduleId
        AdSdkApi.loadAdBean(parameter.context, moduleId, parameter.adStyle, parameter.adWidth,
            object : AdSdkApi.AdLoadListener {
                override fun onAdLoaded(adBean: AdBean) {
                    // A second success for the same module replaces a bean nobody has taken yet.
                    loadedAds[moduleId] = adBean
                    // setValue, unlike postValue, must run on the main thread, so this depends on
                    // the thread the SDK calls the listener on.
                    eventsOf(moduleId).value = Event(AdLoadEvent.Loaded(moduleId))
                }

                override fun onAdFail(errorCode: Int) {
                    eventsOf(moduleId).value = Event(AdLoadEvent.Failed(moduleId, errorCode))
                }
            })
    }

    fun isAdLoaded(moduleId: Int): Boolean = loadedAds.containsKey(moduleId)

    /**
     * The module's loaded ad; unless keep is true it is taken out, as an ad shows only once.
     */
    fun getLoadedAd(moduleId: Int, keep: Boolean): AdBean? {
        return if (keep) loadedAds[moduleId] else loadedAds.remove(moduleId)
    }

    fun obtainAd(moduleId: Int): AdBean? = getLoadedAd(moduleId, false)

    fun getAdEvent(moduleId: Int): LiveData<Event<AdLoadEvent>> = eventsOf(moduleId)

    private fun eventsOf(moduleId: Int): MutableLiveData<Event<AdLoadEvent>> {
        return adEvents.getOrPut(moduleId) { MutableLiveData() }
    }
}
