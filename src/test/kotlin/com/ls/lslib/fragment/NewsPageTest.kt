/*
 * Robolectric tests of the news page inside LsActivity. The A/B config 1151, stored under
 * KEY_AB_CONFIG_1151, picks either the content feed (ChannelFragment) or the URL page
 * (UrChannelFragment). The feed's impressions and clicks are counted in ls_lslib_prefs, the URL
 * page's Back handling is checked, and a reload signal through LsInfoFlowViewModel must replace
 * the page. CpuAdView here is the stub, which shows one content item and one ad and reports one
 * impression of each.
 */
package com.ls.lslib.fragment

import android.app.Application
import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import org.robolectric.RuntimeEnvironment
import com.baidu.mobads.sdk.api.CpuAdView
import com.ls.lslib.R
import com.ls.lslib.abtest.AbTestManager
import com.ls.lslib.abtest.config.NewsSourceConfig
import com.ls.lslib.activity.LsActivity
import com.ls.lslib.activity.LsInfoFlowViewModel
import com.ls.lslib.server.ServerConfig
import com.ls.lslib.util.UrlUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewsPageTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("ls_lslib_prefs", Context.MODE_PRIVATE)
    private val url = "http://news.test/channel"

    @Before
    fun setUp() {
        ServerConfig.init(app)
    }

    /**
     * Walks the fragment tree: the activity's first fragment holds a NewsFragment among its
     * children, and that fragment's first child is the channel page. It throws if either of these
     * is missing.
     */
    private fun channel(activity: LsActivity): BaseFragment {
        val news = activity.supportFragmentManager.fragments[0].childFragmentManager.fragments
            .first { it is NewsFragment }
        return news.childFragmentManager.fragments[0] as BaseFragment
    }

    @Test
    fun templateModeShowsContentFeedAndReportsImpressionsAndClicks() {
        val activity = Robolectric.buildActivity(LsActivity::class.java).setup().get()
        val feed = channel(activity) as ChannelFragment
        // In the stub, the feed view is the first child of the channel's root. Its child 0 is the
        // content item and child 1 is the ad, so the click below is an ad click.
        val adView = (feed.requireView() as ViewGroup).getChildAt(0) as CpuAdView
        // The counters are stored as strings; "1" matches the single ad impression the stub
        // reports.
        assertEquals("1", prefs.getString("KEY_AD_IMPRESSION_COUNT", null))
        assertTrue(ViewModelProvider(activity).get(LsInfoFlowViewModel::class.java).getContentShowLiveData().value!!)
        adView.getChildAt(1).performClick()
        assertEquals("1", prefs.getString("KEY_AD_CLICK_COUNT", null))
        activity.onBackPressed()
        assertTrue("the feed leaves Back to the activity", activity.isFinishing)
    }

    @Test
    fun urlModeLoadsBuiltUrlAndBackStaysInWebViewAndReloadRebuildsPage() {
        // news_source 1 selects the URL page and channel_url is the address it opens. The config
        // is written before the activity is built, so it is already there when the page is
        // created.
        prefs.edit().putString("KEY_AB_CONFIG_1151", """{"news_source":1,"channel_url":"$url"}""").commit()
        val activity = Robolectric.buildActivity(LsActivity::class.java).setup().get()
        val page = channel(activity) as UrChannelFragment
        val webView = page.requireView().findViewById<WebView>(R.id.web_view)!!
        // The web view must load the address after UrlUtils.buildUrl, not the raw channel_url.
        assertEquals(UrlUtils.buildUrl(activity, url), shadowOf(webView).lastLoadedUrl)
        activity.onBackPressed()
        // Here Back is expected to be consumed inside the page, so the activity stays open.
        assertFalse(activity.isFinishing)

        // Setting reload to true and idling the main looper lets the observer run. The channel
        // page found afterwards must be a new instance.
        ViewModelProvider(activity).get(LsInfoFlowViewModel::class.java).getReloadLiveData().value = true
        shadowOf(activity.mainLooper).idle()
        assertNotSame(page, channel(activity))
    }

    @Test
    fun config1151ChoosesUrlModeOnlyForNewsSourceOne() {
        // With nothing stored, 1151 gives feed mode, and news_source 0 stays in feed mode even
        // with a channel_url. news_source 1 alone, without channel_url, is enough for URL mode.
        assertFalse((AbTestManager.getConfig(1151) as NewsSourceConfig).isUrlMode())
        assertFalse(NewsSourceConfig("""{"news_source":0,"channel_url":"$url"}""").isUrlMode())
        prefs.edit().putString("KEY_AB_CONFIG_1151", """{"news_source":1}""").commit()
        assertTrue((AbTestManager.getConfig(1151) as NewsSourceConfig).isUrlMode())
    }

    @Test
    fun channelFeedMakesA16CharacterCustomUserIdOnceAndKeepsIt() {
        // The activity is built twice against one prefs store. The first build must create an id
        // of 16 lowercase hex digits, and the second must keep it unchanged.
        Robolectric.buildActivity(LsActivity::class.java).setup()
        val id = prefs.getString("KEY_CUSTOM_USER_ID", "")!!
        assertTrue(id.matches(Regex("[0-9a-f]{16}")))
        Robolectric.buildActivity(LsActivity::class.java).setup()
        assertEquals(id, prefs.getString("KEY_CUSTOM_USER_ID", ""))
    }
}
