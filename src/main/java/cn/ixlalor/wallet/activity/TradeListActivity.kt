/*
 * Shows a card's trade history in two pager tabs filled through HistoryPresenter. Tab 0 receives
 * the local list and tab 1 receives the remote or VFC list. initTitle reads instanceId and
 * startTime from the intent, and start and handlerRxEvent rely on them. start turns on the refresh
 * spinner and requests both lists. The presenter's callbacks then fill the fragments and turn the
 * spinner off. A swipe-to-refresh calls start again, and an "updateRecord" event reloads only the
 * remote list.
 */
package cn.ixlalor.wallet.activity

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.WalletApplication
import cn.ixlalor.wallet.activity.mvp.HistoryContract
import cn.ixlalor.wallet.activity.mvp.HistoryPresenter
import cn.ixlalor.wallet.api.beam.Order
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.utils.DateTimeUtil
import cn.ixlalor.wallet.view.VerticalSwipeRefreshLayout

class TradeListActivity : BaseActivity(), HistoryContract.View {

    var instanceId: String = ""
        private set
    private var startTime = ""
    /**
     * The lazy presenter is first created in init, which attaches this activity as its view during
     * construction.
     */
    private val mPresenter by lazy { HistoryPresenter() }

    init {
        mPresenter.attachView(this)
    }

    /**
     * Index 0 holds local orders and index 1 holds remote orders. initView swaps in any fragment
     * already restored under FragmentPagerAdapter's tag "android:switcher:<pager id>:<index>".
     */
    private var fragmentList = arrayListOf(TradeListFragment(), TradeListFragment())

    override fun initView() {
        // After a recreation the pager shows the fragments the manager restored, so the list
        // holds those.
        for (i in fragmentList.indices) {
            (supportFragmentManager.findFragmentByTag("android:switcher:${R.id.pagers}:$i") as TradeListFragment?)?.let { fragmentList[i] = it }
        }
        val pagers = findViewById<ViewPager>(R.id.pagers)
        pagers.adapter = TradePagerAdapter(supportFragmentManager, fragmentList)
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById(R.id.pagers))
        findViewById<VerticalSwipeRefreshLayout>(R.id.refreshLoading).setOnRefreshListener {
            start()
        }
    }

    override fun start() {
        val refreshLoading = findViewById<VerticalSwipeRefreshLayout>(R.id.refreshLoading)
        // The spinner is turned off by updateLocalList, updateVFCList or showError, but not by
        // updateRemoteList.
        refreshLoading.setRefreshing(true)
        var remoteStartTime = ""
        if (startTime.isNotEmpty()) {
            // startTime is reformatted to yyyyMMdd. When it is empty, an empty start time is passed on.
            remoteStartTime = DateTimeUtil.formatDate(startTime, "yyyyMMdd")
        }
        // Both requests go out together, and the local result is what normally stops the spinner.
        mPresenter.getLocalList(instanceId)
        mPresenter.getRemoteList(instanceId, remoteStartTime)
    }

    override fun updateVFCList(orders: List<Order>) {
        val refreshLoading = findViewById<VerticalSwipeRefreshLayout>(R.id.refreshLoading)
        refreshLoading.setRefreshing(false)
        // The VFC result replaces the remote tab's list.
        fragmentList[1].updateList(orders)
    }

    override fun updateLocalList(orders: List<Order>) {
        fragmentList[0].updateList(orders)
        val refreshLoading = findViewById<VerticalSwipeRefreshLayout>(R.id.refreshLoading)
        refreshLoading.setRefreshing(false)
        // Only the local tab shows its tips after an update.
        fragmentList[0].showTips()
    }

    override fun updateRemoteList(orders: List<Order>) {
        fragmentList[1].updateList(orders)
    }

    override fun showError(msg: String?) {
        val refreshLoading = findViewById<VerticalSwipeRefreshLayout>(R.id.refreshLoading)
        refreshLoading.setRefreshing(false)
    }

    override fun handlerRxEvent(any: Any) {
        // Only "updateRecord" is handled. It reloads the remote tab without showing the spinner.
        if (any == "updateRecord") {
            var remoteStartTime = ""
            if (startTime.isNotEmpty()) {
                remoteStartTime = DateTimeUtil.formatDate(startTime, "yyyyMMdd")
            }
            mPresenter.getRemoteList(instanceId, remoteStartTime)
        }
    }

    override fun onDestroy() {
        // Releases the view that init attached, before the activity is destroyed.
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun initTitle(): CharSequence {
        // start and handlerRxEvent read these fields, so this method must run before them.
        instanceId = intent.getStringExtra("instanceId")
        startTime = intent.getStringExtra("startTime")
        return getText(R.string.title_activity_trade_list)
    }

    override fun initData() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_trade_history
    }

    /**
     * Serves the two fragments in list order. FragmentPagerAdapter tags each one with its
     * position, which lets initView find them again.
     */
    class TradePagerAdapter(fm: FragmentManager?, private var pages: ArrayList<TradeListFragment>) : FragmentPagerAdapter(fm) {

        private val tabList = arrayOf(R.string.consume_list, R.string.recharge_list)

        override fun getPageTitle(position: Int): CharSequence? {
            // Titles exist only for positions 0 and 1, matching the two fragments.
            return WalletApplication.context.getText(tabList[position])
        }


        override fun getItem(position: Int): Fragment {
            return pages[position]
        }

        override fun getCount(): Int {
            return pages.size
        }
    }
}
