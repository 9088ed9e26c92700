/*
 * Makes every activity created after init lay out under a transparent status bar on Android 6 and
 * up. It also supplies the measurements pages need to make room: status bar height, screen width
 * and whether a display cutout exists. Activities created before init runs are not changed.
 */
package com.alnoren.quizgame.common.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import com.alnoren.quizgame.common.ActivityLifecycleAdapter

/**
 * Immersive status bar: where supported every activity draws under a transparent status bar, and
 * pages move their top guideline down by the status bar height.
 */
object StatusBarUtil {

    /** The screen width in pixels. */
    fun getScreenWidth(): Int = com.alnoren.quizgame.common.AppState.getContext().resources.displayMetrics.widthPixels

    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(object : ActivityLifecycleAdapter() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // LAYOUT_FULLSCREEN lets content draw behind the status bar; LAYOUT_STABLE keeps
                // the reported insets steady when bars show or hide.
                if (isImmersiveSupported(activity)) {
                    activity.window.statusBarColor = Color.TRANSPARENT
                    activity.window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                }
            }
        })
    }

    /**
     * The activity argument is not read; only the Android version decides.
     */
    fun isImmersiveSupported(activity: Activity): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    fun getStatusBarHeight(context: Context): Int {
        // Looks up the system dimension by name; an id of 0 means it was not found, and the height
        // is then 0.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    fun hasNotchScreen(activity: Activity): Boolean {
        // rootWindowInsets is null until the decor view is attached, so an earlier call reports no
        // cutout even on a notched screen.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
            activity.window.decorView.rootWindowInsets?.displayCutout != null
    }
}
