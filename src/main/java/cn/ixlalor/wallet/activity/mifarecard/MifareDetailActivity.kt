/*
 * Shows one access card's detail screen (its name, its cover image and a tip that depends on the
 * card's state) from launch extras and DoorControlManager data. initData reads appCode, coverNo
 * and name from the intent. If an unfinished deletion belongs to this card, it hands off to
 * MifareProgressActivity instead. initView draws the screen and wires the rename and cover
 * buttons. Each edit is saved through DoorControlManager and announced with "updateMifare" and
 * "updateNameOrCover" on RxBus, and cover changes arrive back through onActivityResult from
 * EditBackgroundActivity.
 */
package cn.ixlalor.wallet.activity.mifarecard

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.DialogTool
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.activity.mifarecard.db.DoorControlManager
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.base.RxBus
import cn.ixlalor.wallet.utils.CommonConstants
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.NetworkUtil
import kotlinx.android.synthetic.main.activity_edit_door.*

class MifareDetailActivity : BaseActivity() {

    private var TAG = "MifareDetailActivity"
    var appCode : String? = ""
    private var instanceId = ""
    private var coverNo = Constants.defaultCoverNo
    var name : String? = ""

    override fun initTitle(): CharSequence {
        return getString(R.string.accesscard_detail)
    }

    override fun initData() {
        appCode = intent.getStringExtra("appCode")
        // A missing "coverNo" extra leaves the default cover number in place.
        coverNo = intent.getIntExtra("coverNo", Constants.defaultCoverNo)
        if(intent.action != null && intent.action == "cn.ixlalor.wallet.action.MIFARE_DETAIL"){
            LogUtils.d(TAG, "Mifaredetail action: " + intent.action)
        }
        LogUtils.d(TAG, "Mifaredetail coverNo: " + coverNo)
        name = intent.getStringExtra("name")
        // appCode!! throws if the launching intent carried no "appCode" extra.
        instanceId = ResTool.getMFAidByAppCode(appCode!!)

        // A deletion is resumed only when deletingCard is non-empty, that card still exists
        // locally, and it maps to this screen's appCode; deletions of other cards are left alone.
        if(Constants.deletingCard != "" &&
                ConfigTool.isLocalCardExist(Constants.deletingCard) &&
                appCode == ResTool.getAppCodeByMFAid(Constants.deletingCard)){
            if(!NetworkUtil.isNetworkAvailable(this)) {
                DialogTool.showNetError()
                // Without network the error dialog is shown and the screen stays open as an
                // ordinary detail view; the deletion is not resumed.
                return
            }
            LogUtils.d("continue to deleting: " + Constants.deletingCard)
            val intent = Intent(this, MifareProgressActivity::class.java)
            intent.putExtra("appCode", ResTool.getAppCodeByMFAid(Constants.deletingCard))
            intent.putExtra("actionType", "delete")
            startActivity(intent)
            // Finishing removes this screen from the back stack, so leaving the progress screen
            // does not return to the detail of a card being deleted.
            finish()
        }

    }

    override fun initView() {
        // If the stored cover number makes the lookup or drawable load throw, the default cover is
        // drawn instead, and coverNo is reset so the cover editor also starts from the default.
        try {
            ivCard.foreground = getDrawable(ResTool.getCoverByNo(coverNo))
        }catch (e:Exception){
            e.printStackTrace()
            LogUtils.e(TAG, "Mifaredetail coverNo exception: " + coverNo)
            coverNo = Constants.defaultCoverNo
            ivCard.foreground = getDrawable(ResTool.getCoverByNo(coverNo))
        }
        tv_name_content.text = name
        tv_door_name.text = name
        tv_door_name.visibility = View.VISIBLE

        if(appCode != null){
            // State -1 shows the invalid-card tip, 0 shows the input tip, and any other value
            // hides the tip.
            if(DoorControlManager.queryStateByAppCode(appCode!!) == -1){
                tv_door_tips.visibility = View.VISIBLE
                tv_door_tips.text = getString(R.string.invalid_card_tips)
            }else if(DoorControlManager.queryStateByAppCode(appCode!!) == 0){
                tv_door_tips.text = getString(R.string.input_tips)
                tv_door_tips.visibility = View.VISIBLE
            }else{
                //hide the door tips
                tv_door_tips.visibility = View.GONE
            }
        }
        initListener()
    }

    private fun initListener() {
        editName.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // name!! throws if no "name" extra was given. On confirm, both labels and the
                // field take the new text, it is saved by appCode, and the events make listeners
                // such as the card list reload.
                DialogTool.requestInputDialog(this@MifareDetailActivity, name!!){
                    tv_name_content.text = it
                    tv_door_name.text = it
                    name = it
                    DoorControlManager.updateAccessName(appCode!!, it.toString())
                    RxBus.post("updateMifare")
                    RxBus.post("updateNameOrCover")
                }
            }
        })

        selectCover.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@MifareDetailActivity, EditBackgroundActivity::class.java)
                intent.putExtra("coverNo", coverNo)
                intent.putExtra("name", name)
                intent.putExtra("appCode", appCode)
                // The editor receives the current cover, name and appCode, and its answer arrives
                // in onActivityResult under this request code.
                startActivityForResult(intent, CommonConstants.request_mifare_edit_background)
            }
        })
    }

    override fun start() {
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Success is recognised only when the result code equals the request constant, not
        // RESULT_OK.
        if(requestCode == CommonConstants.request_mifare_edit_background
                && resultCode == CommonConstants.request_mifare_edit_background){
            // If the result lacks "coverNo", the current cover number is kept.
            val newCoverNo = data!!.getIntExtra("coverNo", coverNo)
            coverNo = newCoverNo
            ivCard.foreground = getDrawable(ResTool.getCoverByNo(newCoverNo))

            //update data
            DoorControlManager.updateAccessCover(appCode!!, newCoverNo)
            RxBus.post("updateMifare")
            RxBus.post("updateNameOrCover")
        }else if(requestCode == CommonConstants.request_mifare_delete
                && resultCode == CommonConstants.request_mifare_delete){
            // A delete flow that reports request_mifare_delete as both codes closes this detail
            // screen.
            finish()
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_card_detail, menu)
        val item = menu.findItem(R.id.action_used_skill)
        item.isVisible = true
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
            }
            R.id.action_used_skill -> {
                startActivity(Intent(this, UserGuideActivity::class.java))
            }
            R.id.action_delete_app -> {
                // The delete confirmation and what follows it are handled by DialogTool for this
                // appCode.
                DialogTool.requestDeleteDialog(this, appCode!!)
            }
        }
        // Every item, home included, also falls through to the base handling.
        return super.onOptionsItemSelected(item)
    }

    override fun handlerRxEvent(any: Any) {
    }

    override fun layoutId(): Int {
        return R.layout.activity_edit_door
    }

}
