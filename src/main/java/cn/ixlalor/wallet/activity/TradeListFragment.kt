/*
 * Shows a list of Order records in a RecyclerView through HistoryListAdapter, and opens
 * TradeDetailActivity when a row is tapped. The host refills the rows with updateList and reveals
 * a tip text with showTips. Both of these touch views that are created in onCreateView, so they
 * must run after it. The fragment and the adapter share the mData list.
 */
package cn.ixlalor.wallet.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.adapter.HistoryListAdapter
import cn.ixlalor.wallet.api.beam.Order
import cn.ixlalor.wallet.base.adapter.CommonAdapter
import cn.ixlalor.wallet.base.adapter.ViewHolder

/**
 * @class TradeListFragment
 * @brief 交易列表展示Fragment
 */
class TradeListFragment : Fragment(), CommonAdapter.OnItemClickListener {


    lateinit var rvList: RecyclerView
    lateinit var tvTips: TextView
    private var mData = mutableListOf<Order>()
    /**
     * The adapter is built on first use with context!!, so that first access must happen while the
     * fragment is attached.
     */
    private val listAdapter by lazy {
        HistoryListAdapter(
            context!!, mData, R.layout.item_history_list
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_trade_list, container, false)
        rvList = view.findViewById(R.id.rvList)
        tvTips = view.findViewById(R.id.consume_tips)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        rvList.layoutManager = LinearLayoutManager(context)
        rvList.adapter = listAdapter

        listAdapter.setOnItemClickListener(this)
    }

    override fun onItemClick(holder: ViewHolder, data: Any?, position: Int) {
        // Assumes the host is TradeListActivity, and any other host makes the cast throw. When the
        // host's isFastClick returns true, the tap is ignored.
        if ((activity as TradeListActivity).isFastClick()) {
            return
        }
        val order = data as Order
        // Orders of type 0 open no detail screen. Other types pass both the order and the host's
        // instanceId.
        if (order.order_type != 0) {
            val intent = Intent(activity, TradeDetailActivity::class.java)
            intent.putExtra("order", order)
            intent.putExtra("instanceId", (activity as TradeListActivity).instanceId)
            startActivity(intent)
        }
    }

    fun updateList(orders: List<Order>) {
        // Clearing and refilling keeps the same list object the adapter was given, then a full
        // refresh redraws every row.
        mData.clear()
        mData.addAll(orders)
        listAdapter.notifyDataSetChanged()
    }

    fun showTips() {
        tvTips.visibility = View.VISIBLE
    }

}
