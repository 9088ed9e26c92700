/*
 * Thin wrappers that give each tracked action an event name and pass their arguments on in the
 * order given. The objects keep no state, except StatisticsHelper, which stores the
 * first-launch-show flag in SharedPrefs.
 */
package com.alnoren.quizgame.statistic

import com.alnoren.quizgame.common.pref.SharedPrefs
import com.alnoren.quizgame.common.statistic.StatisticHelper
import com.alnoren.quizgame.common.statistic.StatisticHelper.upload

// The app's statistics, one object per name the screens use; each event goes to StatisticHelper.

object CashStatistic {
    /**
     * Amounts travel as strings, entrance first.
     */
    fun uploadCashIn(entrance: String, money: String) = upload("cash_in", entrance, money)
}

object CoinStatistic {
    fun uploadCoinReward(entrance: String, coin: String) = upload("coin_reward", entrance, coin)
}

object DialogTracker {
    /**
     * Neither call says which dialog was shown or clicked.
     */
    fun trackShow() = upload("dialog_show")
    fun trackClick() = upload("dialog_click")
}

object EnvelopeStatistic {
    fun uploadEnvelopeShow(type: Int) = upload("envelope_show", type)
    fun uploadRedPackageShow(type: Int) = upload("red_package_show", type)
}

object EventTracker {
    /**
     * Here the caller's operation becomes the event name; the overloads below fix the name
     * instead.
     */
    fun trackEvent(operation: String, value: String) = upload(operation, value)
    fun trackEvent(function: Int, entrance: String?, value: Int) = upload("function_event", function, entrance, value)
    /**
     * A null entrance is passed on as is.
     */
    fun trackDuration(function: Int, entrance: String?, duration: Long) = upload("function_duration", function, entrance, duration)
    fun trackShow(function: Int) = upload("function_show", function)
    fun trackPageShow(page: Int) = upload("page_show", page)
    fun trackBackClick(type: Int) = upload("back_click", type)
    /**
     * Sends wifi_refresh, a name that differs from the method's.
     */
    fun trackRefresh() = upload("wifi_refresh")
    fun trackWifiItemClick(type: Int) = upload("wifi_item_click", type)
}

object MainStatistic {
    fun uploadEntranceClick(entrance: Int) = upload("entrance_click", entrance)
    /**
     * type comes before state.
     */
    fun uploadEnvelopeClick(type: Int, state: Int) = upload("envelope_click", type, state)
    fun uploadFunctionClick(function: Int) = upload("function_click", function)
    fun uploadLoginErrorShow() = upload("login_error_show")
    fun uploadNewUserSignIn() = upload("new_user_sign_in")
    fun uploadPageReturn(entrance: Int) = upload("page_return", entrance)
    fun uploadRetryClick() = upload("retry_click")
    fun uploadTopButtonClick(button: Int) = upload("top_button_click", button)
    fun uploadWifiButtonClick(state: Int) = upload("wifi_button_click", state)
}

object NewUserStatistic {
    fun uploadShow(type: String) = upload("new_user_show", type)
    fun uploadClose(type: String) = upload("new_user_close", type)
    fun uploadCloseShow(type: String) = upload("new_user_close_show", type)
    fun uploadCloseClick(type: String) = upload("new_user_close_click", type)
    fun uploadDialogShow(type: String) = upload("new_user_dialog_show", type)
    /**
     * Button first, then type.
     */
    fun uploadButtonClick(button: String, type: String) = upload("new_user_button_click", button, type)
    fun uploadEnvelopeShow() = upload("new_user_envelope_show")
    fun uploadEnvelopeClick() = upload("new_user_envelope_click")
    fun uploadGiveUp() = upload("new_user_give_up")
    fun uploadSignSuccess(type: Int) = upload("new_user_sign_success", type)
}

object PageTracker {
    /**
     * Always sends setting_page_show.
     */
    fun trackPageShow() = upload("setting_page_show")
    fun trackClick(button: String) = upload("page_click", button)
}

object PermissionStatistic {
    /**
     * operation becomes the event name, as in StatisticReporter.report.
     */
    fun uploadLocationResult(operation: String, result: String) = upload(operation, result)
}

object RewardStatistic {
    fun uploadReceive(type: String, amount: String) = upload("reward_receive", type, amount)
}

object SignInStatistic {
    /**
     * userState may be null and is passed on unchanged.
     */
    fun uploadShow(code: String, userState: Any?) = upload("sign_in_show", code, userState)
    fun uploadClose(code: String, days: String) = upload("sign_in_close", code, days)
    fun uploadSignInClick(code: String) = upload("sign_in_click", code)
    fun uploadSignInShow(day: String) = upload("sign_in_entrance_show", day)
    /**
     * Three strings in the order code, type, days.
     */
    fun uploadSignInSuccess(code: String, type: String, days: String) = upload("sign_in_success", code, type, days)
    fun uploadVideoCheck(code: String, checked: String) = upload("sign_in_video_check", code, checked)
}

object StatisticReporter {
    fun report(operation: String, value: String) = upload(operation, value)
}

object StatisticUploader {
    /**
     * Qualified so the call reaches StatisticHelper rather than this object's own upload; every
     * result becomes a task_result event.
     */
    fun upload(type: String, result: String) = StatisticHelper.upload("task_result", type, result)
}

object StatisticsHelper {
    /**
     * True until setFirstLaunchShow(false) stores otherwise.
     */
    fun isFirstLaunchShow(): Boolean = SharedPrefs.getInstance().getBoolean("key_first_launch_show", true)
    /**
     * Writes the flag and applies it in one step.
     */
    fun setFirstLaunchShow(first: Boolean) = SharedPrefs.getInstance().run { putBoolean("key_first_launch_show", first); apply() }
    /**
     * type may be null.
     */
    fun recordLaunchType(type: Any?) = upload("launch_type", type)
    /**
     * All four values are strings, in the order given.
     */
    fun uploadLaunchShow(duration: String, enter: String, reason: String, first: String) = upload("launch_show", duration, enter, reason, first)
    fun uploadLaunchExit(duration: String, reason: String) = upload("launch_exit", duration, reason)
    fun uploadSplashAdShow(type: String) = upload("splash_ad_show", type)
}

object WifiStatsTracker {
    /**
     * Sends task_click, not a Wi-Fi event name.
     */
    fun trackTaskClick(type: Int) = upload("task_click", type)
}
