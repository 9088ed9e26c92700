/*
 * Shows one content channel through an ad SDK's CpuAdView placed inside the inflated layout.
 * initView reads the channel id, makes sure a custom user id is stored, builds the request
 * parameters and adds the view full-size. The listener logs each event, forwards ad clicks and
 * impressions to AdEventHandler, and marks content as shown on the activity-scoped view model. The
 * first onResume requests data, and resume, pause and destroy are forwarded to the view.
 */
package com.ls.lslib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.baidu.mobads.sdk.api.CPUWebAdRequestParam
import com.baidu.mobads.sdk.api.CpuAdView
import com.baidu.mobads.sdk.api.CpuLpFontSize
import com.ls.lslib.PreferenceHelper
import com.ls.lslib.R
import com.ls.lslib.activity.LsInfoFlowViewModel
import com.ls.lslib.event.AdEventHandler
import com.ls.lslib.server.ServerConfig
import java.util.UUID
import common.log.core.util.impl.Logger

/**
 * 频道Fragment
 */
class ChannelFragment : BaseFragment() {

    /**
     * Assigned at the end of initView; until then the lifecycle calls below do nothing to it.
     */
    private var adView: CpuAdView? = null
    /**
     * Limits requestData to the first onResume of this instance; later resumes only resume the
     * view.
     */
    private var dataRequested = false

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_channel, container, false)

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Falls back to 1022 both when there are no arguments and when the key is missing from
        // them.
        val channelId = if (arguments != null) requireArguments().getInt(
            "key_channel_id",
            1022
        ) else {
            1022
        }
        // The inflated root must be a ViewGroup or this cast throws.
        val group = view as ViewGroup
        val sharedPrefs = PreferenceHelper.get(requireActivity())
        var customUserId = sharedPrefs.get("KEY_CUSTOM_USER_ID", "")
        // Activity scope means this view model instance is shared with other fragments of the same
        // activity.
        val viewModel = ViewModelProvider(requireActivity()).get(LsInfoFlowViewModel::class.java)
        // The id is generated once and stored, so later runs reuse it: a random UUID has its
        // dashes removed, leaving 32 hex digits, and the first 16 are kept.
        if (customUserId.isEmpty()) {
            customUserId = UUID.randomUUID().toString().replace("-", "")
            customUserId = customUserId.substring(0, 16)
            val editor = PreferenceHelper.get(requireActivity())
            editor.put("KEY_CUSTOM_USER_ID", customUserId)
            editor.save()
        }
        val param = CPUWebAdRequestParam
            .Builder()
            .setLpFontSize(CpuLpFontSize.REGULAR)
            .setLpDarkMode(false)
            .setCustomUserId(customUserId)
            .build()
        val cpuAdView = CpuAdView(
            requireActivity(), ServerConfig.getAppId(),
            channelId,
            param,
            object : CpuAdView.CpuAdViewInternalStatusListener {
                override fun loadDataError(message: String) {
                    Logger.d("LsInfoFlowSdk_LsAct", "loadDataError: $message")
                }

                override fun onAdClick() {
                    Logger.d("LsInfoFlowSdk_LsAct", "onAdClick: ")
                    // context is null if the fragment is detached when the callback arrives.
                    AdEventHandler.onAdClick(context)
                }

                override fun onAdImpression(impressionAdNums: String) {
                    Logger.d("LsInfoFlowSdk_LsAct", "impressionAdNums =  $impressionAdNums")
                    AdEventHandler.onAdImpression(context)
                }

                override fun onContentClick() {
                    Logger.d("LsInfoFlowSdk_LsAct", "onContentClick: ")
                }

                override fun onContentImpression(impressionContentNums: String) {
                    Logger.d("LsInfoFlowSdk_LsAct", "impressionContentNums =  $impressionContentNums")
                    // setValue must run on the main thread.
                    viewModel.getContentShowLiveData().setValue(true)
                }
            })
        val layoutParams =
            ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        // MATCH_PARENT in both directions lets the ad view fill the fragment's root.
        cpuAdView.setLayoutParams(layoutParams)
        group.addView(cpuAdView)
        adView = cpuAdView
    }

    override fun onResume() {
        super.onResume()
        if (!dataRequested) {
            adView?.requestData()
            dataRequested = true
        }
        adView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        adView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        adView?.onDestroy()
    }

}
