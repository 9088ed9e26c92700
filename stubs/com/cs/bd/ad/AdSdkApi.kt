// Stand-in for the CS commerce ad SDK's entry point (com.cs.bd.ad.AdSdkApi), which is not served.
// Every load fills with a plain placeholder ad after a short delay; with the system property
// "stub.ads.nofill" set to true every load answers no-fill instead.
package com.cs.bd.ad

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cs.bd.ad.manager.AdSdkManager
import com.cs.bd.ad.manager.adcontrol.KeyBehaviorListener
import com.cs.bd.ad.manager.extend.AdBean
import com.cs.bd.ad.params.ClientParams

object AdSdkApi {

    const val ERROR_NO_FILL = 20001
    const val LOAD_DELAY_MS = 200L

    interface AdLoadListener {
        fun onAdLoaded(adBean: AdBean)
        fun onAdFail(errorCode: Int)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var logEnabled = false
    var clientParams: ClientParams? = null
        private set

    fun setEnableLog(enable: Boolean) {
        logEnabled = enable
    }

    fun initSDK(context: Context, packageName: String, userId: String, cid: String, channel: String, params: ClientParams) {
        AdSdkManager.getInstance().init(cid, channel, userId)
        clientParams = params
    }

    /** The listener hears the user's activation once the SDK is up (the stand-in's only key behaviour). */
    fun setKeyBehaviorListener(context: Context, listener: KeyBehaviorListener) {
        handler.post { listener.onSelfActivation(null) }
    }

    fun setClientParams(context: Context, params: ClientParams) {
        clientParams = params
    }

    /** Loads one ad of the given style for the module; the answer comes on the main thread. */
    fun loadAdBean(context: Context, moduleId: Int, adStyle: Int, adWidth: Int, listener: AdLoadListener) {
        handler.postDelayed({
            if (java.lang.Boolean.getBoolean("stub.ads.nofill")) {
                listener.onAdFail(ERROR_NO_FILL)
            } else {
                listener.onAdLoaded(AdBean(moduleId, adStyle, adWidth))
            }
        }, LOAD_DELAY_MS)
    }
}
