/*
 * Starts downloads through Downloader and passes each task's events on to listeners held in two
 * static maps. download goes through addListener, which first stores the caller's listener under
 * its group id and the task key that Downloader builds from url, folder and file name. It then
 * either stops or asks Downloader to run the task with a ListenerDispatcher. The dispatcher holds
 * only the group id and an optional group listener, and looks the task's listener up again on
 * every event. A listener registered later for the same task therefore gets the remaining events.
 * The maps are plain HashMaps with no locking.
 */
package com.alnoren.quizgame.common.download

import java.io.File
import java.util.HashMap

/**
 * 下载管理器
 */
object DownloadManager {

    /**
     * Outer key is the group id and inner key is the Downloader task key; registering the same
     * task again in the same group replaces the earlier listener.
     */
    private val taskListeners = HashMap<Int, HashMap<Int, DownloadListener?>>() // key 由Downloader统一创建，所以在这里还要保存每个taskId的groupID
    private val groupListeners = HashMap<Int, DownloadListener?>() // 每个groupId对应的监听器

    private fun addListener(
        url: String,
        baseFilePath: String,
        fileName: String,
        listener: DownloadListener?,
        groupListener: DownloadListener?,
        groupId: Int?
    ) {
        // The state is read before the listener is stored; groupId must be non-null here, because
        // the !! throws otherwise.
        getDownloadState(url, baseFilePath, fileName).let { state ->
            (taskListeners[groupId!!]?.let { tempTaskMap ->
                tempTaskMap
            } ?: HashMap<Int, DownloadListener?>().let { tempMap ->
                taskListeners[groupId] = tempMap
                tempMap
            }).let { tempMap ->
                tempMap[Downloader.getInstance().getTaskKey(url, baseFilePath, fileName)] = listener
            }.apply {
                // When the state is 1 the listener is only attached and no second download call is
                // made; this return leaves addListener from inside the inline lambdas.
                if (state == 1) {
                    return
                }
            }
            Downloader.getInstance().download(
                url, baseFilePath, fileName,
                ListenerDispatcher(
                    groupListener, groupId
                ))
        }
    }

    /**
     * Defaults to group -1, so calls without a group share one inner map, and no group listener is
     * passed to the dispatcher.
     */
    fun download(
        url: String,
        baseFilePath: String,
        fileName: String,
        listener: DownloadListener?,
        groupId: Int? = -1
    ) {
        addListener(
            url,
            baseFilePath,
            fileName,
            listener,
            null,
            groupId
        )
    }

    /**
     * A Downloader state of 0 with the target file already on disk is reported as 2: folder /a and
     * name b.png check /a/b.png. Any other state passes through unchanged.
     */
    fun getDownloadState(url: String, baseFilePath: String, fileName: String): Int {
        val state = Downloader.getInstance().getState(url, baseFilePath, fileName)
        return if (state == 0 &&
            File(baseFilePath + File.separator + fileName).exists()
        ) {
            2
        } else state
    }

    private class ListenerDispatcher(
        private val groupListener: DownloadListener?,
        private val groupId: Int?
    )
        : DownloadListener {
        /**
         * Each event goes first to the constructor's group listener, then to the task's own
         * listener, then to the entry in groupListeners for the same group.
         */
        override fun onStart(task: DownloadTask) {
            groupListener?.onStart(task)
            taskListeners[groupId]?.let {
                it[task.getTaskKey()]?.onStart(task)
            }
            groupListeners[groupId]?.onStart(task)
        }

        override fun onRetry(task: DownloadTask) {
            groupListener?.onRetry(task)
            taskListeners[groupId]?.let {
                it[task.getTaskKey()]?.onRetry(task)
            }
            groupListeners[groupId]?.onRetry(task)
        }

        override fun onSuccess(task: DownloadTask) {
            groupListener?.onSuccess(task)
            taskListeners[groupId]?.let {
                it[task.getTaskKey()]?.onSuccess(task)
            }
            groupListeners[groupId]?.onSuccess(task)
        }

        override fun onFailed(task: DownloadTask) {
            groupListener?.onFailed(task)
            taskListeners[groupId]?.let {
                it[task.getTaskKey()]?.onFailed(task)
            }
            groupListeners[groupId]?.onFailed(task)
        }

        override fun onProgress(task: DownloadTask) {
            groupListener?.onProgress(task)
            taskListeners[groupId]?.let {
                it[task.getTaskKey()]?.onProgress(task)
            }
            groupListeners[groupId]?.onProgress(task)
        }

        override fun onCancel(task: DownloadTask) {
            groupListener?.onCancel(task)
            taskListeners[groupId]?.let {
                it[task.getTaskKey()]?.onCancel(task)
            }
            groupListeners[groupId]?.onCancel(task)
        }

        override fun onComplete(task: DownloadTask) {
            groupListener?.onComplete(task)
            taskListeners[groupId]?.let {
                it[task.getTaskKey()]?.onComplete(task)
            }
            groupListeners[groupId]?.onComplete(task)
        }

    }
}
