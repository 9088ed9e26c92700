/*
 * Shows the coin balance with its cash value and the withdraw records. Both come from the app-wide
 * WithdrawViewModel and the user data, all observed with the view's lifecycle. The balance
 * observes the current user's coin LiveData, and the list is rebuilt in full on every emission.
 */
package com.alnoren.quizgame.function.withdraw

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.BaseAppFragment
import com.xtwxgr.dragonwifiassistant.R

/**
 * The withdraw page `action_to_withdraw` leads to (argument `key_entrance`): the coin balance with
 * its money value, and the user's withdraw records.
 */
class WithdrawFragment : BaseAppFragment() {

    /**
     * Taken lazily from the app-wide provider, so other screens using WithdrawViewModel share this
     * instance.
     */
    private val withdrawViewModel by lazy { AppViewModelProvider.getInstance()[WithdrawViewModel::class.java] }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_withdraw, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val balance = view.findViewById<TextView>(R.id.tv_withdraw_balance)
        userViewModel.getUserData().observe(viewLifecycleOwner) { user ->
            user?.coinInfoData?.removeObservers(viewLifecycleOwner)
            // Missing coin info counts as 0, so the balance still shows 0 and its cash value.
            user?.coinInfoData?.observe(viewLifecycleOwner) { coinInfo ->
                val coin = coinInfo?.existingCoin ?: 0
                balance.text = getString(R.string.new_user_sign_format_money, coin.toString(), withdrawViewModel.coinToCash(coin))
            }
        }
        val list = view.findViewById<LinearLayout>(R.id.ll_withdraw_list)
        // Each emission clears the container and adds one black text row per record, so the view
        // always matches the latest list.
        withdrawViewModel.getWithdrawList().observe(viewLifecycleOwner) { items ->
            list.removeAllViews()
            items.forEach { item ->
                list.addView(TextView(requireContext()).apply {
                    setTextColor(Color.BLACK)
                    text = getString(R.string.withdraw_item, item.coin, withdrawViewModel.coinToCash(item.coin))
                })
            }
        }
    }
}
