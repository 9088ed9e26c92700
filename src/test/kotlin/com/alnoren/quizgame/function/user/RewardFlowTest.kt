/*
 * Robolectric tests that drive the app's view models and managers against a local RewardServer
 * with no UI, so that login, sign-in, tasks, envelopes, cash-in, activity 17, WeChat auth and
 * config all make real requests. startServer wires AppState to a facade proxy that returns null
 * for every call and sets the server address property; the second test stops the server to check
 * how login and config fail. The await helper runs queued main-looper tasks and polls until a
 * reader gives a value, which is how each step waits for its posted LiveData. The main test is one
 * ordered scenario, where each balance check adds onto the earlier ones.
 */
package com.alnoren.quizgame.function.user

import android.os.Looper
import com.alnoren.quizgame.AbsWXEntryActivity
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.business.task.TaskRepository
import com.alnoren.quizgame.common.AppFacade
import com.alnoren.quizgame.common.AppState
import com.alnoren.quizgame.common.ConfigState
import com.alnoren.quizgame.common.LoadState
import com.alnoren.quizgame.common.RequestState
import com.alnoren.quizgame.common.net.NetError
import com.alnoren.quizgame.common.net.ResponseCallback
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.WifiAdConfigBean
import com.alnoren.quizgame.function.signin.SignInViewModel
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.wifi.main.NetProfitViewModel
import com.alnoren.quizgame.function.withdraw.WithdrawViewModel
import com.alnoren.quizgame.net.NetworkRequester
import com.alnoren.quizgame.net.bean.CommonActivityRequestBean
import com.alnoren.quizgame.net.bean.CommonActivityResponseBean
import com.alnoren.quizgame.reward.envelope.EnvelopeConsumedEvent
import com.alnoren.quizgame.reward.envelope.EnvelopeListEvent
import com.alnoren.quizgame.reward.envelope.EnvelopeListener
import com.alnoren.quizgame.reward.envelope.EnvelopeManager
import com.alnoren.quizgame.reward.envelope.EnvelopeStateEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rewardserver.RewardServer
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RewardFlowTest {

    /**
     * Subclasses AbsWXEntryActivity so Robolectric can build an instance, and the test then calls
     * onResp on it directly.
     */
    class WxEntryActivity : AbsWXEntryActivity()

    private lateinit var server: RewardServer

    @Before
    fun startServer() {
        val facade = Proxy.newProxyInstance(AppFacade::class.java.classLoader, arrayOf(AppFacade::class.java)) { _, _, _ -> null }
        AppState.init(RuntimeEnvironment.getApplication(), facade as AppFacade)
        server = RewardServer().start()
        System.setProperty("quizgame.reward.server", "http://localhost:${server.port}")
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Unlike RewardTestBase.await, this only runs tasks that are already due, without moving the
     * clock, and sleeps 20 ms between up to 300 polls, which is about 6 s of real time.
     */
    private fun <T> await(what: String, read: () -> T?): T {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Null until the user data and its coin info have been posted.
     */
    private fun coins(user: UserViewModel) = user.getUserData().value?.coinInfoData?.value?.existingCoin

    @Test
    fun loginSignInEnvelopeCashInAndConfigGoThroughTheServer() {
        val provider = AppViewModelProvider.getInstance()
        val user = provider.get(UserViewModel::class.java)
        user.refreshUser(true, null)
        await("login") { user.getLoginState().value?.peekContent() as? LoadState.Success }
        assertTrue(user.getUserId() != null && user.getUserToken() != null)
        // A new user on a fresh server starts with 0 coins.
        assertEquals(0, coins(user))

        // Sign-in: the day's coin from the week's config; a second sign-in the same day is refused.
        val info = await("sign-in info") { provider.get(GlobalPropertyViewModel::class.java).getSignInInfo().value }
        assertEquals(0, info.hadSigned)
        // The coin is that of the config entry for the next sign-in day; first throws if there is
        // no such entry.
        val dayCoin = info.signInConfigs.first { it.dayOrder == info.nextWeekSignInDay }.coin
        val tasks = TaskRepository.INSTANCE
        tasks.load()
        await("tasks") { tasks.getTasksLoaded().value?.takeIf { it } }
        // The shown list is kept, so the changed task can later be checked by identity against it.
        val shownTasks = tasks.getTasks(0)!!
        tasks.onTasksShown()
        val signIn = provider.get(SignInViewModel::class.java)
        signIn.requestSign(dayCoin, 1, "8")
        await("sign-in") { signIn.signInResult.value?.peekContent() as? RequestState.Success }
        user.refreshUser(false, user.getUserData().value)
        // Only after the refresh is the balance equal to the day's coin.
        await("balance after sign-in") { coins(user)?.takeIf { it == dayCoin } }
        assertEquals(1, provider.get(GlobalPropertyViewModel::class.java).getSignInInfo().value!!.hadSigned)
        // The sign-in task the page shows is the one reported changed, now done.
        val changed = await("task change") { tasks.getTaskChanged().value }
        // The change must be reported on the same object the shown list holds, with type 1 and
        // status 2.
        assertTrue(changed === shownTasks[tasks.indexOf(changed)] && changed.getType() == 1 && changed.getStatus() == 2)
        signIn.requestSign(dayCoin, 1, "8")
        val refused = await("refusal") { signIn.signInResult.value?.peekContent() as? RequestState.Error }
        // The second sign-in on the same day fails with error code 2.
        assertEquals(2, refused.errorCode)

        // Envelope: consuming credits its coins and starts its cool-down.
        EnvelopeManager.requestEnvelopes()
        val envelope = await("envelopes") { EnvelopeManager.getPendingEnvelope() }
        val consumed = ArrayList<String>()
        // The listener is added before consuming, so the consume event is caught exactly once.
        EnvelopeManager.addListener(object : EnvelopeListener {
            override fun onEnvelopeConsumed(event: EnvelopeConsumedEvent) { consumed.add("${event.getIndex()}:${event.getCoin()}") }
            override fun onEnvelopeStateChanged(event: EnvelopeStateEvent) {}
            override fun onEnvelopeListChanged(event: EnvelopeListEvent) {}
        })
        EnvelopeManager.consumeEnvelope(envelope)
        // The envelope's coins are added on top of the day's coin.
        await("envelope balance") { coins(user)?.takeIf { it == dayCoin + envelope.getCoin() } }
        // Once consumed, the envelope at that index is no longer consumable.
        assertFalse(EnvelopeManager.getEnvelope(envelope.getIndex())!!.isConsumable())
        assertEquals(listOf("${envelope.getIndex()}:${envelope.getCoin()}"), consumed)

        // Cash-in and the one conversion rule.
        provider.get(NetProfitViewModel::class.java).cashIn(10000, "bonus")
        await("cash-in") { coins(user)?.takeIf { it == dayCoin + envelope.getCoin() + 10000 } }
        val serverUserId = user.getUserData().value!!.serverUserId
        // A full re-login must keep the same server user and the same balance of dayCoin +
        // envelope + 10000.
        user.refreshUser(true, null)
        await("login again") { coins(user)?.takeIf { it == dayCoin + envelope.getCoin() + 10000 } }
        assertEquals(serverUserId, user.getUserData().value!!.serverUserId)
        // 10000 coins convert to 1.00 yuan.
        assertEquals("1.00", provider.get(WithdrawViewModel::class.java).coinToCash(10000))

        // New-user activity 17 is taken once.
        val results = ArrayList<Any>()
        val callback = object : ResponseCallback<CommonActivityResponseBean> {
            override fun onSuccess(response: CommonActivityResponseBean) { results.add(response.activityType!!) }
            override fun onEmpty() {}
            override fun onError(error: NetError) { results.add(error.code) }
        }
        // The two requests run one after the other, and the asserts just below read results
        // without waiting, so both callbacks must have run by then.
        repeat(2) { NetworkRequester.requestCommonActivity(CommonActivityRequestBean().apply { setActivityType(listOf(17)) }, callback) }
        // The first request succeeds with activity type [17]; the second fails with error code 3.
        assertEquals(listOf(listOf(17), 3), results)

        // WeChat auth binds the code to the user on the server.
        Robolectric.buildActivity(WxEntryActivity::class.java).get().onResp(SendAuth.Resp().apply { code = "wx-code" })
        // The auth code from onResp is stored on the server under the user's server ID.
        assertEquals("wx-code", await("wechat") { server.weChatCodeOf(user.getUserData().value!!.serverUserId) })

        // Config: served from the server, then from the local copy.
        val state = await("config") { ConfigManager.getInstance().getConfigState(1136).value }
        assertTrue(state is ConfigState.Success)
        val config = ConfigManager.getInstance().getConfigBean(1136, false) as WifiAdConfigBean
        assertFalse(config.isExpired())
        assertTrue(config.isShowRedPackage() && config.canShow())
    }

    /**
     * With the server already stopped, no request can succeed.
     */
    @Test
    fun unreachableServerGivesLoginAndConfigErrors() {
        server.stop()
        // Constructing a new UserViewModel is enough to get a login error here, with no
        // refreshUser call.
        val user = UserViewModel()
        val state = await("login error") { user.getLoginState().value?.peekContent() as? LoadState.Error }
        // An unreachable server gives login error code 1.
        assertEquals(1, state.code)
        assertTrue(await("config error") { ConfigManager.getInstance().getConfigState(1161).value } is ConfigState.Error)
        // A config that could not be loaded reports itself as expired.
        assertTrue(ConfigManager.getInstance().getConfigBean(1161, false).isExpired())
    }
}
