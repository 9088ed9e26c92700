/*
 * Small process queries: the current process's name, and whether the installed build is
 * debuggable.
 */
package com.alnoren.quizgame.common.utils

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Process

object AppUtils {

    /** Name of the process this code runs in, or null when the system does not list it. */
    fun getProcessName(context: Context): String? {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Matches running processes by this process's pid; a null list or no match gives null.
        return am.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
    }

    /** Internal (test) users run a debuggable build. */
    fun isInternalUser(context: Context): Boolean {
        // The bit test is true whenever FLAG_DEBUGGABLE is set in the application flags.
        return context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }
}
