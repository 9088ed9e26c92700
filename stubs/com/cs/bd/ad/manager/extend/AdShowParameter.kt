// Stand-in for the CS ad SDK's show request (com.cs.bd.ad.manager.extend.AdShowParameter), not served.
package com.cs.bd.ad.manager.extend

import android.app.Activity
import android.view.ViewGroup

class AdShowParameter(val activity: Activity, val adData: AdData, val container: ViewGroup?) {
    var mNotAllowSdkCountdown = true
    var mAutoClose = false
}
