/*
 * Base dialog that sends show and dismiss through DialogManager, so only the manager's displayNow
 * and destroyLifecycle calls reach the platform Dialog. It exposes a LifecycleRegistry that moves
 * to CREATED in onCreate, RESUMED when displayed and DESTROYED when torn down. Its queue priority
 * comes from its class's position in the facade's dialog list.
 */
package com.alnoren.quizgame.common.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.alnoren.quizgame.common.AppState
import com.alnoren.quizgame.common.R

abstract class BaseDialog<T>(
    val activity: Activity,
    override val tag: String
) : Dialog(activity, R.style.I), ManagedDialog<T>, LifecycleOwner {

    /**
     * Earlier entries in the facade list get higher values. With a list [A, B, C], A gets 3 and C
     * gets 1. A class not in the list gets 0, so it sorts after every listed dialog.
     */
    override fun getPriority(): Int {
        val classes = AppState.facade.getDialogPriorities()
        // 优先级从 classes.size() 到 1
        var index = classes.indexOf(this::class)
        if (index > -1) {
            index = classes.size - index
        } else {
            index = 0
        }
        val priority = index
        val message = "priority: $priority, class: ${this::class}"
        return priority
    }

    /**
     * only for show an dialog directly, i can't promise success
     */
    fun showDirect() {
        // Skips the queue. If the activity is finishing or the interceptor refuses the dialog,
        // DialogManager throws IllegalStateException instead of moving on to the next pending
        // dialog.
        DialogManager.show(this, true)
    }

    /**
     * Calling the public dismiss goes to the manager, which calls destroyLifecycle, which calls
     * super.dismiss. Without the super call this would loop back into the manager.
     */
    override fun dismiss() {
        DialogManager.dismiss(this)
    }

    override fun show() {
        DialogManager.show(this)
    }

    override fun displayNow() {
        // super.show is used because the overridden show would re-enter DialogManager.
        super.show()
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    override fun isActivityFinishing(): Boolean {
        return activity.isFinishing
    }

    override fun destroyLifecycle() {
        // Calls the platform dismiss, which is what fires any listener set through
        // setOnDismissCallback.
        super.dismiss()
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }

    fun isActivityAlive(): Boolean {
        return !activity.isFinishing
    }

    fun setOnDismissCallback(callback: (Dialog, Boolean) -> Unit): BaseDialog<*> {
        // The callback is skipped while mDismissing is true, so closing dialogs in bulk through
        // dismissByTag fires no callbacks. The second argument reports whether the user closed the
        // dialog.
        super.setOnDismissListener {
            if (!mDismissing) {
                callback.invoke(this, isUserDismissed())
            }
        }
        return this
    }

    fun getViewLocation(view: View, loc: IntArray) {
        view.getLocationInWindow(loc)
    }

    abstract fun isFullScreen(): Boolean

    /**
     * 标记是否是用户关闭dialog，给外部callback使用
     */
    protected fun isUserDismissed(): Boolean = mUserDismissed

    protected fun setUserDismissed(userDismissed: Boolean) {
        mUserDismissed = userDismissed
    }

    /**
     * Subclasses set this through setUserDismissed before dismissing so callbacks can tell a user
     * close from a programmatic one.
     */
    private var mUserDismissed = false

    /**
     * 标记dialog正在被统一关闭，此时不回调dismiss callback
     */
    override fun setDismissing(dismissing: Boolean) {
        mDismissing = dismissing
    }

    /**
     * Set to true by DialogManager.dismissByTag just before it tears the dialog down.
     */
    private var mDismissing = false

    /**
     * Lazy, so the registry is first built when onCreate, displayNow or getLifecycle first touches
     * it.
     */
    private val lifecycleRegistry: LifecycleRegistry by lazy {
        LifecycleRegistry(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.currentState = Lifecycle.State.CREATED

        // Subclasses choose full screen through isFullScreen. The window then fills the display
        // and hides the status bar.
        if (isFullScreen()) {
            val lp = window?.attributes //获取window的LayoutParams
            window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN) //设置dialog为全屏幕显示
            lp?.width = WindowManager.LayoutParams.MATCH_PARENT //设置window宽度
            lp?.height = WindowManager.LayoutParams.MATCH_PARENT //设置window高度
            lp?.gravity = Gravity.CENTER //设置dialog对齐方式 水平竖直居中
            window?.attributes = lp
        }
        // An ARGB colour with alpha CC, about 80 percent opaque black, behind the dialog content.
        window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#CC000000")))
        window?.setWindowAnimations(R.style.l)
    }

    /**
     * 用于子类观察对应页面即将 onDestroy 事件
     */
    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }
}
