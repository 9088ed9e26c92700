/*
 * Drives the earn screen. Once the view exists, it fills in the user id and button actions, binds
 * the coin balance and the task page, and mirrors the login load state onto a loading overlay.
 * Balance updates come from the user's nested coin LiveData, plus an immediate read of the current
 * values. A login error with code 1, when rewards are enabled, shows a retry dialog whose
 * dismissal triggers a user refresh.
 */
package com.alnoren.quizgame.function.wifi.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.createViewModelLazy
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.common.FeatureSwitch
import com.alnoren.quizgame.common.error.ErrorMessage
import com.alnoren.quizgame.common.LoadState
import com.alnoren.quizgame.databinding.FragmentEarnBinding
import com.alnoren.quizgame.dialog.QuizSimpleDialog
import com.alnoren.quizgame.function.wifi.WifiExitHelper
import com.alnoren.quizgame.function.wifi.main.NetProfitViewModel
import com.alnoren.quizgame.statistic.DialogTracker
import com.alnoren.quizgame.statistic.PageTracker
import com.xtwxgr.dragonwifiassistant.R

class EarnFragment : BaseAppFragment() {

    /**
     * Backed by the activity's store and default factory, so fragments of the same activity that
     * use that store share one MineModel.
     */
    private val mineModel by createViewModelLazy(
        MineModel::class,
        EarnActivityViewModelStore(this),
        EarnActivityViewModelFactory(this)
    )
    private val withdrawViewModel by lazy(WithdrawViewModelProvider)
    /**
     * Set in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mBinding: FragmentEarnBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_earn, container, false).also {
            this.mBinding = FragmentEarnBinding.bind(it)
        }
    }

    override fun onResume() {
        super.onResume()
        mBinding.taskPageRoot.taskPageView.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come after onCreateView, since these steps use requireView and mBinding.
        initViews()
        observeCoinInfo()
        observeLoadState()
    }

    private fun observeLoadState() {
        userViewModel.getLoginState().observe(viewLifecycleOwner) { loadState ->
            val state = loadState.peekContent()
            when (state) {
                is LoadState.Loading -> {
                    mBinding.loadingViewRoot.loadingView.visibility = View.VISIBLE
                }
                is LoadState.Success -> {
                    mBinding.loadingViewRoot.loadingView.visibility = View.GONE
                }
                is LoadState.Error -> {
                    // An error hides the overlay but keeps its layout space, unlike Success, which
                    // uses GONE.
                    mBinding.loadingViewRoot.loadingView.visibility = View.INVISIBLE
                    // Only error code 1 with rewards enabled gets the dialog; other errors just
                    // hide the overlay.
                    if (state.code == 1 && FeatureSwitch.getInstance().isRewardEnabled()) {
                        val defaultDialogInfo = ErrorMessage.from(1)
                        val loginDataDialog = QuizSimpleDialog(
                            requireActivity(),
                            userId = userViewModel.getUserId() ?: "-1",
                            facade = getEntrance()
                        ).apply {
                            setTitleText(defaultDialogInfo.getTitle())
                            setContentText(defaultDialogInfo.getContent())
                            setTipText(defaultDialogInfo.getTip())
                            // The button only dismisses; the refresh happens in the dismiss
                            // callback below.
                            setPositiveButton(R.string.retry, DismissDialogAction)
                            // Refreshes with false and the current user value, which may be null.
                            setOnDismissCallback { _, _ ->
                                userViewModel.refreshUser(
                                    false,
                                    userViewModel.getUserData().value
                                )
                            }
                        }
                        loginDataDialog.show()
                        DialogTracker.trackShow()
                    }
                }
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // Always reports the back press as handled, leaving all exit behaviour to WifiExitHelper.
        WifiExitHelper.onBackPressed(this)
        return true
    }

    private fun initViews() {
        val userId = userViewModel.getUserId()
        val idTextView: TextView = requireView().findViewById(com.alnoren.quizgame.R.id.tv_me_user_id)
        val format = getString(R.string.format_user_id)
        // A null user id falls back to MineModel's local id, which is created and saved on first
        // use.
        if (userId == null) {
            idTextView.text = String.format(format, mineModel.getUserLocalId())
        } else {
            idTextView.text = String.format(format, userId)
        }


        requireView().findViewById<TextView>(com.alnoren.quizgame.R.id.tv_withdraw).setOnClickListener {
            // The withdraw screen receives "2" under key_entrance.
            navigate(R.id.action_to_withdraw, Bundle().apply {
                putString("key_entrance", "2")
            })
        }

        requireView().findViewById<ImageView>(com.alnoren.quizgame.R.id.iv_setting).setOnClickListener {
            navigate(R.id.action_to_setting)
            PageTracker.trackClick("4")
        }
    }

    private fun setCoinAmount(amount: Int) {
        // Zero skips coinToCash and shows "0" in both texts; for example, 1500 shows "1500" and
        // coinToCash(1500) in the approximate text.
        if (amount != 0) {
            requireView().findViewById<TextView>(com.alnoren.quizgame.R.id.tv_coin).text = amount.toString()
            requireView().findViewById<TextView>(com.alnoren.quizgame.R.id.tv_coin_approximate).text =
                getString(R.string.approximate_balance, withdrawViewModel.coinToCash(amount))
        } else {
            requireView().findViewById<TextView>(com.alnoren.quizgame.R.id.tv_coin).text = "0"
            requireView().findViewById<TextView>(com.alnoren.quizgame.R.id.tv_coin_approximate).text =
                getString(R.string.approximate_balance, "0")
        }
    }

    private fun observeCoinInfo() {
        userViewModel.getUserData().observe(viewLifecycleOwner) { user ->
            user?.coinInfoData?.removeObservers(viewLifecycleOwner)
            user?.coinInfoData?.observe(viewLifecycleOwner) { coinInfo ->
                coinInfo?.let { setCoinAmount(it.existingCoin) }
            }
        }
        // Sets the balance at once from current values; a null user or null coin info leaves the
        // texts unchanged.
        userViewModel.getUserData().value?.let { user ->
            user.coinInfoData.value?.let { setCoinAmount(it.existingCoin) }
        }
        mBinding.taskPageRoot.taskPageView.let { taskPageView ->
            taskPageView.loading.observe(viewLifecycleOwner) {
                mBinding.loadingViewRoot.loadingView.visibility =
                    if (it) View.VISIBLE else View.GONE
            }
            // Passes the app-wide NetProfitViewModel, not a fragment-scoped one.
            taskPageView.init(this, AppViewModelProvider.getInstance()[NetProfitViewModel::class.java])
        }
    }
}
