/*
 * Kept per screen as a ViewModel, so its records outlive configuration changes.
 */
package com.alnoren.quizgame.ad

import androidx.lifecycle.ViewModel

/**
 * Screen-side ad state: which loads the screen started itself, and the ads it has shown.
 */
class AdViewModel : ViewModel() {

    private val pendingLoads = HashSet<Int>()

    private val shownAds = ArrayList<ShowInfo>()

    fun recordLoad(moduleId: Int) {
        pendingLoads.add(moduleId)
    }

    /**
     * False once for each load started through recordLoad; true for any other result of the module
     * (e.g. a preload started after a show), which the screen then leaves alone.
     */
    fun isLoadHandled(moduleId: Int): Boolean {
        // remove is true only when the id was recorded, so the first result after recordLoad reads
        // false and later ones read true; two records before a result still give only one false.
        return !pendingLoads.remove(moduleId)
    }

    /**
     * Keeps the shown ad and runs reload, which fetches the module's next ad.
     */
    fun onAdShown(info: ShowInfo, reload: () -> Unit) {
        shownAds.add(info)
        reload()
    }
}
