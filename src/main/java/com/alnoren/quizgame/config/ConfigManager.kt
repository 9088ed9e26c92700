/*
 * Keeps one bean per config id in memory and always returns the current copy at once. An expired
 * copy also starts a background fetch, whose result replaces the stored bean and is posted to that
 * id's LiveData. Only one fetch per id runs at a time: requesting holds the ids in flight, and
 * publish releases them. A failed or empty fetch leaves the old bean in place, still expired, so
 * the next read asks again.
 */
package com.alnoren.quizgame.config

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alnoren.quizgame.common.ConfigState
import com.alnoren.quizgame.common.net.NetError
import com.alnoren.quizgame.common.net.ResponseCallback
import com.alnoren.quizgame.config.bean.BaseConfigBean
import com.alnoren.quizgame.config.bean.ChannelConfigBean
import com.alnoren.quizgame.config.bean.NewUserConfigBean
import com.alnoren.quizgame.config.bean.PreloadAdConfigBean
import com.alnoren.quizgame.config.bean.WifiAdConfigBean
import com.alnoren.quizgame.net.NetworkRequester
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * Serves each config bean from its local copy and refreshes expired ones from the server,
 * reporting each refresh through [getConfigState].
 */
class ConfigManager private constructor() {

    /**
     * Response shape: data holds the config fields, and ttl is how many milliseconds they stay
     * fresh.
     */
    private class ConfigResponseBean {
        var ttl: Long = 0
        var data: JsonObject? = null
    }

    private val beans = ConcurrentHashMap<Int, BaseConfigBean>()
    private val states = ConcurrentHashMap<Int, MutableLiveData<ConfigState>>()
    private val requesting = ConcurrentHashMap.newKeySet<Int>()

    /** The local copy of config [id]; an expired one is also requested again when [refresh] is set. */
    fun getConfigBean(id: Int, refresh: Boolean = true): BaseConfigBean {
        // A never-fetched id starts as an empty bean with fetch time 0 and ttl 0, which is always
        // expired. The first read therefore triggers a fetch and meanwhile serves the bean's
        // defaults.
        val bean = beans.getOrPut(id) { create(id, JsonObject(), 0, 0) }
        if (refresh && bean.isExpired()) request(id)
        return bean
    }

    /** Success or Error of the latest refresh of config [id]; asks for one if the copy is expired. */
    fun getConfigState(id: Int): LiveData<ConfigState> {
        // The LiveData exists before the fetch starts, so observers hold the same object that
        // publish later posts to.
        val state = states.getOrPut(id) { MutableLiveData() }
        getConfigBean(id)
        return state
    }

    private fun request(id: Int) {
        // add returns false when the id is already in flight, so repeated reads during a fetch
        // start no second request.
        if (!requesting.add(id)) return
        GlobalScope.launch(Dispatchers.IO) {
            NetworkRequester.request("config", mapOf("id" to id), ConfigResponseBean::class.java,
                object : ResponseCallback<ConfigResponseBean> {
                    override fun onSuccess(response: ConfigResponseBean) {
                        // A null data object becomes an empty one, so every accessor falls back to
                        // its default. The bean is stamped with the arrival time: a ttl of 3600000
                        // keeps it fresh for one hour.
                        val bean = create(id, response.data ?: JsonObject(), System.currentTimeMillis(), response.ttl)
                        beans[id] = bean
                        publish(id, ConfigState.Success(bean))
                    }

                    // Error carries the last stored bean, which may still be the never-fetched
                    // defaults.
                    override fun onEmpty() = publish(id, ConfigState.Error(beans[id]))

                    override fun onError(error: NetError) = publish(id, ConfigState.Error(beans[id]))
                })
        }
    }

    private fun publish(id: Int, state: ConfigState) {
        // Releasing the id first lets the next expired read start a new fetch. postValue works
        // from the IO thread, but if several posts arrive before the main thread runs, only the
        // last is delivered.
        requesting.remove(id)
        states.getOrPut(id) { MutableLiveData() }.postValue(state)
    }

    /**
     * Ids without a dedicated bean class get a plain BaseConfigBean.
     */
    private fun create(id: Int, json: JsonObject, fetchTime: Long, ttl: Long): BaseConfigBean = when (id) {
        931 -> ChannelConfigBean(json, fetchTime, ttl)
        976 -> NewUserConfigBean(json, fetchTime, ttl)
        1136 -> WifiAdConfigBean(json, fetchTime, ttl)
        1161 -> PreloadAdConfigBean(json, fetchTime, ttl)
        else -> BaseConfigBean(json, fetchTime, ttl)
    }

    companion object {
        /**
         * Created eagerly when the companion is first used.
         */
        private val instance = ConfigManager()

        @JvmStatic
        fun getInstance(): ConfigManager = instance
    }
}
