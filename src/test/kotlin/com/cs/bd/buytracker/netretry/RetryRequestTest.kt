/*
 * Checks RetryRequest's retry rules: retries spaced by the set interval up to the set limit,
 * retries triggered by connectivity broadcasts when no interval is set, a success ending the run,
 * and a new start getting the whole limit again. Timed retries run on ThreadPools.asyncThread's
 * looper, so the tests move that looper forward rather than waiting in real time.
 */
package com.cs.bd.buytracker.netretry

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import com.cs.bd.buytracker.util.ThreadPools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RetryRequestTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Test
    fun failuresRetryAfterTheIntervalUpToTheLimit() {
        val attempts = AtomicInteger()
        val request = RetryRequest<String>(app)
        request.setRetryInterval(1000)
        request.setMaxRetries(2)
        // start returns true when a run begins; a second start during that run returns false and
        // its starter never runs.
        assertTrue(request.start { attempts.incrementAndGet(); it.onResult(false, null) })
        assertFalse(request.start { attempts.incrementAndGet() })
        val looper = shadowOf(ThreadPools.asyncThread.looper)
        // At 999 ms only the first attempt has run; the 1 ms that follows brings the second.
        looper.idleFor(Duration.ofMillis(999))
        assertEquals(1, attempts.get())
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(2, attempts.get())
        looper.idleFor(Duration.ofSeconds(10))
        // Two retries give three attempts in total, and ten more seconds bring no fourth.
        assertEquals(3, attempts.get())
    }

    @Test
    fun withoutIntervalOnlyTheNetworkRetriesAndSuccessEndsTheRun() {
        val attempts = AtomicInteger()
        val results = mutableListOf<String>()
        val request = RetryRequest<String>(app).setSuccessListener { results += it }
        // The first attempt fails (1 > 1 is false) and the second succeeds with "ok".
        request.start { it.onResult(attempts.incrementAndGet() > 1, "ok") }
        // With no interval set, even an hour brings no timed retry.
        shadowOf(ThreadPools.asyncThread.looper).idleFor(Duration.ofHours(1))
        assertEquals(1, attempts.get())
        repeat(2) {
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            shadowOf(app.mainLooper).idle()
        }
        // Two broadcasts bring only one more attempt, because its success ends the run and the
        // second broadcast finds nothing to retry.
        assertEquals(2, attempts.get())
        assertEquals(listOf("ok"), results)
        // After a success a new start is accepted.
        assertTrue(request.start { attempts.incrementAndGet() })
    }

    @Test
    fun usedUpRetriesEndTheRunAndANewStartGetsTheWholeLimit() {
        val attempts = AtomicInteger()
        val request = RetryRequest<String>(app)
        // An interval of 0 makes a retry run on the next idle of the looper; a limit of 1 gives
        // two attempts per run.
        request.setRetryInterval(0)
        request.setMaxRetries(1)
        val failing = RetryRequest.Starter<String> { attempts.incrementAndGet(); it.onResult(false, null) }
        assertTrue(request.start(failing))
        shadowOf(ThreadPools.asyncThread.looper).idle()
        assertEquals(2, attempts.get())
        assertTrue(request.start(failing))
        shadowOf(ThreadPools.asyncThread.looper).idle()
        // The second run gets its full limit again, so there are 2 + 2 = 4 attempts in all.
        assertEquals(4, attempts.get())
    }
}
