/*
 * Collects a name and an identity number, checks that neither is empty, and hands them to
 * IdentityPresenter for verification. The presenter answers through showLoginSuccess or
 * showLoginFailed. showLoginSuccess opens StateActivity with state 1 and closes this screen.
 * showLoginFailed shows an error tip. Any edit to either field hides the tip again.
 */
package cn.ixlalor.wallet.activity.mifarecard

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import cn.ixlalor.wallet.AppTrackerHelper
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.mifarecard.mvp.IdentityContract
import cn.ixlalor.wallet.activity.mifarecard.mvp.IdentityPresenter
import cn.ixlalor.wallet.base.BaseActivity

class IdentityActivity : BaseActivity(), IdentityContract.View, TextWatcher, View.OnClickListener {

    private lateinit var mEtName: EditText
    private lateinit var mEtIdentity: EditText
    private lateinit var mTvTip: TextView  // 输入校验提示
    private lateinit var mBtCommit: Button


    /**
     * Created and attached in initData, then detached and cleared in onDestroy. onClick relies on
     * initData having run first.
     */
    private var mPresenter: IdentityPresenter? = null

    companion object {
        private val TAG = "IdentityActivity"
    }

    override fun initTitle(): CharSequence {
        return " "
    }

    override fun initData() {
        mPresenter = IdentityPresenter()
        mPresenter!!.attachView(this)
    }

    override fun initView() {
        mEtName = findViewById(R.id.et_login_name)
        mEtIdentity = findViewById(R.id.et_login_identity)
        mTvTip = findViewById(R.id.tv_login_tip)
        mBtCommit = findViewById(R.id.bt_login_commit)
        // The activity itself watches both fields, so typing in either one hides the tip through
        // onTextChanged.
        mEtName.addTextChangedListener(this)
        mEtIdentity.addTextChangedListener(this)
    }

    override fun start() {
        mBtCommit.setOnClickListener(this)
    }

    override fun showLoginSuccess() {
        val intent = Intent(this, StateActivity::class.java)
        intent.putExtra("state", 1)
        startActivity(intent)
        finish()
    }

    override fun showLoginFailed() {
        mTvTip.text = getString(R.string.login_tips1)
        mTvTip.visibility = View.VISIBLE
    }

    override fun handlerRxEvent(any: Any) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        mTvTip.visibility = View.GONE
    }

    override fun afterTextChanged(s: Editable) {

    }

    override fun onClick(v: View) {
        if ("release" == "debug") {
            showLoginSuccess()
            return
        }
        when (v.id) {
            R.id.bt_login_commit -> {
                val name: String = mEtName.text.toString()
                val identity: String = mEtIdentity.text.toString()
                // An empty field shows login_tips without calling the presenter. For example, a
                // filled name with a blank identity stops here.
                if (name.isEmpty() || identity.isEmpty()) {
                    mTvTip.text = getString(R.string.login_tips)
                    mTvTip.visibility = View.VISIBLE
                } else {
                    // 如果name identity 均不为空
                    AppTrackerHelper.sendEvent(AppTrackerHelper.acc_cert, 1)
                    // The tracking event is sent before verification, so it counts every attempt,
                    // whether it passes or fails.
                    mPresenter!!.checkData(name, identity)
                }
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_login
    }

    /**
     * Detaches the presenter and drops the reference; the null check makes a repeated call do
     * nothing.
     */
    override fun onDestroy() {
        if (mPresenter != null) {
            mPresenter!!.detachView()
            mPresenter = null
        }
        super.onDestroy()
    }

}
