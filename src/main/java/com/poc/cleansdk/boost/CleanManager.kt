/*
 * Deletes scanned garbage files and kills running apps. cleanGarbage goes through each group's
 * items and deletes the file at each chosen path, logging the result, then empties the caller's
 * list. killRunningApps first fills and enriches the given list through ProcessCleaner. It then
 * kills each process and returns the total memory those entries reported.
 */
package com.poc.cleansdk.boost

import android.content.Context
import com.poc.cleansdk.util.FileUtils
import lib.log.core.util.base.Logger
import java.io.File

internal object CleanManager {

    fun cleanGarbage(groups: ArrayList<GarbageGroup>, deleteAll: Boolean) {
        for (garbageGroup in groups) {
            // A group whose items are null is skipped, and so is an item with a null path.
            val items = garbageGroup.items ?: continue
            for (bean in items) {
                if (!deleteAll) {
                    if (!bean.selected) continue
                }
                val path = bean.path
                if (path == null) continue
                val deleted: Boolean = FileUtils.delete(File(path))
                Logger.d("CleanSdk", "delete file ${if (deleted) "successfully" else "failed"} -- $path")
            }
        }
        // The list is cleared even if some deletions failed.
        groups.clear()
    }


    fun killRunningApps(context: Context, runningList: ArrayList<RunningAppModel>): Long {
        ProcessCleaner.loadRunningApps(runningList)
        ProcessCleaner.attachRunningServices(context, runningList)

        // Each entry's memory is read before its process is killed. For example, entries of 50 and
        // 30 return 80.
        var totalReleasedMemory: Long = 0
        for (model in runningList) {
            totalReleasedMemory += model.getMemory()
            ProcessCleaner.killProcess(model.getProcessName())
        }
        return totalReleasedMemory
    }
}
