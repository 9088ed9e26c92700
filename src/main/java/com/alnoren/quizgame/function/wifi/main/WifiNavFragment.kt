/*
 * Drives the Wi-Fi home screen. It mirrors the activity-scoped WifiModel's network state into the
 * status views and lays out up to six floating envelopes from EnvelopeManager. Envelope, sign-in
 * and speed-up actions are allowed only after login, the two home configs and network checks pass.
 * Data arrives through LiveData observers registered in onViewCreated and through an
 * EnvelopeListener that is added in onStart and removed in onStop. A jump requested through the
 * "key_to_function" argument is stored in FunctionJumper in onCreate and run by
 * checkPendingAction, which reruns on config emissions, on login success, on the first resume
 * after a start and from refreshPage. The inner WifiNavActions is handed to the layout binding,
 * and its page-leaving handlers record an entrance code that onResume reports once.
 */
package com.alnoren.quizgame.function.wifi.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.wifi.ScanResult
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.MainActivity
import com.alnoren.quizgame.business.redpacket.RedPacketDialogFactory
import com.alnoren.quizgame.common.ConfigState
import com.alnoren.quizgame.common.FeatureSwitch
import com.alnoren.quizgame.common.LoadState
import com.alnoren.quizgame.common.dialog.DialogManager
import com.alnoren.quizgame.common.error.ErrorMessage
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.WifiAdConfigBean
import com.alnoren.quizgame.databinding.FragmentWifiNavBinding
import com.alnoren.quizgame.dialog.CommonRedPackageDialog
import com.alnoren.quizgame.dialog.QuizSimpleDialog
import com.alnoren.quizgame.dialog.SignInDialog
import com.alnoren.quizgame.event.PermissionRefreshEvent
import com.alnoren.quizgame.function.dailyspeedup.DailySpeedUpManager
import com.alnoren.quizgame.function.newuser.sign.NewUserSignInDialog
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.wifi.FunctionJumper
import com.alnoren.quizgame.function.wifi.detail.WifiDetailActivity
import com.alnoren.quizgame.function.wifi.dialog.RuleDialog
import com.alnoren.quizgame.function.wifi.main.envelpoe.EnvelopeAnimator
import com.alnoren.quizgame.function.wifi.main.envelpoe.FloatEnvelopeView
import com.alnoren.quizgame.function.wifi.main.location.LocationPermissionRequester
import com.alnoren.quizgame.function.wifi.speedup.WifiSpeedUpActivity
import com.alnoren.quizgame.function.withdraw.WithdrawItem
import com.alnoren.quizgame.function.withdraw.WithdrawViewModel
import com.alnoren.quizgame.meal.ThreeMealsBonusHelper
import com.alnoren.quizgame.reward.envelope.Envelope
import com.alnoren.quizgame.reward.envelope.EnvelopeConsumedEvent
import com.alnoren.quizgame.reward.envelope.EnvelopeListEvent
import com.alnoren.quizgame.reward.envelope.EnvelopeListener
import com.alnoren.quizgame.reward.envelope.EnvelopeManager
import com.alnoren.quizgame.reward.envelope.EnvelopeStateEvent
import com.alnoren.quizgame.reward.popup.PopupChecker
import com.alnoren.quizgame.reward.signin.SignInHelper
import com.alnoren.quizgame.business.task.TaskRepository
import com.alnoren.quizgame.statistic.CashStatistic
import com.alnoren.quizgame.statistic.EnvelopeStatistic
import com.alnoren.quizgame.statistic.MainStatistic
import com.alnoren.quizgame.statistic.PermissionStatistic
import com.alnoren.quizgame.statistic.SignInStatistic
import com.alnoren.quizgame.tip.EnvelopeLimitTip
import com.alnoren.quizgame.toast.showToast
import com.alnoren.quizgame.utils.WifiUtil
import com.xtwxgr.dragonwifiassistant.R
import kotlinx.android.synthetic.main.fragment_wifi_nav.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主页
 */
class WifiNavFragment : BaseAppFragment() {

    /**
     * Set only when startSpeedUp launched the daily speed-up flow; the result callback reads and
     * clears it, so a plain speed-up launch never shows the daily reward.
     */
    private var mSpeedUpForResultLaunched = false
    /** 权限请求弹窗出现后，待 onStart 上报结果 */
    private var mPendingReport = false
    /** 上一次记录的定位权限状态 */
    private var mPermissionGranted = false
    /**
     * Assigned in onCreateView; the login observer added in onViewCreated reads it, which works
     * because onCreateView always runs first.
     */
    private lateinit var mBinding: FragmentWifiNavBinding
    /**
     * Entrance code of the page the user left for (1 withdraw, 2 rules, 9 detail, 10 Wi-Fi list);
     * onResume uploads it once and nulls it, and null means there is nothing to report.
     */
    private var mPendingEntrance: Int? = null
    /** 视图是否已创建 */
    private var mViewCreated = false
    /**
     * Set in onStart and consumed by the next onResume, so checkPendingAction reruns once per
     * return to the foreground, not on a resume that had no start before it.
     */
    private var mNeedQuickRefresh = false
    /**
     * Latches after the first showSignInEntry pass that runs with rewards enabled; both branches
     * set it, so the new-user dialog, or the daily sign-in, popup and three-meals checks, run at
     * most once per fragment instance.
     */
    private var mNewUserSignInInitialized = false
    private val mActions = WifiNavActions()
    /**
     * Both models are looked up lazily from AppViewModelProvider on first access; the withdraw
     * model is read only in observeViewModels, the profit model by envelope, sign-in and
     * three-meals code.
     */
    private val mWithdrawViewModel by lazy { AppViewModelProvider.getInstance().get(WithdrawViewModel::class.java) }
    private val mNetProfitViewModel by lazy { AppViewModelProvider.getInstance().get(NetProfitViewModel::class.java) }
    /**
     * Scoped to the host activity, so it outlives this fragment's view; attach in onViewCreated is
     * paired with detach in onDestroyView.
     */
    private val mWifiModel: WifiModel by activityViewModels()
    /** 主页读取的配置：976 新人红包，1136 红包视频上限；返回后再检测待执行的功能 */
    private val mMainConfigs = intArrayOf(976, 1136)
    /**
     * One observer instance serves both configs, so any emission of either state reruns
     * checkPendingAction; observing the same instance again with the same owner after a later
     * login success is accepted by LiveData.
     */
    private val mConfigObserver = Observer<ConfigState> { checkPendingAction() }

    /** 网络连接状态 */
    private var mWifiState: WifiState = WifiDisabledState

    /**
     * Registered as a property initializer, since the Activity Result API requires registration
     * before the fragment starts. The reward is shown only when this launch set the daily flag and
     * the page returned RESULT_OK; any other result clears the flag and shows nothing.
     */
    private val mSpeedUpForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (mSpeedUpForResultLaunched) {
            mSpeedUpForResultLaunched = false
            if (it.resultCode == Activity.RESULT_OK) {
                val dailySpeedUp = DailySpeedUpManager
                dailySpeedUp.showReward(requireActivity(), getEntrance(), dailySpeedUp.getRewardCoin())
            }
        }
    }

    /**
     * Plays the wave and coin-fly animations over the envelope slots; released in onDestroyView.
     */
    private val mEnvelopeAnimator = EnvelopeAnimator()

    /**
     * Active only between onStart and onStop. A consumed envelope starts the coin flight, while
     * state or list changes redraw the slots with the wave animation.
     */
    private val mEnvelopeListener = object : EnvelopeListener {
        override fun onEnvelopeConsumed(event: EnvelopeConsumedEvent) {
            playCoinAnim(event)
        }

        override fun onEnvelopeStateChanged(event: EnvelopeStateEvent) {
            refreshEnvelopeViews()
        }

        override fun onEnvelopeListChanged(event: EnvelopeListEvent) {
            refreshEnvelopeViews()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read by refreshEnvelopeViews, playCoinAnim and onPermissionRefresh, which can be reached
        // through the listener or EventBus when no view exists; cleared in onDestroyView.
        mViewCreated = true
        bindClickListeners()
        observeViewModels()

        // 网络状态变化时刷新页面展示
        val lifecycleOwner = viewLifecycleOwner
        mWifiModel.attach()
        // The state is stored before redrawing because updateWifiStatus reads mWifiState, not the
        // emitted value.
        mWifiModel.wifiState.observe(lifecycleOwner, Observer {
            setWifiState(it)
            updateWifiStatus()
        })

        // The resulting list is drawn either by onStart's refreshEnvelopeViews or by
        // mEnvelopeListener once it is added, whichever sees the list first.
        EnvelopeManager.requestEnvelopes()
    }

    /**
     * 触发红包
     */
    private fun onRedPackageRequested() {
        // No envelope is passed, so only config readiness and the network are checked, not a
        // countdown.
        if (!checkEnvelopeAllowed()) return
        val context = activity ?: return

        // Unlike consumeEnvelope, this passes true to isVideoLimitReached. Over the limit, the tip
        // replaces the dialog unless config 1136 asks for the dialog anyway.
        val limitReached = EnvelopeManager.isVideoLimitReached(true)
        // The cast assumes config 1136 is a WifiAdConfigBean.
        val config = ConfigManager.getInstance().getConfigBean(1136) as WifiAdConfigBean
        if (limitReached && !config.isShowDialogOverLimit()) {
            EnvelopeLimitTip.show()
        } else {
            RedPacketDialogFactory().create(context, getEntrance(), "1", true).show()
        }
        // Reported with 1 whether the tip or the dialog appeared.
        EnvelopeStatistic.uploadRedPackageShow(1)
    }

    @SuppressLint("")
    private fun updateSpeedUpEntry() {
        val dailySpeedUp = DailySpeedUpManager
        // Runs on every onResume, so availability and the "+coins" label refresh after returning
        // from the speed-up page.
        cl_accelerate.visibility = if (dailySpeedUp.isAvailable()) View.VISIBLE else View.GONE
        tv_accelerate_text.text = "+${dailySpeedUp.getRewardCoin()}"
    }

    /**
     * 红包领取前校验：主页配置已返回、网络可用且红包可领取
     */
    private fun checkEnvelopeAllowed(envelope: Envelope? = null): Boolean {
        // Returns false silently until both configs have emitted. After that, a missing network
        // shows a toast, and an envelope still counting down shows its remaining time. Example:
        // network up, envelope null → true; network up, envelope not consumable → countdown toast
        // and false.
        if (!isConfigReady()) return false
        if (!mWifiState.isNetworkAvailable()) {
            showToast(R.string.info_please_enable_network_first)
        } else {
            if (envelope == null || envelope.isConsumable()) {
                return true
            }
            showToast(getString(R.string.info_consume_count_down, envelope.getCountdownString()))
        }
        return false
    }

    /** 主页读取的配置都已返回（成功或失败） */
    private fun isConfigReady() = mMainConfigs.all { ConfigManager.getInstance().getConfigState(it).value != null }

    /**
     * Inside MainActivity the block is handed to runWhenReady; under any other host it runs at
     * once on the caller's thread.
     */
    private fun runOnMainThread(block: () -> Unit) {
        val activity = activity
        if (activity is MainActivity) {
            activity.runWhenReady(block)
        } else {
            block()
        }
    }

    /**
     * Checks the envelope's countdown again. Consumption itself is left to the callback the dialog
     * receives, which calls EnvelopeManager.consumeEnvelope.
     */
    private fun consumeEnvelope(envelope: Envelope) {
        if (!checkEnvelopeAllowed(envelope)) return
        val context = activity ?: return

        val limitReached = EnvelopeManager.isVideoLimitReached()
        val config = ConfigManager.getInstance().getConfigBean(1136) as WifiAdConfigBean
        if (limitReached && !config.isShowDialogOverLimit()) {
            EnvelopeLimitTip.show()
        } else {
            CommonRedPackageDialog(context, getEntrance(), { EnvelopeManager.consumeEnvelope(envelope) }).show()
        }
        // 2 marks a request under the video limit and 3 one at the limit, whether the tip or the
        // dialog then appeared.
        EnvelopeStatistic.uploadRedPackageShow(if (!limitReached) 2 else 3)
    }

    /**
     * Ignores taps on hidden slots and records every other tap. It opens the envelope only when
     * one exists at the index, it passes checkEnvelopeAllowed and the view reports canOpen;
     * consumeEnvelope then repeats the check.
     */
    private fun handleEnvelopeClick(view: View, index: Int) {
        val isEnvelopeView = view is FloatEnvelopeView
        if (isEnvelopeView && !(view as FloatEnvelopeView).isShowing()) {
            // 红包未显示，忽略点击
            return
        }
        val manager = EnvelopeManager
        MainStatistic.uploadEnvelopeClick(3, if (manager.isVideoLimitReached()) 2 else 1)
        val envelope = manager.getEnvelope(index)
        if (envelope != null) {
            if (!checkEnvelopeAllowed(envelope)) {
                return
            }
            if (isEnvelopeView && (view as FloatEnvelopeView).canOpen()) {
                consumeEnvelope(envelope)
            }
        }
    }

    /**
     * The icon and all texts come from mWifiState; the enable button is shown whenever the state
     * is not Wi-Fi ready.
     */
    private fun updateWifiStatus() {
        iv_wifi_status.setImageResource(mWifiState.getIcon())
        tv_wifi_status.setText(mWifiState.getStatusText())
        tv_wifi_describe.setText(mWifiState.getDescribeText())
        tv_btn_enable_wifi.visibility = if (!mWifiState.isWifiReady()) View.VISIBLE else View.GONE
    }

    /**
     * 观察登录状态与用户金币
     */
    private fun observeViewModels() {
        // The getContentIfNotHandled fallback to peekContent means a recreated view still replays
        // the last state even after the event was handled.
        userViewModel.getLoginState().observe(viewLifecycleOwner, Observer { event ->
            val state = event.getContentIfNotHandled() ?: event.peekContent()
            when (state) {
                is LoadState.Loading -> {
                    // 显示转圈 Loading 状态
                    mBinding.loadingViewRoot.loadingView.visibility = View.VISIBLE
                }
                is LoadState.Success -> {
                    // On success both config states are observed, so each later emission, as well
                    // as the direct call below, can run pending actions.
                    mBinding.loadingViewRoot.loadingView.visibility = View.INVISIBLE
                    // 登录后请求主页读取的配置
                    mMainConfigs.forEach { ConfigManager.getInstance().getConfigState(it).observe(viewLifecycleOwner, mConfigObserver) }
                    checkPendingAction()
                }
                is LoadState.Error -> {
                    // 隐藏转圈 Loading 状态
                    mBinding.loadingViewRoot.loadingView.visibility = View.INVISIBLE
                    // 登录失败时弹窗提示重试
                    if (state.code == 1 && FeatureSwitch.getInstance().isRewardEnabled()) {
                        val errorMessage = ErrorMessage.from(1)
                        val dialog = QuizSimpleDialog(
                            requireActivity(),
                            userId = userViewModel.getUserId() ?: "-1",
                            facade = getEntrance()
                        )
                        dialog.setTitleText(errorMessage.getTitle())
                        dialog.setContentText(errorMessage.getContent())
                        dialog.setTipText(errorMessage.getTip())
                        // Retry only dismisses the dialog; the user refresh runs in the dismiss
                        // callback set below.
                        dialog.setPositiveButton(cn.jiguang.sdk.R.string.retry) {
                            it.dismiss()
                            MainStatistic.uploadRetryClick()
                        }
                        dialog.setOnDismissCallback { _, _ ->
                            userViewModel.refreshUser(false, userViewModel.getUserData().value)
                        }
                        dialog.show()
                        MainStatistic.uploadLoginErrorShow()
                    }
                }
            }
        })

        userViewModel.getUserData().observe(viewLifecycleOwner, Observer { user ->
            // 同一个用户再次发出时，先移除上次添加的金币观察者
            user?.coinInfoData?.removeObservers(viewLifecycleOwner)
            user?.coinInfoData?.observe(viewLifecycleOwner, Observer { coinInfo ->
                if (coinInfo != null) {
                    user.coinAnim = coinInfo.existingCoin
                    total_coin_view.setCoin(coinInfo.existingCoin)
                }
            })
        })
        // Seeds the coin view from values already loaded; the withdraw list is watched only when a
        // coin total exists at this moment.
        val user = userViewModel.getUserData().value
        if (user != null) {
            val coinInfo = user.coinInfoData.value
            if (coinInfo != null) {
                total_coin_view.setCoin(coinInfo.existingCoin)
                // 提现记录加载后只刷新一次
                mWithdrawViewModel.getWithdrawList().observe(viewLifecycleOwner, object : Observer<ArrayList<WithdrawItem>> {
                    override fun onChanged(list: ArrayList<WithdrawItem>?) {
                        if (list != null) {
                            // The object form is needed so that this refers to the observer being
                            // removed.
                            mWithdrawViewModel.getWithdrawList().removeObserver(this)
                            total_coin_view.updateCash()
                        }
                    }
                })
            }
        }
    }

    /**
     * 检测是否有待执行的功能跳转
     */
    private fun checkPendingAction() {
        // Does nothing unless resumed; calls made earlier by config observers or login success are
        // covered by the rerun in onResume through mNeedQuickRefresh.
        if (!isResumed) return

        lottie_wifi_anim.playAnimation()
        val jumper = FunctionJumper
        // A speed-up jump needs neither login nor configs. Every other case waits for login
        // success and both configs, then either consumes the pending envelope or falls through to
        // the sign-in flow.
        when (jumper.getPendingFunction()) {
            "to_function_speed_up" -> {
                jumper.clearPendingFunction()
                runOnMainThread {
                    mActions.startSpeedUp()
                }
            }
            else -> {
                val value = userViewModel.getLoginState().value
                // A null login state counts as not logged in and leaves the pending function for a
                // later call.
                if (value?.peekContent() !is LoadState.Success) {
                    return
                }
                if (!isConfigReady()) return
                // The pending mark is cleared even when the envelope is missing or not consumable;
                // the sign-in flow then runs instead.
                if (jumper.getPendingFunction() == "to_function_consume_envelope") {
                    jumper.clearPendingFunction()
                    val envelope = EnvelopeManager.getPendingEnvelope()
                    if (envelope != null && envelope.isConsumable()) {
                        runOnMainThread {
                            consumeEnvelope(envelope)
                        }
                        return
                    }
                }
                showSignInEntry()
            }
        }
    }

    private fun bindClickListeners() {
        // Branch order: enable Wi-Fi, else open the Wi-Fi list, else request location permission,
        // else speed-up with entrance 2; this button reports entrance 1.
        iv_wifi_action.setOnClickListener {
            val wifiUtil = WifiUtil
            if (!wifiUtil.isWifiEnabled()) {
                wifiUtil.setWifiEnabled(true)
            } else if (!wifiUtil.isWifiConnected()) {
                mActions.onWifiListClick()
            } else if (mWifiState == LocationDeniedState) {
                requestPermissionsFlow()
            } else {
                mActions.startSpeedUp(2)
            }

            MainStatistic.uploadEntranceClick(1)
        }
        // Branches the same way as iv_wifi_action; the statistic maps the three not-ready states
        // to 1–3 and any other state to -1.
        tv_btn_enable_wifi.setOnClickListener {
            val wifiUtil = WifiUtil
            if (!wifiUtil.isWifiEnabled()) {
                wifiUtil.setWifiEnabled(true)
            } else if (!wifiUtil.isWifiConnected()) {
                mActions.onWifiListClick()
            } else if (mWifiState == LocationDeniedState) {
                requestPermissionsFlow()
            } else {
                mActions.startSpeedUp(2)
            }

            MainStatistic.uploadWifiButtonClick(when (mWifiState) {
                WifiDisabledState -> 1
                WifiDisconnectedState -> 2
                LocationDeniedState -> 3
                else -> -1
            })
        }

        // With rewards off, the envelope slots, rule button and coin views keep their layout
        // visibility and get no handlers; indexes 0–5 here match getEnvelopeView.
        if (FeatureSwitch.getInstance().isRewardEnabled()) {
            tv_btn_rule.visibility = View.VISIBLE
            cv_coin_view_container.visibility = View.VISIBLE
            float_envelope_0.setOnClickListener { view -> handleEnvelopeClick(view, 0) }
            float_envelope_1.setOnClickListener { view -> handleEnvelopeClick(view, 1) }
            float_envelope_2.setOnClickListener { view -> handleEnvelopeClick(view, 2) }
            float_envelope_3.setOnClickListener { view -> handleEnvelopeClick(view, 3) }
            float_envelope_4.setOnClickListener { view -> handleEnvelopeClick(view, 4) }
            float_envelope_5.setOnClickListener { view -> handleEnvelopeClick(view, 5) }
            group_float_envelope.visibility = View.VISIBLE
            cl_fixed_btn_container.visibility = View.VISIBLE
        }
    }

    /**
     * 请求定位权限
     */
    private fun requestPermissionsFlow() {
        // The first callback marks a result report for onStart and clears the flag. The second
        // sets the flag and refreshes the status only on a false-to-true change. The third only
        // clears the flag.
        LocationPermissionRequester.requestLocationPermission(
            this,
            {
                mPendingReport = true
                mPermissionGranted = false
            },
            {
                if (!mPermissionGranted) {
                    mPermissionGranted = true
                    onPermissionRefresh(PermissionRefreshEvent())
                }
            },
            { mPermissionGranted = false }
        )
    }

    private fun setWifiState(state: WifiState) {
        mWifiState = state
    }

    private fun setPendingEntrance(value: Int?) {
        mPendingEntrance = value
    }

    /**
     * Walks slots 0–5 against the list; entries past index 5 are ignored. Entrance items (type 1
     * sign-in, type 2 new user) and items with no coins are hidden; entrance items only switch the
     * two side icons. Example: the list [20 coins, entrance type 1] shows slot 0, hides slots 1–5
     * and shows iv_sign_in.
     */
    private fun refreshEnvelopeViews(playWave: Boolean = true, forceReport: Boolean = false) {
        if (!mViewCreated) return
        if (playWave) mEnvelopeAnimator.playWave()
        val list = EnvelopeManager.getEnvelopeList()
        val size = list.size
        var hasSignIn = false
        var hasNewUser = false
        for (i in 0..5) {
            val view = getEnvelopeView(i) ?: continue
            val envelope = if (i < size) list[i] else null
            if (envelope == null) {
                view.hide()
            } else if (envelope.isEntrance()) {
                view.hide()
                when (envelope.getEntranceType()) {
                    1 -> hasSignIn = true
                    2 -> hasNewUser = true
                }
            } else if (envelope.getCoin() <= 0) {
                view.hide()
            } else {
                val wasShowing = view.isShowing()
                view.setData(envelope.getCoin(), envelope.getStyle(), envelope.isConsumable())
                // A show is reported when a slot goes from hidden to shown, or for every filled
                // slot when onStart passes forceReport.
                if (forceReport || !wasShowing) {
                    EnvelopeStatistic.uploadEnvelopeShow(2)
                }
            }
        }
        // Visibility before the update decides whether an icon has just appeared, which gates its
        // show statistic.
        val previousSignInVisible = iv_sign_in.visibility == View.VISIBLE
        val previousNewUserVisible = iv_new_user_fe.visibility == View.VISIBLE

        iv_sign_in.visibility = if (hasSignIn) View.VISIBLE else View.GONE
        iv_new_user_fe.visibility = if (hasNewUser) View.VISIBLE else View.GONE
        if (hasNewUser && (forceReport || !previousNewUserVisible)) {
            EnvelopeStatistic.uploadEnvelopeShow(1)
        }
        if (hasSignIn && (forceReport || !previousSignInVisible)) {
            val signInDay = mNetProfitViewModel.getSignInDay()
            // -1 from getSignInDay skips the report.
            if (signInDay != -1) {
                SignInStatistic.uploadSignInShow(signInDay.toString())
            }
        }
    }

    /**
     * With a matching slot, coins animate between it and iv_coin, and a redraw without the wave is
     * passed as the animation's callback; an index outside 0–5 redraws at once with the wave.
     */
    private fun playCoinAnim(event: EnvelopeConsumedEvent) {
        if (!mViewCreated) return

        val view = getEnvelopeView(event.getIndex())
        if (view != null) {
            mEnvelopeAnimator.playCoinFly(iv_coin, view, event.getCoin()) { refreshEnvelopeViews(false) }
        } else {
            refreshEnvelopeViews()
        }
    }

    /**
     * Any index outside 0–5 yields null, which callers treat as no slot.
     */
    private fun getEnvelopeView(index: Int): FloatEnvelopeView? = when (index) {
        0 -> float_envelope_0
        1 -> float_envelope_1
        2 -> float_envelope_2
        3 -> float_envelope_3
        4 -> float_envelope_4
        5 -> float_envelope_5
        else -> null
    }

    /**
     * 新人签到与每日签到弹窗
     */
    private fun showSignInEntry() {
        // With rewards on, this runs once per instance. If NetProfitViewModel supplies a new-user
        // dialog, the sign-in info read on its dismissal decides whether NewUserSignInDialog
        // follows. Otherwise the daily sign-in dialog (when due), the popup check and the
        // three-meals check run in that order.
        if (FeatureSwitch.getInstance().isRewardEnabled() && !mNewUserSignInInitialized) {
            val dialog = mNetProfitViewModel.createNewUserDialog(this)
            if (dialog != null) {
                mNewUserSignInInitialized = true
                dialog.setOnDismissCallback { _, _ ->
                    val value = AppViewModelProvider.getInstance().get(GlobalPropertyViewModel::class.java)
                        .getSignInInfo().value
                    if (value != null) {
                        NewUserSignInDialog(
                            requireActivity(),
                            getEntrance(),
                            userViewModel.getUserId()!!,
                            value,
                            { MainStatistic.uploadNewUserSignIn() }
                        ).show()
                    } else {
                        MainStatistic.uploadNewUserSignIn()
                    }
                }
                dialog.show()
            } else {
                mNewUserSignInInitialized = true

                val value = mNetProfitViewModel.getGlobalPropertyViewModel().getSignInInfo().value
                if (value != null && SignInHelper.shouldShowSignIn(value)
                    && !DialogManager.isShowing(SignInDialog::class.java)) {
                    SignInDialog(
                        requireActivity(),
                        userViewModel.getUserData().value!!.serverUserId,
                        getEntrance(),
                        1,
                        value,
                        { userViewModel.addCoin(it) },
                        {}
                    ).show()
                }

                PopupChecker().check(requireActivity(), getEntrance())

                ThreeMealsBonusHelper.check(
                    requireActivity(),
                    userViewModel.getUserId()!!,
                    getEntrance()
                ) { money ->
                    mNetProfitViewModel.cashIn(money, getString(R.string.three_meals_bonus_cash_in_desc))
                    // Three-meals money is cashed in with its description and reported with type
                    // "15".
                    CashStatistic.uploadCashIn("15", money.toString())
                }
            }
        }
    }

    fun refreshPage() {
        checkPendingAction()
    }

    override fun onBackPressed(): Boolean {
        // Back is always consumed here; what happens next is left to FunctionJumper.handleBack.
        FunctionJumper.handleBack(this)
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val function = arguments?.getString("key_to_function")
        // Stores the requested jump before any view exists; checkPendingAction acts on it later.
        FunctionJumper.setPendingFunction(function)
        // The guard avoids the exception EventBus throws on a second register. Registration spans
        // onCreate to onDestroy, so events can arrive while no view exists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_wifi_nav, container, false).also {
            mBinding = FragmentWifiNavBinding.bind(it)
            // Gives the layout binding the action handlers.
            mBinding.setActions(mActions)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears any jump this instance never ran.
        FunctionJumper.clearPendingFunction()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)

        mPermissionGranted = mWifiModel.isPermissionGranted()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mViewCreated = false

        val viewLifecycleOwner = viewLifecycleOwner
        mWifiModel.detach()

        mWifiModel.wifiState.removeObservers(viewLifecycleOwner)
        mWifiModel.scanResults.removeObservers(viewLifecycleOwner)

        mEnvelopeAnimator.release()
    }

    /**
     * 权限状态变化后刷新网络状态展示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPermissionRefresh(event: PermissionRefreshEvent) {
        // WifiUtil is refreshed even without a view; only the status views need mViewCreated.
        // onStart and the permission callback also call this directly.
        WifiUtil.refreshState()
        if (mViewCreated) {
            updateWifiStatus()
        }
    }

    override fun onResume() {
        super.onResume()
        // FunctionJumper receives this fragment on every resume, deferred through runWhenReady
        // when hosted in MainActivity.
        runOnMainThread { FunctionJumper.onPageResume(this@WifiNavFragment) }

        if (mNeedQuickRefresh) {
            mNeedQuickRefresh = false
            checkPendingAction()
        }
        // 从其他页面返回时上报来源入口
        mPendingEntrance?.let {
            mPendingEntrance = null
            MainStatistic.uploadPageReturn(it)
        }
        updateSpeedUpEntry()
    }

    override fun onStart() {
        super.onStart()
        mNeedQuickRefresh = true

        // Redraws from the current list because the listener was off while stopped; forceReport
        // reports every visible slot and icon again on each start.
        refreshEnvelopeViews(forceReport = true)

        EnvelopeManager.addListener(mEnvelopeListener)

        // A permission change made while stopped shows up here as a mismatch with the stored flag.
        val currentGranted = mWifiModel.isPermissionGranted()
        if (mPermissionGranted != currentGranted) {
            mPermissionGranted = currentGranted
            onPermissionRefresh(PermissionRefreshEvent())
        }
        if (mPendingReport) {
            mPendingReport = false
            PermissionStatistic.uploadLocationResult("", if (currentGranted) "" else "")
        }
    }

    override fun onStop() {
        super.onStop()

        EnvelopeManager.removeListener(mEnvelopeListener)
    }

    /**
     * Handlers for the page's buttons. Those that leave the page call setPendingEntrance first, so
     * onResume can report which page the user returned from.
     */
    inner class WifiNavActions {

        private fun showConnectWifiFirst() {
            showToast(R.string.info_please_connect_wifi_first)
        }

        /** 签到入口 */
        fun onSignInClick() {
            // Opens sign-in only when task (0, 1) has status 1 and sign-in info is loaded; the
            // click is reported either way.
            val task = TaskRepository.INSTANCE.getTask(0, 1)
            if (task != null && task.getStatus() == 1) {
                val model = AppViewModelProvider.getInstance().get(GlobalPropertyViewModel::class.java)
                model.getSignInInfo().value?.let {
                    SignInDialog(
                        requireActivity(),
                        userViewModel.getUserId()!!,
                        getEntrance(),
                        3,
                        it,
                        { coin -> userViewModel.addCoin(coin) },
                        {}
                    ).show()
                }
            }
            MainStatistic.uploadEntranceClick(2)
        }

        /** 查看提现 */
        fun onWithdrawClick() {
            setPendingEntrance(1)

            val extras = Bundle()
            extras.putString("key_entrance", "1")
            navigate(R.id.action_to_withdraw, extras)

            MainStatistic.uploadTopButtonClick(2)
        }

        /** 红包入口 */
        fun onRedPackageClick() {
            onRedPackageRequested()
            MainStatistic.uploadEntranceClick(4)
        }

        fun onWifiListClick() {
            setPendingEntrance(10)
            navigate(R.id.action_to_wifi_list)

            MainStatistic.uploadFunctionClick(3)
        }

        /**
         * 返回 true 表示已打开加速页面
         */
        fun startSpeedUp(pendingEntrance: Int? = null): Boolean {
            // Returns true only when Wi-Fi is connected and an activity exists. With an entrance,
            // an available daily speed-up is started and marked used, and the flag makes the
            // result callback show the reward. checkPendingAction calls this without an entrance,
            // so there is no reward flow and no click statistic.
            var success = false
            val hasEntrance = pendingEntrance != null
            if (WifiUtil.isWifiConnected()) {
                val activity = activity
                if (activity != null) {
                    // 从入口触发时附带每日加速奖励
                    if (hasEntrance) {
                        val dailySpeedUp = DailySpeedUpManager
                        if (dailySpeedUp.isAvailable()) {
                            mSpeedUpForResultLaunched = true
                            dailySpeedUp.startSpeedUp(activity)
                            dailySpeedUp.markUsed()
                        }
                    }

                    val intent = Intent(activity, WifiSpeedUpActivity::class.java)
                    if (pendingEntrance != null) {
                        // The entrance goes in as a string under "key_entrance", matching the
                        // withdraw navigation.
                        intent.putExtra("key_entrance", pendingEntrance.toString())
                    }
                    mSpeedUpForResult.launch(intent)
                    success = true
                }
            } else {
                showConnectWifiFirst()
            }
            if (hasEntrance) MainStatistic.uploadFunctionClick(1)
            return success
        }

        /** 规则说明 */
        fun onRuleClick() {
            setPendingEntrance(2)
            activity?.let { RuleDialog(it, getEntrance()).show() }
            MainStatistic.uploadTopButtonClick(1)
        }

        fun onWifiDetailClick(result: ScanResult? = null) {
            val wifiUtil = WifiUtil
            if (wifiUtil.isWifiConnected()) {
                // With no result given and none for the current connection, this returns early and
                // skips the statistic.
                val clickedResult = result ?: wifiUtil.getConnectedScanResult() ?: return
                activity?.let {
                    setPendingEntrance(9)
                    WifiDetailActivity.start(it, clickedResult)
                }
            } else {
                showConnectWifiFirst()
            }
            MainStatistic.uploadFunctionClick(2)
        }

        fun onCurrentWifiClick() {
            // Passes no result, so the current connection's scan result is used.
            onWifiDetailClick()
        }
    }
}
