/*
 * Holds two Boolean flags as LiveData, both starting false. The getters return the mutable objects
 * themselves, so any holder may set a value, as LsActivity does for reload.
 */
package com.ls.lslib.activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Shared by the lock-screen activity and its news pages: content shown, and a request to rebuild the news page.
 */
class LsInfoFlowViewModel : ViewModel() {

    private val contentShowLiveData = MutableLiveData(false)
    private val reloadLiveData = MutableLiveData(false)

    fun getContentShowLiveData(): MutableLiveData<Boolean> = contentShowLiveData

    fun getReloadLiveData(): MutableLiveData<Boolean> = reloadLiveData
}
