/*
 * Subclasses choose the channel through createChannelFragment. The page itself is an empty
 * FrameLayout that the child fragment fills when the view is set up.
 */
package com.ls.lslib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ls.lslib.R

/**
 * The news page: hosts one channel fragment and hands Back on to it.
 */
abstract class NewsFragment : BaseFragment() {

    private var channelFragment: BaseFragment? = null

    abstract fun createChannelFragment(): BaseFragment

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = FrameLayout(inflater.context).apply { id = R.id.ls_channel_container }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val fragment = createChannelFragment()
        channelFragment = fragment
        // replace swaps out any child already in the container, and commitNow attaches the new one
        // before Back can reach it.
        childFragmentManager.beginTransaction().replace(R.id.ls_channel_container, fragment).commitNow()
    }

    /**
     * This returns false while no channel fragment exists yet.
     */
    override fun handleBackPressed(): Boolean = channelFragment?.handleBackPressed() == true
}
