/*
 * Lists the transit cards the phone's secure element can hold and routes taps to the matching card
 * page. initData builds a fixed list of AIDs with cached statuses, sorted so installed cards ("2")
 * come first. The presenter callbacks later overwrite each card's installStatus and redraw the
 * shared adapter. A tap opens the card detail for "2" and the issue page for "0" or "1". For VFC
 * AIDs, the issue page also waits on the AMSD creation result that showResult records in
 * amsdCreateState.
 */
package cn.ixlalor.wallet.activity

import android.app.ActivityOptions
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.View
import cn.ixlalor.wallet.AppTrackerHelper
import cn.ixlalor.wallet.BuildConfig
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.adapter.CardListAdapter
import cn.ixlalor.wallet.activity.bean.Card
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.activity.mvp.CardListContract
import cn.ixlalor.wallet.activity.mvp.CardListPresenter
import cn.ixlalor.wallet.activity.mvp.CreateAmsdContract
import cn.ixlalor.wallet.activity.mvp.CreateAmsdPresenter
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.base.adapter.CommonAdapter
import cn.ixlalor.wallet.base.adapter.ViewHolder
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.utils.DeviceUtil
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.ext.toast
import java.lang.ref.WeakReference

class CardListActivity : BaseActivity(), CardListContract.View, CommonAdapter.OnItemClickListener, CreateAmsdContract.View {

    val TAG = "CardListActivity"

    private lateinit var mData: ArrayList<Card>

    /**
     * Both presenters are lazy, but the init block below forces them while the activity is being
     * constructed, so the view is attached before any lifecycle callback reaches them.
     */
    private val mPresenter: CardListPresenter by lazy { CardListPresenter() }

    private val mAmsdPresenter: CreateAmsdPresenter by lazy { CreateAmsdPresenter() }

    init {
        mPresenter.attachView(this)
        mAmsdPresenter.attachView(this)
    }


    //0:请求中; 1:请求成功; 2:请求失败
    var amsdCreateState = 0;

    /**
     * Only the exact strings "Success" and "Fail" end the request. Any other message resets the
     * state to 0, so taps on VFC cards show the "please wait" toast again.
     */
    override fun showResult(msg: String) {
        if (msg == "Success") {
            amsdCreateState = 1;
        } else if (msg == "Fail") {
            amsdCreateState = 2;
        } else {
            amsdCreateState = 0;
        }
    }


    override fun showError(msg: String) {

    }

    /**
     * The lazy init reads the lateinit mData, so initData must run before anything touches
     * listAdapter, or it throws UninitializedPropertyAccessException.
     */
    private val listAdapter by lazy { CardListAdapter(this, mData, R.layout.item_card_list) }

    override fun refreshList() {
        listAdapter.notifyDataSetChanged()
    }

    override fun initTitle(): CharSequence = getText(R.string.app_name)

    /**
     * Holds the activity only weakly, so a pending run does not keep a destroyed activity alive.
     * If it has been collected, run does nothing.
     */
    class CreateAmsdThread(cardListActivity: CardListActivity) : Thread() {

        private var mWeakActivity: WeakReference<CardListActivity>

        init {
            mWeakActivity = WeakReference(cardListActivity)
        }

        override fun run() {
            super.run()
            val activity = mWeakActivity.get()
            activity?.handlerAmsd()

        }
    }


    /**
     * Detaches both presenters before the base teardown so that late results no longer call back
     * into this view.
     */
    override fun onDestroy() {
        mPresenter.detachView()
        mAmsdPresenter.detachView()
        super.onDestroy()
    }

    override fun layoutId(): Int {
        LogUtils.e(intent.action)
        return R.layout.activity_card_list
    }


    override fun initData() {

        // AMSD creation starts before the list is built, so amsdCreateState can leave 0 while the
        // user is still browsing.
        mAmsdPresenter.createAmsd()


        mData = ArrayList()
        // Devices whose version string contains "A30" get only the SZT and LNT cards. Every other
        // device gets the full list below.
        if (DeviceUtil.getMobileVersion().contains("A30")) {
            mData.add(Card(SeConstants.SZT_AID, ConfigTool.getCacheCardStatus(SeConstants.SZT_AID)))
            mData.add(Card(SeConstants.LNT_AID, ConfigTool.getCacheCardStatus(SeConstants.LNT_AID)))
        } else {
            mData.add(Card(SeConstants.SHT_MOC_AID, ConfigTool.getCacheCardStatus(SeConstants.SHT_MOC_AID)))
            // A locally issued BJ card replaces the BJ_MOT entry and is shown as installed ("2")
            // without reading the cache. The LNT branch below does the same for LNT_2in1.
            if (ConfigTool.isLocalCardExist(SeConstants.BJ_AID)) {
                mData.add(Card(SeConstants.BJ_AID, "2"))
            } else {
                mData.add(Card(SeConstants.BJ_MOT_AID, ConfigTool.getCacheCardStatus(SeConstants.BJ_MOT_AID)))
            }
            mData.add(Card(SeConstants.SZT_AID, ConfigTool.getCacheCardStatus(SeConstants.SZT_AID)))
            if (ConfigTool.isLocalCardExist(SeConstants.LNT_AID)) {
                mData.add(Card(SeConstants.LNT_AID, "2"))
            } else {
                mData.add(Card(SeConstants.LNT_2in1_AID, ConfigTool.getCacheCardStatus(SeConstants.LNT_2in1_AID)))
            }
            mData.add(Card(SeConstants.WH_AID, ConfigTool.getCacheCardStatus(SeConstants.WH_AID)))
            mData.add(Card(SeConstants.SUZHOU_MOT_AID, ConfigTool.getCacheCardStatus(SeConstants.SUZHOU_MOT_AID)))
            mData.add(Card(SeConstants.HEFEI_AID, ConfigTool.getCacheCardStatus(SeConstants.HEFEI_AID)))
            mData.add(Card(SeConstants.HRB_AID, ConfigTool.getCacheCardStatus(SeConstants.HRB_AID)))
            mData.add(Card(SeConstants.ZZ_AID, ConfigTool.getCacheCardStatus(SeConstants.ZZ_AID)))
            mData.add(Card(SeConstants.XM_AID, ConfigTool.getCacheCardStatus(SeConstants.XM_AID)))
            mData.add(Card(SeConstants.QDT_AID, ConfigTool.getCacheCardStatus(SeConstants.QDT_AID)))
            mData.add(Card(SeConstants.TZ_2in1_MOC_AID, ConfigTool.getCacheCardStatus(SeConstants.TZ_2in1_MOC_AID)))
            mData.add(Card(SeConstants.DL_AID, ConfigTool.getCacheCardStatus(SeConstants.DL_AID)))
            mData.add(Card(SeConstants.XAHZ_AID, ConfigTool.getCacheCardStatus(SeConstants.XAHZ_AID)))
            mData.add(Card(SeConstants.GXGM_AID, ConfigTool.getCacheCardStatus(SeConstants.GXGM_AID)))
            mData.add(Card(SeConstants.JLIN_AID, ConfigTool.getCacheCardStatus(SeConstants.JLIN_AID)))
            mData.add(Card(SeConstants.HAINAN_AID, ConfigTool.getCacheCardStatus(SeConstants.HAINAN_AID)))
            mData.add(Card(SeConstants.SJZ_AID, ConfigTool.getCacheCardStatus(SeConstants.SJZ_AID)))
        }
        mData.let {
            if (it.size > 1) {
                // Sorting on the boolean puts false (installed) before true. sortBy is stable, so
                // other cards keep their order: [A:"0", B:"2", C:"0"] becomes [B, A, C].
                it.sortBy {
                    it.installStatus != "2"
                }
            }
        }
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.rvCardList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvCardList).adapter = listAdapter
        listAdapter.setOnItemClickListener(this)
    }

    override fun start() {
        // Kicks off the presenter's environment check and data request. Results come back through
        // the refresh callbacks in this class.
        mPresenter.checkWalletEnvAndRequestData()

        AppTrackerHelper.sendEvent(AppTrackerHelper.trans_ent, 1)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.toolbar_menu, menu)
        // The listener returns false for every item, including the FAQ entry, which it opens with
        // type 1.
        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_faq -> {
                    startActivity(Intent(this, FaqActivity::class.java)
                            .apply {
                                putExtra("type", 1)
                            })
                }
            }
            false
        }
        return super.onCreateOptionsMenu(menu)
    }


    /**
     * 根据远端AID列表更新卡片状态，不在列表中的卡片标记为不可用
     */
    override fun refreshCardListByRemoteAid(aids: List<String>) {
        // VFC AIDs always become "-1" here. In a debug build every card becomes "-1", so only
        // release builds mark unlisted non-VFC cards as "4". onItemClick ignores both "-1" and
        // "4".
        for (item in listAdapter.mData) {
            if (ResTool.isVfcAid(item.instanceId)){
                item.installStatus = "-1"
            } else if (aids.contains(item.instanceId) || "debug" == BuildConfig.BUILD_TYPE) {
                item.installStatus = "-1"
            } else {
                item.installStatus = "4"
            }
        }
    }

    /**
     * Example: an AID in aids becomes "2". A VFC AID missing from aids with vfcMap value 4 becomes
     * "4". Any other value, or a missing key (null), gives "0", the same as for a non-VFC card.
     */
    override fun refreshInstalledCardByRemoteAid(aids: List<String>, vfcMap: Map<String, Int>) {
        for (item in listAdapter.mData) {
            if (aids.contains(item.instanceId)) {   //item.instanceId在已下载卡列表中，说明已下载
                item.installStatus = "2"
            } else {
                item.installStatus = "-1"
            }
            if (item.installStatus == "-1") {
                if (ResTool.isVfcAid(item.instanceId)){     //非商城aid
                    if (vfcMap[item.instanceId] == 4) {
                        item.installStatus = "4"
                    } else {
                        item.installStatus = "0"
                    }
                } else {
                    item.installStatus = "0"
                }
            }
            // Every status is written back, so the next initData starts from these values instead
            // of stale ones.
            ConfigTool.setCacheCardStatus(item.instanceId, item.installStatus)
        }

        mData.let {
            if (it.size > 1) {
                it.sortBy { item ->
                    item.installStatus != "2"
                }
            }
        }
        listAdapter.notifyDataSetChanged()
    }

    /**
     * 卡片点击事件通知回调
     * <p>
     * 1）：当卡片状态为-1时，按钮和响应操作全部无效
     * 2）：当卡片状态为 2 时，按钮显示Manage，响应操作：跳转到卡片详情界面
     * 3）：当卡片可以下载时，按钮显示Add，响应操作：跳转到开卡界面
     */
    override fun onItemClick(holder: ViewHolder, obj: Any?, position: Int) {
        LogUtils.d(TAG, "onItemClick position: $position")
        // Repeated taps inside the debounce window are dropped before any navigation.
        if (isFastClick())
            return

        (obj as Card).apply {
            if (obj.installStatus == "2") {
                // The card view is passed as the shared element "card_icon" so the detail screen
                // can animate from it.
                startActivity(Intent(this@CardListActivity, CardDetailActivity::class.java)
                        .apply {
                            putExtra("instanceId", obj.instanceId)
                            putExtra("isDefault", obj.isDefault)
                        }, ActivityOptions.makeSceneTransitionAnimation(this@CardListActivity, holder.findView<View>(R.id.card), "card_icon").toBundle())
            } else if (obj.installStatus == "0" || obj.installStatus == "1") {
                // This relies on the installed-first sort: if index 4 is installed, the first five
                // cards all are, so issuing a sixth from position 5 or later is refused. Positions
                // 0–4 skip this check.
                if (position >= 5) {
                    if (listAdapter.mData[4].installStatus == "2") {
                        getString(R.string.card_limit_tip).toast()
                        return
                    }
                }

                if (ResTool.isVfcAid(listAdapter.mData[position].instanceId)){

                    // State 2 reports an init failure and state 0 asks the user to wait. Only
                    // state 1 lets a VFC card reach the issue page.
                    if (amsdCreateState == 2) {
                        "芯片初始化异常，请联系后台管理人员!".toast()
                    } else if (amsdCreateState == 0) {
                        "芯片正在初始化，请稍后".toast()
                    } else {
                        mPresenter.toIssueCardPage(obj.instanceId)
                    }
                } else {
                    mPresenter.toIssueCardPage(obj.instanceId)
                }
            }
        }

    }


    override fun handlerRxEvent(any: Any) {

        LogUtils.d("cardlist - handler RX event in CardList " + any)
        // The event is matched as a string. Each check is independent, and an unknown event does
        // nothing.
        any.let {
            if (it == "exitApp") {
                finish()
            }

            if (it == "updateList") {
                // Re-fetches the remote card list through the presenter after an update event.
                mPresenter.getRemoteCardList()
            }

            // The guard stops a second local BJ card from being inserted; as in initData it takes
            // the BJ_MOT slot at index 1, and installed cards move to the front.
            if (it == "addLocalBJCard" && !ConfigTool.isLocalCardExist(SeConstants.BJ_AID)) {
                mData.removeAll { card -> card.instanceId == SeConstants.BJ_MOT_AID }
                mData.add(1, Card(SeConstants.BJ_AID, "2"))
                mData.sortBy { card -> card.installStatus != "2" }
                ConfigTool.cacheNewIssueCard(SeConstants.BJ_AID)
                listAdapter.notifyDataSetChanged()
            }

            if (it == "deleteSuccess" || it == "deleteSuccessForAidl") {
                // Either delete event makes the presenter fetch the installed card list again.
                mPresenter.getInstalledCardList()
            }
        }
    }


    /**
     * Called from CreateAmsdThread's run, so createAmsd starts on that worker thread, not the UI
     * thread.
     */
    private fun handlerAmsd() {
        mAmsdPresenter.createAmsd()
    }


}
