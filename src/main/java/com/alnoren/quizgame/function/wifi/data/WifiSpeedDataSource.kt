package com.alnoren.quizgame.function.wifi.data

import com.xtwxgr.dragonwifiassistant.R

/** The fixed steps of the Wi-Fi function pages, as string resource ids. */
object WifiSpeedDataSource {

    /** Speed-up steps: each one's name and the detail shown beside it. */
    fun speedSteps(): List<List<Int>> = listOf(
        listOf(R.string.speed_up_step_channel, R.string.speed_up_step_channel_detail),
        listOf(R.string.speed_up_step_signal, R.string.speed_up_step_signal_detail),
        listOf(R.string.speed_up_step_dns, R.string.speed_up_step_dns_detail),
        listOf(R.string.speed_up_step_cache, R.string.speed_up_step_cache_detail)
    )

    /** Security check tips, one per second. */
    fun tipTypes(): List<Int> = listOf(
        R.string.security_tip_encryption,
        R.string.security_tip_dns,
        R.string.security_tip_arp,
        R.string.security_tip_phishing
    )
}
