/*
 * Shared setup for the reward tests: each test gets a fresh local RewardServer, a logged-in user
 * and a FragmentActivity to host dialogs and fragments. startServer wires AppState to a proxy
 * facade, points the app at the server through a system property and waits for a login newer than
 * any earlier one. Every wait goes through await, which advances the main looper's clock and polls
 * a reader, so posted LiveData values and timed dialogs move on in step with the test.
 * serverCoins, signInInfo, shown and click build on await and on the app's own network and
 * view-model singletons.
 */
package com.alnoren.quizgame.function.newuser

import android.app.Dialog
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.AppFacade
import com.alnoren.quizgame.common.AppState
import com.alnoren.quizgame.common.LoadState
import com.alnoren.quizgame.common.dialog.DialogManager
import com.alnoren.quizgame.common.utils.ContextUtils
import com.alnoren.quizgame.common.net.NetError
import com.alnoren.quizgame.common.net.ResponseCallback
import com.alnoren.quizgame.net.NetworkRequester
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import rewardserver.RewardServer
import java.lang.reflect.Proxy
import java.time.Duration

/** A logged-in user on a fresh reward server stand-in, and an activity to show dialogs over. */
abstract class RewardTestBase {

    /**
     * Replaced by a new server in every startServer and stopped in stopServer.
     */
    protected lateinit var server: RewardServer
    protected lateinit var activity: FragmentActivity
    /**
     * Read from the shared provider on each access, so the same UserViewModel is seen across
     * tests.
     */
    protected val user: UserViewModel get() = AppViewModelProvider.getInstance()[UserViewModel::class.java]

    @Before
    fun startServer() {
        // A dynamic proxy answers every AppFacade call: getDialogPriorities gets an empty array,
        // and every other method gets null.
        val facade = Proxy.newProxyInstance(AppFacade::class.java.classLoader, arrayOf(AppFacade::class.java)) { _, m, _ ->
            if (m.name == "getDialogPriorities") emptyArray<kotlin.reflect.KClass<*>>() else null
        }
        AppState.init(RuntimeEnvironment.getApplication(), facade as AppFacade)
        ContextUtils.init(RuntimeEnvironment.getApplication())
        DialogManager.dismissByTag(null)
        server = RewardServer().start()
        // Must be set before refreshUser below, so that the login goes to this test's server port.
        System.setProperty("quizgame.reward.server", "http://localhost:${server.port}")
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The login state outlives a test, so the value from an earlier login is kept in order to
        // tell it apart from the new one.
        val before = user.getLoginState().value
        user.refreshUser(true, null)
        // Identity with the old value is compared, so only a state posted after this refresh ends
        // the wait, and only a Success; an error keeps waiting until the timeout.
        await("login") { user.getLoginState().value?.takeIf { it !== before }?.peekContent() as? LoadState.Success }
    }

    @After
    fun stopServer() {
        // Lets the last answers land: a LiveData post dropped with the looper's queue would leave
        // that LiveData (the view models outlive the test) never posting again.
        repeat(10) {
            Thread.sleep(30)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Cleared here so that a no-fill set by one test cannot starve the next test's ads.
        System.clearProperty("stub.ads.nofill")
        DialogManager.dismissByTag(null)
        server.stop()
    }

    /**
     * Up to 300 rounds, each moving the main looper clock 100 ms and sleeping 10 ms of real time
     * for background threads; that is about 30 s of looper time before an AssertionError naming
     * what was awaited. The first non-null read is returned.
     */
    protected fun <T> await(what: String, read: () -> T?): T {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            read()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The week's sign-in as the server has it now. */
    protected fun signInInfo(): SignInInfoResponseBean.SignInInfoData {
        // info is read right after request, so this relies on the callback having run before
        // request returns; an empty or failed answer leaves info null and the !! throws.
        var info: SignInInfoResponseBean.SignInInfoData? = null
        NetworkRequester.request("signin/info", Any(), SignInInfoResponseBean.SignInInfoData::class.java,
            object : ResponseCallback<SignInInfoResponseBean.SignInInfoData> {
                override fun onSuccess(response: SignInInfoResponseBean.SignInInfoData) { info = response }
                override fun onEmpty() {}
                override fun onError(error: NetError) {}
            })
        return info!!
    }

    /**
     * The balance the server holds, as a fresh user refresh reports it. Refreshes again now and then,
     * since a claim still on its way may land on the server after a refresh was answered.
     */
    protected fun serverCoins(expected: Int): Int {
        var polls = 0
        return await("balance $expected") {
            // Refreshes on polls 0, 10, 20 and so on, which is about once a second of looper time,
            // and reads the refreshed balance in between.
            if (polls++ % 10 == 0) user.refreshUser(false, user.getUserData().value)
            user.getUserData().value?.coinInfoData?.value?.existingCoin?.takeIf { it == expected }
        }
    }

    /**
     * reified lets the cast check against T; the wait ends only when the newest dialog is a
     * showing T.
     */
    protected inline fun <reified T : Dialog> shown(): T =
        await("dialog ${T::class.simpleName}") { (ShadowDialog.getLatestDialog() as? T)?.takeIf { it.isShowing } }

    /**
     * Throws NullPointerException if the dialog has no view with that id.
     */
    protected fun Dialog.click(id: Int) = findViewById<View>(id).performClick()
}
