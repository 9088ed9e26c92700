// Stand-in for the CS ad SDK's loaded ad (com.cs.bd.ad.manager.extend.AdBean), not served.
package com.cs.bd.ad.manager.extend

class AdBean(val moduleId: Int, adStyle: Int, adWidth: Int) {

    open class AdInteractionListenerAdapter {
        open fun onAdShowed(adBean: AdBean) {}
        open fun onVideoPlayFinished() {}
        open fun onAdClosed() {}
    }

    val adData: AdData? = AdData(this, adStyle, adWidth)

    var interactionListener: AdInteractionListenerAdapter? = null
        private set

    fun setInteractionListener(listener: AdInteractionListenerAdapter) {
        interactionListener = listener
    }
}
