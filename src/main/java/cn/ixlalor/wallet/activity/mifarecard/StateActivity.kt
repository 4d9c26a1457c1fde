/*
 * Shows a result screen picked by the integer "state" extra: 1 is login authorisation success, 2
 * is success and 3 is failure of an "issue" or "delete" action. Any other state, including a
 * missing extra, finishes at once. The main button's action also depends on state, and the screen
 * always closes itself after the button is tapped.
 */
package cn.ixlalor.wallet.activity.mifarecard

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.base.BaseActivity

class StateActivity : BaseActivity() {

    override fun layoutId() = R.layout.activity_state
    override fun initTitle() = ""
    override fun handlerRxEvent(any: Any) {
    }

    override fun initData() {
    }

    override fun initView() {
        // Defaults to -1 when absent, which falls to the else branch and finishes.
        val state = intent.getIntExtra("state", -1)
        val actionType = intent.getStringExtra("actionType")
        when (state) {
            1 -> {
                findViewById<TextView>(R.id.tvTitle).text = getText(R.string.login_auth)
                findViewById<ImageView>(R.id.ivState).setImageResource(R.drawable.ic_state_success)
                findViewById<Button>(R.id.bt_start_enter).text = getText(R.string.next)
            }
            2 -> {
                // An actionType other than "issue" or "delete", or none, leaves the title as the
                // layout has it.
                if (actionType == "issue")
                    findViewById<TextView>(R.id.tvTitle).text = getText(R.string.enter_success)
                else if (actionType == "delete")
                    findViewById<TextView>(R.id.tvTitle).text = getText(R.string.delete_success)
                findViewById<ImageView>(R.id.ivState).setImageResource(R.drawable.ic_state_success)
                findViewById<Button>(R.id.bt_start_enter).text = getText(R.string.confirm)
            }
            3 -> {
                if (actionType == "issue")
                    findViewById<TextView>(R.id.tvTitle).text = getText(R.string.enter_failed)
                else if (actionType == "delete")
                    findViewById<TextView>(R.id.tvTitle).text = getText(R.string.delete_failed)
                findViewById<ImageView>(R.id.ivState).setImageResource(R.drawable.ic_state_fail)
                findViewById<Button>(R.id.bt_start_enter).text = getText(R.string.confirm)
                // Hidden on failure, so the user can leave only through the common-problem link or
                // by going back.
                findViewById<Button>(R.id.bt_start_enter).visibility = View.GONE
            }
            else -> finish()
        }

        findViewById<Button>(R.id.bt_start_enter).setOnClickListener {
            // State 1 goes on to ReaderActivity, 2 goes to the card detail and 3 only closes. The
            // finish after the when runs in every case.
            when (state) {
                1 -> startActivity(Intent(this, ReaderActivity::class.java))
                2 -> {
                    // `this@StateActivity` is required because the local `intent` shadows the
                    // activity's own incoming intent property.
                    val intent = Intent(this@StateActivity, MifareDetailActivity::class.java)
                    intent.putExtra("appCode", this@StateActivity.intent.getStringExtra("appCode"))
                    intent.putExtra("name", this@StateActivity.intent.getStringExtra("name"))
                    startActivity(intent)
                }
                3 -> finish()
            }
            finish()
        }
        findViewById<TextView>(R.id.tv_common_problem).setOnClickListener {
            startActivity(Intent(this, UserGuideActivity::class.java))
        }
    }

    override fun start() {
    }
}
