/*
 * Supplies a new ChannelFragment whenever the page builds its view.
 */
package com.ls.lslib.fragment

/**
 * Template mode: the Baidu content feed.
 */
class NewsTemplateFragment : NewsFragment() {

    override fun createChannelFragment(): BaseFragment = ChannelFragment()
}
