// Stand-in for the CS ad SDK's key-behaviour callback (com.cs.bd.ad.manager.adcontrol), not served.
package com.cs.bd.ad.manager.adcontrol

interface KeyBehaviorListener {
    fun onSelfActivation(keyBehaviorType: KeyBehaviorType?)
}
