/*
 * Every request goes through call on an IO coroutine. A successful answer rebuilds the envelope
 * list by index, stores the video count and updates the user's balance. On the main thread it then
 * notifies listeners and re-arms the readiness timer. envelopes and videoCount are written on the
 * IO thread and read from any thread. noticeFrom and the timer are touched only on the main
 * thread.
 */
package com.alnoren.quizgame.reward.envelope

import android.os.Handler
import android.os.Looper
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.net.NetError
import com.alnoren.quizgame.common.net.ResponseCallback
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.WifiAdConfigBean
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.net.NetworkRequester
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The floating envelopes as the server has them. Listeners hear of changes on the main thread.
 */
object EnvelopeManager {

    /**
     * The list and consume answers share this shape; index stays -1 unless the answer reports an
     * opened envelope and its coins.
     */
    private class EnvelopeListBean {
        var envelopes: List<Envelope> = emptyList()
        var videoCount: Int = 0
        var balance: Int = 0
        var index: Int = -1
        var coin: Int = 0
    }

    /**
     * The main-looper handler carries both the listener callbacks and the readiness timer.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Copy-on-write lets listeners be added or removed while a notification loop runs; addIfAbsent
     * keeps each listener to one entry.
     */
    private val listeners = CopyOnWriteArrayList<EnvelopeListener>()

    /**
     * The list is replaced as a whole and never changed in place, so a reader always sees one
     * complete answer.
     */
    @Volatile
    private var envelopes: List<Envelope?> = emptyList()

    @Volatile
    private var videoCount = 0

    fun addListener(listener: EnvelopeListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: EnvelopeListener) {
        listeners.remove(listener)
    }

    fun getEnvelopeList(): List<Envelope?> = envelopes

    /**
     * An index outside the list gives null, just as a gap does.
     */
    fun getEnvelope(index: Int): Envelope? = envelopes.getOrNull(index)

    /** The first coin envelope that can be opened now. */
    fun getPendingEnvelope(): Envelope? = envelopes.firstOrNull { it != null && it.isConsumable() }

    /** Whether today's envelope videos have reached the limit config 1136 sets. */
    fun isVideoLimitReached(refresh: Boolean = false): Boolean {
        // The cast fails if config 1136 is not a WifiAdConfigBean; refresh is passed on to
        // ConfigManager.
        val config = ConfigManager.getInstance().getConfigBean(1136, refresh) as WifiAdConfigBean
        // Reached once the count equals the limit: with a limit of 5, a count of 5 is reached.
        return videoCount >= config.getVideoLimit()
    }

    /**
     * Sends an empty object, plus the token when one is set.
     */
    fun requestEnvelopes() = call("envelope/list", Any())

    /** Opens [envelope] on the server, which credits its coins. */
    fun consumeEnvelope(envelope: Envelope) = call("envelope/consume", mapOf("index" to envelope.getIndex()))

    /**
     * Lower bound of the notice window; a readiness notice covers readyAt values above it and up
     * to now.
     */
    private var noticeFrom = 0L

    private val readyNotice = Runnable {
        val now = System.currentTimeMillis()
        // If the window started at 1000 and envelopes are ready at 1500, both are announced when
        // the timer fires at 1500; one ready at 900 is not announced again.
        envelopes.filterNotNull().filter { it.getReadyAt() in noticeFrom + 1..now }.forEach { envelope ->
            listeners.forEach { it.onEnvelopeStateChanged(EnvelopeStateEvent(envelope.getIndex())) }
        }
        // Re-arms the timer for the next envelope still cooling down.
        scheduleReady()
    }

    /** Tells listeners when the next cooling envelope can be opened again. */
    private fun scheduleReady() {
        // Drops any pending notice so that only one timer is ever armed.
        handler.removeCallbacks(readyNotice)
        val now = System.currentTimeMillis()
        noticeFrom = now
        // With no future readyAt the timer stays off until the next answer.
        val next = envelopes.filterNotNull().map { it.getReadyAt() }.filter { it > now }.minOrNull() ?: return
        handler.postDelayed(readyNotice, next - now)
    }

    private fun call(path: String, body: Any) {
        // The view model is fetched on the calling thread before the coroutine starts.
        val userViewModel = AppViewModelProvider.getInstance().get(UserViewModel::class.java)
        // GlobalScope ties the request to no lifecycle; it runs to the end even if the caller goes
        // away.
        GlobalScope.launch(Dispatchers.IO) {
            NetworkRequester.request(path, body, EnvelopeListBean::class.java, object : ResponseCallback<EnvelopeListBean> {
                override fun onSuccess(response: EnvelopeListBean) {
                    // Sized by the largest index plus one: indexes 0 and 3 give four slots, with
                    // null in slots 1 and 2, and no envelopes give an empty list.
                    val list = arrayOfNulls<Envelope>(response.envelopes.maxOfOrNull { it.getIndex() + 1 } ?: 0)
                    response.envelopes.forEach { list[it.getIndex()] = it }
                    // Both fields are set before the post, so listeners read the new state.
                    envelopes = list.toList()
                    videoCount = response.videoCount
                    userViewModel.updateBalance(response.balance)
                    handler.post {
                        // A consume answer sends only onEnvelopeConsumed; listeners that need the
                        // new list read getEnvelopeList.
                        if (response.index >= 0) {
                            listeners.forEach { it.onEnvelopeConsumed(EnvelopeConsumedEvent(response.index, response.coin)) }
                        } else {
                            listeners.forEach { it.onEnvelopeListChanged(EnvelopeListEvent(envelopes)) }
                        }
                        // Runs on the main thread, like readyNotice, so noticeFrom and the timer
                        // are changed from one thread only.
                        scheduleReady()
                    }
                }

                // Empty answers and errors keep the old state and notify nobody.
                override fun onEmpty() {}

                override fun onError(error: NetError) {}
            })
        }
    }
}
