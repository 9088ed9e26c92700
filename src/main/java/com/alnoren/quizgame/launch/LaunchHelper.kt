package com.alnoren.quizgame.launch

import com.alnoren.quizgame.common.AppState
import com.alnoren.quizgame.common.util.NetworkUtils

/** What the splash waits for before the main page. */
object LaunchHelper {

    /** Configs are fetched (and waited on) only when the network is up. */
    fun shouldRequestConfig(): Boolean = NetworkUtils.isNetworkAvailable(AppState.getContext())

    /** Scheduled tasks run only once the user has accepted the agreement. */
    fun shouldScheduleTasks(): Boolean = AppState.isUserAgreementAccepted()
}
