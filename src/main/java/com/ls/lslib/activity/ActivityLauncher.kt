/*
 * Starts an activity from another, adding FLAG_ACTIVITY_NEW_TASK first when asked; the flag is
 * added to the caller's own intent object.
 */
package com.ls.lslib.activity

import android.app.Activity
import android.content.Intent

object ActivityLauncher {

    /**
     * Starts [intent] from [activity]; with [newTask] it starts in a task of its own.
     */
    fun startActivity(activity: Activity, intent: Intent, newTask: Boolean) {
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        activity.startActivity(intent)
    }
}
