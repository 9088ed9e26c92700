/*
 * Shows the Wi-Fi scan list screen, driven by an activity-scoped WifiModel whose wifiState and
 * scanResults LiveData are observed while the view exists. Each observer update stores the new
 * value and calls updateVisibility, which switches between the list, a scan-status panel and an
 * enable-Wi-Fi button. Item clicks from the adapter open either the detail screen or a connect
 * dialog. Permission changes arrive through an EventBus event, the permission-request callbacks or
 * a check in onStart, and each of these can call onPermissionRefresh, which reloads permission and
 * Wi-Fi state in the model.
 */
package com.alnoren.quizgame.function.wifi.main.list

import android.annotation.SuppressLint
import android.net.wifi.ScanResult
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.R
import com.alnoren.quizgame.common.utils.StatusBarUtil
import com.alnoren.quizgame.event.PermissionRefreshEvent
import com.alnoren.quizgame.function.wifi.WifiConnectManager
import com.alnoren.quizgame.function.wifi.detail.WifiDetailActivity
import com.alnoren.quizgame.function.wifi.dialog.WifiConnectDialog
import com.alnoren.quizgame.function.wifi.main.LocationDeniedState
import com.alnoren.quizgame.function.wifi.main.WifiModel
import com.alnoren.quizgame.function.wifi.main.WifiState
import com.alnoren.quizgame.function.wifi.main.WifiDisabledState
import com.alnoren.quizgame.function.wifi.main.location.LocationPermissionRequester
import com.alnoren.quizgame.statistic.EventTracker
import com.alnoren.quizgame.statistic.StatisticReporter
import com.alnoren.quizgame.utils.WifiUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WifiScanListFragment : BaseAppFragment() {

    /**
     * Scoped to the activity, so it outlives this fragment's view and is shared with other
     * fragments of that activity.
     */
    private val wifiModel: WifiModel by activityViewModels()
    /**
     * Set when the permission flow sends the user to system settings, and consumed by the next
     * onStart.
     */
    private var pendingReport = false
    /**
     * The last known permission state, compared in onStart to detect a change made while the
     * fragment was stopped.
     */
    private var permissionGranted = false
    /**
     * The same list instance the adapter reads, so it is only cleared and refilled in place, never
     * replaced.
     */
    private val scanResults = mutableListOf<ScanResult>()

    /**
     * Starts as disabled, so the enable button shows until the model emits its first state.
     */
    private var uiState: WifiState = WifiDisabledState
    /**
     * Lazy because resources need an attached context. It is first touched in initViews.
     */
    private val listAdapter: WifiScanListAdapter by lazy {
        val adapter = WifiScanListAdapter(scanResults)
        adapter.connectedColor = resources.getColor(com.xtwxgr.dragonwifiassistant.R.color.multi_main_blue)
        adapter.listener = object : WifiScanListAdapter.OnWifiItemListener {
            override fun onItemClick(position: Int, data: ScanResult) {
                // A tap on the connected network opens its details, and any other network opens
                // the connect dialog. The tracker records 1 for a row tap and 2 for the info icon.
                if (WifiUtil.getConnectedSsid() == data.SSID) {
                    openDetail(data)
                } else {
                    showConnectDialog(data)
                }
                EventTracker.trackWifiItemClick(1)
            }

            override fun onDetailClick(position: Int, data: ScanResult) {
                openDetail(data)
                EventTracker.trackWifiItemClick(2)
            }

        }
        adapter
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.xtwxgr.dragonwifiassistant.R.layout.fragment_wifi_list, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Catches permission changes made outside the app, for example in settings, and refreshes
        // only when the value actually changed.
        val newPermissionGranted = wifiModel.isPermissionGranted()
        if (permissionGranted != newPermissionGranted) {
            permissionGranted = newPermissionGranted
            onPermissionRefresh(PermissionRefreshEvent())
        }
        // Reports once after a return from settings, then clears the flag so later starts do not
        // repeat it.
        if (pendingReport) {
            pendingReport = false
            StatisticReporter.report("", if (newPermissionGranted) "" else "")
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        val owner = viewLifecycleOwner
        // Paired with detach in onDestroyView, so the model is attached only while this view
        // exists.
        wifiModel.attach()
        wifiModel.wifiState.observe(owner, { state ->
            uiState = state
            updateVisibility()
        })
        // Refills the shared list before notifying, so the adapter reads the new items.
        wifiModel.scanResults.observe(owner, { results ->
            scanResults.clear()
            scanResults.addAll(results)
            listAdapter.notifyDataSetChanged()
            updateVisibility()
        })
        EventTracker.trackPageShow(2)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val owner = viewLifecycleOwner
        // Mirrors onViewCreated: detach the model and drop both observers tied to this view's
        // lifecycle.
        wifiModel.detach()
        wifiModel.wifiState.removeObservers(owner)
        wifiModel.scanResults.removeObservers(owner)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered from onCreate to onDestroy, so permission events arrive even while no view
        // exists. onPermissionRefresh touches only the model.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Seeds the state so the first onStart sees no change and does not refresh twice.
        permissionGranted = wifiModel.isPermissionGranted()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Delivered on the main thread by EventBus, and also called directly from onStart and the
     * grant callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPermissionRefresh(event: PermissionRefreshEvent) {
        wifiModel.refreshPermission()
        wifiModel.refreshWifi()
    }

    /**
     * When Wi-Fi is available and there are no results, the scan-status panel replaces the list.
     * When Wi-Fi is not available, only the enable button shows. For example, available with 3
     * results shows just the list.
     */
    private fun updateVisibility() {
        if (uiState.isWifiAvailable()) {
            val shouldShowEmpty = scanResults.size == 0
            requireView().findViewById<SmartRefreshLayout>(R.id.rl_wifi_list).setVisibility(
                if (shouldShowEmpty) View.GONE else View.VISIBLE
            )
            requireView().findViewById<ConstraintLayout>(R.id.cl_wifi_scan_status).setVisibility(
                if (shouldShowEmpty) View.VISIBLE else View.GONE
            )
            requireView().findViewById<TextView>(R.id.tv_btn_enable_wifi).setVisibility(View.GONE)
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.rl_wifi_list).setVisibility(View.GONE)
            requireView().findViewById<ConstraintLayout>(R.id.cl_wifi_scan_status).setVisibility(View.GONE)
            requireView().findViewById<TextView>(R.id.tv_btn_enable_wifi).setVisibility(View.VISIBLE)
        }
    }

    private fun initViews() {
        val activity = activity
        // Pushes content below the status bar when the screen draws behind it.
        if (activity != null && StatusBarUtil.isImmersiveSupported(activity)) {
            val statusBarHeight = StatusBarUtil.getStatusBarHeight(activity)
            requireView().findViewById<Guideline>(R.id.guideline_status_bar).setGuidelineBegin(statusBarHeight)
        }
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            goBack()
            EventTracker.trackBackClick(1)
        }
        // The same button either asks for location permission or switches Wi-Fi on, depending on
        // the current state.
        requireView().findViewById<TextView>(R.id.tv_btn_enable_wifi).setOnClickListener {
            if (uiState == LocationDeniedState) {
                runPermissionFlow()
            } else {
                WifiUtil.setWifiEnabled(true)
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.rl_wifi_list).run {
            setRefreshHeader(WifiScanListHeader(context))
            // A single shared listener object, so it holds no reference to this fragment.
            setOnRefreshListener(RefreshListener)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_wifi_list).run {
            adapter = listAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
        // Runs before any observer fires, using the initial disabled state.
        updateVisibility()
    }

    private fun runPermissionFlow() {
        LocationPermissionRequester.requestLocationPermission(
            this,
            onForwardToSetting = {
                pendingReport = true
                permissionGranted = false
            },
            onGranted = {
                if (!permissionGranted) {
                    permissionGranted = true
                    onPermissionRefresh(PermissionRefreshEvent())
                }
            },
            onDenied = {
                permissionGranted = false
            }
        )
    }

    private fun showConnectDialog(data: ScanResult) {
        // Ignores taps on a network that is already connecting, so no second dialog opens.
        if (WifiConnectManager.isConnecting(data.SSID)) {
            return
        }
        activity?.let {
            WifiConnectDialog(it, getEntrance(), true, data.SSID).show()
        }
    }

    fun openDetail(data: ScanResult?) {
        if (!WifiUtil.isWifiEnabled()) {
            return
        }
        // A null argument falls back to the connected network's scan result. If neither exists, or
        // Wi-Fi is off, nothing opens.
        val dataInfo = data ?: WifiUtil.getConnectedScanResult() ?: return
        activity?.let {
            WifiDetailActivity.start(it, dataInfo)
        }
    }

    /**
     * The back tap is tracked as 2, whether or not the base class handled it. The toolbar back
     * icon is tracked as 1.
     */
    override fun onBackPressed(): Boolean {
        val processed = super.onBackPressed()
        EventTracker.trackBackClick(2)
        return processed
    }
}
