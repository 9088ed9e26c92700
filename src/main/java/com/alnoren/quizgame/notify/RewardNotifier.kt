/*
 * Builds a reward notification from the app name, the message and serverUserId. It posts the
 * notification under the scene as its id, after cancelling the one posted before. lastScene is the
 * only link between show and cancel.
 */
package com.alnoren.quizgame.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import com.alnoren.quizgame.common.AppState
import com.xtwxgr.dragonwifiassistant.R

/**
 * Posts the notification that tells the user about a reward while a reward video plays over the
 * app. One reward notification at a time: a new one replaces the last.
 */
object RewardNotifier {

    private const val CHANNEL_ID = "reward"
    /**
     * -1 means nothing is posted.
     */
    private var lastScene = -1

    private val manager: NotificationManager
        get() = AppState.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun show(scene: Int, message: String, serverUserId: String, @DrawableRes icon: Int) {
        val context = AppState.getContext()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android O on; creating an existing one again changes
            // nothing.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(icon)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(message)
            .setSubText(serverUserId)
            .setAutoCancel(true)
            .build()
        // show(3) followed by show(5) cancels id 3 and then posts id 5.
        cancel()
        lastScene = scene
        manager.notify(scene, notification)
    }

    fun cancel() {
        // Only scenes of 0 or more are cancelled, so a negative scene stays posted.
        if (lastScene >= 0) manager.cancel(lastScene)
        lastScene = -1
    }
}
