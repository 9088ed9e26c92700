// Stand-in for the CS ad SDK's ad data (com.cs.bd.ad.manager.extend.AdData), not served.
package com.cs.bd.ad.manager.extend

open class AdData(val adBean: AdBean, val adStyle: Int, val adWidth: Int) {
    /** The network's own ad object; the stand-in's placeholder ads have none. */
    open val adObj: Any? = null

    companion object {
        const val STYLE_NATIVE = 1
        const val STYLE_INTERSTITIAL = 2
        const val STYLE_REWARD_VIDEO = 3
        const val STYLE_SPLASH = 8
    }
}
