/*
 * Lets the user pick a city from a list that the presenter fetches, then opens IssueCardActivity
 * with this screen's instanceId and the chosen city's app_code, and closes itself. start() shows
 * the refresh spinner, asks for fine location permission, and has the presenter either use the
 * location or load the list without it. It also posts a message that fires after 5 seconds. The
 * spinner serves as the "request pending" flag: updateList and showError clear it, and the delayed
 * check loads the list without a location only while it is still showing. onDestroy drops the
 * pending message and detaches the presenter.
 */
package cn.ixlalor.wallet.activity

import android.Manifest
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.adapter.CityListAdapter
import cn.ixlalor.wallet.activity.common.DialogTool
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.activity.mvp.CityListContract
import cn.ixlalor.wallet.activity.mvp.CityListPresenter
import cn.ixlalor.wallet.api.beam.City
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.base.adapter.CommonAdapter
import cn.ixlalor.wallet.base.adapter.ViewHolder
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.ext.toast
import kotlinx.android.synthetic.main.activity_city_list.*

import java.lang.ref.WeakReference

class CityListActivity : BaseActivity(), CityListContract.View, CommonAdapter.OnItemClickListener {
    private val mPresenter: CityListPresenter by lazy { CityListPresenter() }
    /**
     * The handler holds this activity only through a weak reference, so a pending delayed message
     * does not keep a finished screen alive.
     */
    private var mHandler = CityListHandler(this)

    init {
        // The presenter is attached when the object is constructed, before onCreate, and is
        // detached again in onDestroy.
        mPresenter.attachView(this)
    }

    private class CityListHandler(activity: CityListActivity) : Handler() {
        private var mWeakActivity: WeakReference<CityListActivity>
        init {
            mWeakActivity = WeakReference(activity)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Every message, whatever its what value, runs the timeout check, provided the
            // activity still exists.
            if (mWeakActivity.get() != null) {
                mWeakActivity.get()!!.getCityList()
            }
        }
    }

    var instanceId:String = ""

    override fun onDestroy() {
        // Removes the queued 5-second message before detaching, so the timeout cannot reach a
        // detached presenter.
        mHandler.removeCallbacksAndMessages(null)
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun handlerRxEvent(any: Any) {

    }

    private var mData: ArrayList<City> = ArrayList()

    override fun initTitle(): CharSequence {
        instanceId = intent.getStringExtra("instanceId")
        return getText(R.string.title_activity_choose_city)
    }

    override fun layoutId(): Int = R.layout.activity_city_list

    private val listAdapter: CityListAdapter by lazy {
        CityListAdapter(this@CityListActivity, mData, R.layout.item_city_list)
    }

    override fun initView() {
        rvCityList.layoutManager = LinearLayoutManager(this)
        rvCityList.adapter = listAdapter
        listAdapter.setOnItemClickListener(this)
        refreshLoading.setOnRefreshListener {
            start()
        }
    }

    override fun onItemClick(holder: ViewHolder, obj: Any?, position: Int) {
        if (isFastClick()) return
        // The cast assumes that every item in the adapter is a City.
        val data = obj as City
        val intent = Intent(this, IssueCardActivity::class.java)
        intent.putExtra("instanceId", instanceId)
        intent.putExtra("appCode", data.app_code)
        startActivity(intent)
        // Finishing here means Back from the next screen skips this list.
        finish()
    }

    override fun initData() {

    }

    override fun start() {
        // Pull-to-refresh also calls start(), so each refresh queues another timeout message.
        refreshLoading.isRefreshing = true
        requestPermissionWithCallback(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), object : BaseActivity.PermissionCallback {
            override fun allow() {
                mPresenter.getLocation(ResTool.getTypeByInstanceId(instanceId))
            }

            override fun refuse() {
                getString(R.string.location_fail_msg).toast()
                mPresenter.getCityList(ResTool.getTypeByInstanceId(instanceId), "","")
            }
        })
        // For example, if the location result arrives after 2 s, updateList clears the spinner and
        // the check at 5 s does nothing.
        mHandler.sendEmptyMessageDelayed(1, 5000)
    }

    // Loads the list without a location if the location request is still pending
    private fun getCityList(){
        if(refreshLoading.isRefreshing){
            LogUtils.d("update location for timeout")
            mPresenter.getCityList(ResTool.getTypeByInstanceId(instanceId), "","")
        }
    }

    override fun updateList(list: List<City>) {
        // Clearing the spinner here stops the pending timeout from loading the list a second time.
        refreshLoading.isRefreshing = false
        listAdapter.mData = list
        listAdapter.notifyDataSetChanged()
    }

    override fun showError(msg: String?) {
        msg?.toast()
        refreshLoading.isRefreshing = false
    }

    override fun toLocationSetting() {
        DialogTool.requestGPSDialog(this)
    }
}
