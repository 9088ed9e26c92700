/*
 * Holds data about one running app: its pids, process name, memory use, foreground and launchable
 * flags, and running services. cleanable is private and set only where it is declared, so
 * isCleanable reports true.
 */
package com.poc.cleansdk.boost

import android.content.ComponentName

/**
 * 正在运行应用的信息
 */
class RunningAppModel : NamedItem() {

    /**
     * 运行进程中的pid
     */
    var pids = ArrayList<Int>()

    /**
     * 进程名称
     */
    var processName: String? = null

    /**
     * 内存使用
     */
    var memory: Long = 0

    /**
     * 是否是前台运行的应用
     */
    var foreground = false

    /**
     * 是否有可启动Activity
     */
    var launchable = false

    /**
     * 是否应该被忽略
     */
    private var ignored = false

    /**
     * 是否存在后台服务，默认为不存在
     */
    val services = ArrayList<ComponentName>()

    val isCleanable: Boolean
        get() = cleanable

    /**
     * 判断APP是否是可被清理的
     */
    private var cleanable = true

    /**
     * 判断APP是否有正在运行的Service
     */
    val hasRunningServices: Boolean
        get() = services.size > 0


    /**
     * The package name shown is the name inherited from NamedItem.
     */
    override fun toString(): String {
        return "RunningAppModle [mPids=" + pids.toTypedArray().contentToString() +
            ", mPackageName=" + name +
            ", mProcessName=" + processName +
            ", mMemory=" + memory +
            ", mIsForeground=" + foreground +
            ", mIsLaunchableApp=" + launchable +
            ", mIsIgnore=" + ignored +
            ", hasRunningServices=" + hasRunningServices + "]"
    }
}
