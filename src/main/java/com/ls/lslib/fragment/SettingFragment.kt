/*
 * Settings screen shown through navigation, with a lock-screen switch whose selected state means
 * enabled. The switch starts from the stored preference, which defaults to true, and only flips
 * locally when clicked. Nothing is written until onDestroy, which compares the switch with the
 * stored value and, only if they differ, saves the new value with the current time. Turning it off
 * also notifies LockScreenEventHandler. The page pops itself when paused while the screen is off.
 */
package com.ls.lslib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.ls.lslib.PreferenceHelper
import com.ls.lslib.R
import com.ls.lslib.databinding.FragmentSettingBinding
import com.ls.lslib.event.LockScreenEventHandler
import com.ls.lslib.util.ScreenUtils
import common.log.core.util.impl.Logger

class SettingFragment: BaseFragment() {

    /**
     * Assigned in initView so onDestroy can read the switch's final state.
     */
    private lateinit var mBind: FragmentSettingBinding

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    private fun onBackClick(view: View) {
        findNavController().popBackStack()
    }

    private fun onLockToggleClick(bind: FragmentSettingBinding, view: View) {
        bind.lockSwitch.apply {
            // Only the view state changes here; saving waits for onDestroy.
            isSelected = !isSelected
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val binding = FragmentSettingBinding.bind(view).apply {
            this@SettingFragment.mBind = this
        }
        binding.backButton.setOnClickListener { onBackClick(it) }
        binding.lockSwitch.setOnClickListener { onLockToggleClick(binding, it) }

        binding.lockSwitch.isSelected = PreferenceHelper.get(requireActivity())
            .get("KEY_LOCK_SCREEN_ENABLE", true)
    }

    override fun onDestroy() {
        super.onDestroy()
        val binding = mBind
        // Returns without writing when the switch ends where it started, so toggling twice leaves
        // the save time untouched.
        if (binding.lockSwitch.isSelected == PreferenceHelper.get(requireActivity()).get(
                "KEY_LOCK_SCREEN_ENABLE", true
            )
        ) {
            return
        }
        PreferenceHelper.get(requireActivity()).apply {
            put("KEY_LOCK_SCREEN_ENABLE", mBind.lockSwitch.isSelected)
            put("KEY_LOCK_SCREEN_SAVE_TIME", System.currentTimeMillis())
            save()
            if (!mBind.lockSwitch.isSelected) {
                LockScreenEventHandler.onLockScreenDisabled(requireActivity())
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // A pause caused by the display turning off removes this page from the back stack.
        if (!ScreenUtils.isScreenOn(requireContext())) {
            Logger.d("LsInfoFlowSdk", "设置页暗屏自我销毁")
            findNavController().popBackStack()
        }
    }

}
