/*
 * Lists the stored access cards and routes each tap according to the card's state. start resumes
 * any unfinished deletion. It then loads the cards from DoorControlManager, putting state "0"
 * cards first, and asks the presenter for remote data. refreshList seeds the local store from the
 * remote instance ids when the list is empty, and a delayed "updateMifare" event makes
 * handlerRxEvent reload the adapter. The presenter is attached when the object is constructed and
 * detached in onDestroy. initData must run before start and refreshList, because both dereference
 * the adapter it creates.
 */
package cn.ixlalor.wallet.activity.mifarecard

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.adapter.DoorControlAdapter
import cn.ixlalor.wallet.activity.bean.MFCard
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.DialogTool
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.activity.mifarecard.db.DoorControlManager
import cn.ixlalor.wallet.activity.mifarecard.mvp.MFListContract
import cn.ixlalor.wallet.activity.mifarecard.mvp.MFListPresenter
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.base.RxBus
import cn.ixlalor.wallet.base.adapter.CommonAdapter
import cn.ixlalor.wallet.base.adapter.ViewHolder
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.NetworkUtil
import kotlinx.android.synthetic.main.activity_door_card_list.*

@SuppressLint("Registered")
class MifareListActivity : BaseActivity(), MFListContract.View {

    // Although lazy, the init block touches it, so the presenter is created when the activity
    // object is constructed.
    private val mPresenter: MFListPresenter by lazy { MFListPresenter() }
    private var mDoorControlAdapter: DoorControlAdapter? = null

    init {
        mPresenter.attachView(this);
    }

    override fun showError(msg: String?) {}

    override fun refreshList(instanceIds: List<String>?) {
        // Remote ids are used only when the adapter shows no cards. Each id becomes a local card
        // with its default name, the default cover and state "1"; if cards already exist, the
        // remote list is ignored.
        if (mDoorControlAdapter!!.mData.size == 0 && !instanceIds.isNullOrEmpty()) {
            for (instanceId in instanceIds) {
                LogUtils.d(instanceId)
                DoorControlManager.addAccessCard(ResTool.getAppCodeByMFAid(instanceId),
                        ResTool.getDefaultNameByAppCode(ResTool.getAppCodeByMFAid(instanceId)), Constants.defaultCoverNo.toString(), "1")
            }
            // After 2000 ms, handlerRxEvent reloads the adapter from the store that was just
            // filled.
            RxBus.postDelay("updateMifare", 2000)
        }
    }

    override fun initTitle(): CharSequence = getText(R.string.accesscard)

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun initData() {
        val mFCardList = arrayListOf<MFCard>()
        // The adapter starts empty; start and handlerRxEvent replace mData later.
        mDoorControlAdapter = DoorControlAdapter(this, mFCardList, R.layout.adapter_door_background)
        CardList.adapter = mDoorControlAdapter
        mDoorControlAdapter!!.setOnItemClickListener(object : CommonAdapter.OnItemClickListener {
            override fun onItemClick(holder: ViewHolder, obj: Any?, position: Int) {
                val mFCard = obj as  MFCard

                // State "0" opens EnterActivity, "1" opens the detail screen and "-1" resumes
                // deletion; any other state does nothing. parseInt throws if coverNo is not
                // numeric.
                when(mFCard.state){
                    "0" -> {
                        val intent = Intent(this@MifareListActivity, EnterActivity::class.java)
                        intent.putExtra("appCode", mFCard.appCode)
                        startActivity(intent)
                    }
                    "1" -> {
                        val intent = Intent(this@MifareListActivity, MifareDetailActivity::class.java)
                        intent.putExtra("appCode", mFCard.appCode)
                        intent.putExtra("coverNo", Integer.parseInt(mFCard.coverNo))
                        intent.putExtra("name", mFCard.cardName)
                        startActivity(intent)
                    }
                    "-1" -> {
                        if(!NetworkUtil.isNetworkAvailable(this@MifareListActivity)) {
                            DialogTool.showNetError()
                            // This return leaves only onItemClick, so no screen opens without
                            // network.
                            return
                        }
                        val intent = Intent(this@MifareListActivity, MifareProgressActivity::class.java)
                        intent.putExtra("appCode", mFCard.appCode)
                        intent.putExtra("actionType", "delete")
                        startActivity(intent)
                    }
                }
            }
        })

    }

    override fun initView() {
        CardList.layoutManager = LinearLayoutManager(this)
    }

    override fun start() {
        // Unlike the detail screen, this does not check appCode and does not finish. Without
        // network, the deletion is not resumed; the list and the remote fetch still load.
        if(Constants.deletingCard != "" && ConfigTool.isLocalCardExist(Constants.deletingCard)){
            if(!NetworkUtil.isNetworkAvailable(this)) {
                DialogTool.showNetError()
            } else {
                LogUtils.d("continue to deleting: " + Constants.deletingCard)
                val intent = Intent(this, MifareProgressActivity::class.java)
                intent.putExtra("appCode", ResTool.getAppCodeByMFAid(Constants.deletingCard))
                intent.putExtra("actionType", "delete")
                startActivity(intent)
            }
        }

        val list: MutableList<MFCard> = DoorControlManager.queryAccessCardList().toMutableList()
        // An empty query leaves the adapter's current data untouched.
        if(!list.isEmpty()) {
            if(list.size > 1) {
                // sortBy on a Boolean puts false before true, and the sort is stable; for example,
                // states [1, 0, -1, 0] become [0, 0, 1, -1].
                list.sortBy { it.state != "0" }
            }
            mDoorControlAdapter!!.mData = list
            mDoorControlAdapter!!.notifyDataSetChanged()
        }

        mPresenter.getRemoteData()
    }

    override fun handlerRxEvent(any: Any) {
        if(any == "updateMifare"){
            LogUtils.d("updateMifare List")
            val list: MutableList<MFCard> = DoorControlManager.queryAccessCardList().toMutableList()
            // Unlike start, this reload neither sorts nor skips an empty result, so "0" cards keep
            // store order and an empty store clears the list.
            mDoorControlAdapter!!.mData = list
            mDoorControlAdapter!!.notifyDataSetChanged()

        }
    }

    // Taking a View parameter lets this serve as a layout onClick handler; it opens
    // SelectedActivity.
    fun btnClick(view: View) {
        val intent = Intent(this, SelectedActivity::class.java)
        startActivity(intent)
    }

    override fun layoutId(): Int {
        return R.layout.activity_door_card_list
    }


}
