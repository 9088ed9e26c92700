/*
 * Shows the profile screen's user id once the view exists. It reads the logged-in id from the
 * shared user view model and falls back to the local id from an activity-scoped MineModel. Back
 * presses go to WifiExitHelper and are always reported as consumed.
 */
package com.alnoren.quizgame.function.wifi.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.createViewModelLazy
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.databinding.FragmentMineBinding
import com.alnoren.quizgame.function.wifi.WifiExitHelper
import com.xtwxgr.dragonwifiassistant.R

class MineFragment : BaseAppFragment() {

    /**
     * Backed by the activity's store, so fragments of the same activity that use it share one
     * MineModel.
     */
    private val mineModel by createViewModelLazy(
        MineModel::class,
        MineActivityViewModelStore(this),
        MineActivityViewModelFactory(this)
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false).also {
            FragmentMineBinding.bind(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateUserIdText()
    }

    override fun onBackPressed(): Boolean {
        WifiExitHelper.onBackPressed(this)
        return true
    }

    /**
     * Must run after the view is created, because requireView throws before that; either id fills
     * the same format string.
     */
    private fun updateUserIdText() {
        val userId = userViewModel.getUserId()
        val idTextView: TextView = requireView().findViewById(com.alnoren.quizgame.R.id.tv_me_user_id)
        val format = getString(R.string.format_user_id)
        if (userId == null) {
            idTextView.text = String.format(format, mineModel.getUserLocalId())
        } else {
            idTextView.text = String.format(format, userId)
        }
    }
}
