/*
 * Builds a screen listing the transit cards whose cached status reads "2" and opens a detail
 * screen for the card the user taps. initData checks a fixed list of SeConstants AIDs through
 * ConfigTool and fills mData. initView then binds mData to the rvCards RecyclerView through a
 * lazily created LocalCardAdapter and registers this activity as its click listener. The adapter
 * captures mData when it is first created, so initData must run before initView. A tap sends the
 * card's instanceId and isDefault to CardDetailActivity as intent extras.
 */
package cn.ixlalor.wallet.activity

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.adapter.LocalCardAdapter
import cn.ixlalor.wallet.activity.bean.Card
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.base.adapter.CommonAdapter
import cn.ixlalor.wallet.base.adapter.ViewHolder
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.utils.LogUtils
import kotlinx.android.synthetic.main.activity_local_card.*

class LocalCardActivity : BaseActivity(), CommonAdapter.OnItemClickListener {
    private var TAG = "LocalCardActivity"
    // The lazy delegate builds the adapter on its first access, and only then, so the adapter
    // holds whichever list mData refers to at that moment. Reassigning mData later does not reach
    // the adapter.
    private  val listAdapter by lazy {
        LocalCardAdapter(this,mData)
    }
    // Accessing this lateinit property before initData assigns it throws
    // UninitializedPropertyAccessException, and listAdapter's lazy initializer would fail the same
    // way.
    private lateinit var mData : ArrayList<Card>
    override fun initTitle(): CharSequence {
        return getText(R.string.title_activity_local_cards)
    }

    override fun start() {

    }

    // Collects every card whose cached status is "2" (installed)
    override fun initData() {
        // Each call starts from an empty list, so if initData runs again, cards from an earlier
        // pass are not kept.
        mData = ArrayList()
        // The comparison calls equals on the literal, so a null status from ConfigTool gives false
        // and that AID is skipped without an exception. The checks run in a fixed order, and that
        // order becomes the row order, for example SHT_MOC first and DL last when both match. The
        // Card stores the result of a second status read, not the value just compared.
        if ("2".equals(ConfigTool.getCacheCardStatus(SeConstants.SHT_MOC_AID))) {
            mData.add(Card(SeConstants.SHT_MOC_AID,ConfigTool.getCacheCardStatus(SeConstants.SHT_MOC_AID)))
        }
        if ("2".equals(ConfigTool.getCacheCardStatus(SeConstants.BJ_MOT_AID))) {
            mData.add(Card(SeConstants.BJ_MOT_AID,ConfigTool.getCacheCardStatus(SeConstants.BJ_MOT_AID)))
        }
        if ("2".equals(ConfigTool.getCacheCardStatus(SeConstants.BJ_AID))) {
            mData.add(Card(SeConstants.BJ_AID,ConfigTool.getCacheCardStatus(SeConstants.BJ_AID)))
        }
        if ("2".equals(ConfigTool.getCacheCardStatus(SeConstants.SZT_AID))) {
            mData.add(Card(SeConstants.SZT_AID,ConfigTool.getCacheCardStatus(SeConstants.SZT_AID)))
        }
        if ("2".equals(ConfigTool.getCacheCardStatus(SeConstants.LNT_AID))) {
            mData.add(Card(SeConstants.LNT_AID,ConfigTool.getCacheCardStatus(SeConstants.LNT_AID)))
        }
        if ("2".equals(ConfigTool.getCacheCardStatus(SeConstants.LNT_2in1_AID))) {
            mData.add(Card(SeConstants.LNT_2in1_AID,ConfigTool.getCacheCardStatus(SeConstants.LNT_2in1_AID)))
        }
        if ("2".equals(ConfigTool.getCacheCardStatus(SeConstants.WH_AID))) {
            mData.add(Card(SeConstants.WH_AID,ConfigTool.getCacheCardStatus(SeConstants.WH_AID)))
        }
        if ("2".equals(ConfigTool.getCacheCardStatus(SeConstants.SUZHOU_MOT_AID))) {
            mData.add(Card(SeConstants.SUZHOU_MOT_AID,ConfigTool.getCacheCardStatus(SeConstants.SUZHOU_MOT_AID)))
        }
        if ("2".equals(ConfigTool.getCacheCardStatus(SeConstants.HEFEI_AID))) {
            mData.add(Card(SeConstants.HEFEI_AID,ConfigTool.getCacheCardStatus(SeConstants.HEFEI_AID)))
        }
        if ("2".equals(ConfigTool.getCacheCardStatus(SeConstants.HRB_AID))) {
            mData.add(Card(SeConstants.HRB_AID,ConfigTool.getCacheCardStatus(SeConstants.HRB_AID)))
        }
        if ("2".equals(ConfigTool.getCacheCardStatus(SeConstants.ZZ_AID))) {
            mData.add(Card(SeConstants.ZZ_AID,ConfigTool.getCacheCardStatus(SeConstants.ZZ_AID)))
        }
        if ("2".equals(ConfigTool.getCacheCardStatus(SeConstants.XM_AID))) {
            mData.add(Card(SeConstants.XM_AID,ConfigTool.getCacheCardStatus(SeConstants.XM_AID)))
        }
        if ("2".equals(ConfigTool.getCacheCardStatus(SeConstants.QDT_AID))) {
            mData.add(Card(SeConstants.QDT_AID,ConfigTool.getCacheCardStatus(SeConstants.QDT_AID)))
        }
        if ("2".equals(ConfigTool.getCacheCardStatus(SeConstants.NB_AID))) {
            mData.add(Card(SeConstants.NB_AID,ConfigTool.getCacheCardStatus(SeConstants.NB_AID)))
        }
        if ("2".equals(ConfigTool.getCacheCardStatus(SeConstants.GXGM_AID))) {
            mData.add(Card(SeConstants.GXGM_AID,ConfigTool.getCacheCardStatus(SeConstants.GXGM_AID)))
        }
        if ("2".equals(ConfigTool.getCacheCardStatus(SeConstants.HAINAN_AID))) {
            mData.add(Card(SeConstants.HAINAN_AID,ConfigTool.getCacheCardStatus(SeConstants.HAINAN_AID)))
        }
        if ("2".equals(ConfigTool.getCacheCardStatus(SeConstants.XAHZ_AID))) {
            mData.add(Card(SeConstants.XAHZ_AID,ConfigTool.getCacheCardStatus(SeConstants.XAHZ_AID)))
        }
        if ("2".equals(ConfigTool.getCacheCardStatus(SeConstants.JLIN_AID))) {
            mData.add(Card(SeConstants.JLIN_AID,ConfigTool.getCacheCardStatus(SeConstants.JLIN_AID)))
        }
        if ("2".equals(ConfigTool.getCacheCardStatus(SeConstants.SJZ_AID))) {
            mData.add(Card(SeConstants.SJZ_AID,ConfigTool.getCacheCardStatus(SeConstants.SJZ_AID)))
        }
        if ("2".equals(ConfigTool.getCacheCardStatus(SeConstants.TZ_2in1_MOC_AID))) {
            mData.add(Card(SeConstants.TZ_2in1_MOC_AID,ConfigTool.getCacheCardStatus(SeConstants.TZ_2in1_MOC_AID)))
        }
        if ("2".equals(ConfigTool.getCacheCardStatus(SeConstants.DL_AID))) {
            mData.add(Card(SeConstants.DL_AID,ConfigTool.getCacheCardStatus(SeConstants.DL_AID)))
        }
        // Logs the final list, which is empty when no AID matched; an empty list leaves the
        // RecyclerView with no rows.
        LogUtils.d(TAG, "返回给卡券的已安装公交卡列表: $mData")
    }

    override fun initView() {
        // LinearLayoutManager with no further arguments lays the rows out in a single vertical
        // column.
        rvCards.layoutManager = LinearLayoutManager(this)
        rvCards.adapter = listAdapter
        // The adapter calls back into onItemClick below with the row's holder, bound object and
        // position.
        listAdapter.setOnItemClickListener(this)
    }

    override fun layoutId(): Int {
        return R.layout.activity_local_card
    }

    override fun handlerRxEvent(any: Any) {

    }

    override fun onItemClick(holder: ViewHolder, obj: Any?, position: Int) {
        // Taps that isFastClick reports as too quick are dropped, so rapid repeat taps do not
        // stack several detail screens.
        if (isFastClick()) {
            return
        }
        // The unchecked cast throws if obj is null or not a Card. Rows come from mData, which
        // holds only Card objects.
        var card: Card = obj as Card
        var intent = Intent(this, CardDetailActivity::class.java)
            // CardDetailActivity reads these extras under the keys "instanceId" and "isDefault",
            // so changing a key here means changing it there too.
            intent.putExtra("instanceId",card.instanceId)
            intent.putExtra("isDefault",card.isDefault)
            startActivity(intent)
    }

}
