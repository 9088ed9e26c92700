// Stand-in for the CS ad SDK's Pangle/GroMore ad data (com.cs.bd.ad.manager.extend.TTAdData), not served.
package com.cs.bd.ad.manager.extend

class TTAdData(adBean: AdBean, adStyle: Int, adWidth: Int, override val adObj: Any?) : AdData(adBean, adStyle, adWidth)
