/*
 * Handles binding a phone number by verification code. initView wires the phone field's clear icon
 * and focus listener, which clears the phone error. btnClick first requires a non-empty phone
 * number, then either asks the presenter to start a countdown and send a code, or submits the
 * phone and code. The presenter reports back through updateTimer, showError and success.
 */
package cn.ixlalor.wallet.activity

import android.view.View

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.mvp.PhoneVerifyContract
import cn.ixlalor.wallet.activity.mvp.PhoneVerifyPresenter
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.utils.ext.toast
import cn.ixlalor.wallet.view.OnDrawableClickListener
import kotlinx.android.synthetic.main.activity_verify_phone.*

import java.util.regex.Pattern

class PhoneVerifyActivity : BaseActivity(), PhoneVerifyContract.View {
    private val mPresenter: PhoneVerifyPresenter by lazy { PhoneVerifyPresenter() }

    private var phoneNumber: String = ""
    private var code: String = ""

    /**
     * Anchored on both ends, so find() must match the whole input: a leading 1, a two-character
     * prefix from the alternatives, then exactly 8 digits, 11 digits in all; e.g. "13812345678"
     * passes through "38" and "12345678".
     */
    private val phoneNumberReg = "^1([3456789][0-9]|4[579]|66|7[0135678]|9[89])[0-9]{8}$"

    /**
     * The presenter is attached when the activity is constructed and detached in onDestroy, so
     * view callbacks cannot arrive after destruction.
     */
    init {
        mPresenter.attachView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun initTitle(): CharSequence {
        return getText(R.string.title_activity_binding)
    }

    override fun initData() {
    }

    override fun initView() {
        etPhoneNumber.setCall(object : OnDrawableClickListener {
            override fun onClick(v: View) {
                etPhoneNumber.setText("")
            }
        })
        etPhoneNumber.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                tilPhoneWrapper.isErrorEnabled = false
                tilPhoneWrapper.error = null
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_verify_phone
    }

    override fun start() {

    }

    fun btnClick(view: View) {
        if (isFastClick()) {
            return
        }
        // Both buttons go through this empty check, so submitting a code also needs a non-empty
        // phone field.
        phoneNumber = etPhoneNumber.text.toString()
        if (phoneNumber.isEmpty()) {
            tilPhoneWrapper.isErrorEnabled = true
            tilPhoneWrapper.error = getString(R.string.phone_number_not_null)
            return
        }
        when (view.id) {

            R.id.tvLoad -> {//获取验证码
                var pattern = Pattern.compile(phoneNumberReg)
                if (pattern.matcher(etPhoneNumber.text.toString()).find()) {
                    etVerificationCode.isFocusable = true
                    // The code button stays disabled until updateTimer receives "0".
                    view.isClickable = false
                    mPresenter.startTimer()
                    mPresenter.getVerifyCode(phoneNumber)
                } else {
                    tilPhoneWrapper.isErrorEnabled = true
                    tilPhoneWrapper.error = getString(R.string.correct_phone)
                }
            }
            R.id.btnLogin -> {//绑定手机
                code = etVerificationCode.text.toString()
                // An empty code is ignored without showing an error.
                if (code.isNotEmpty()) {
                    mPresenter.verifyPhone(phoneNumber, code)
                }
            }
        }

    }


    override fun updateTimer(content: String) {
        // "0" marks the end of the countdown; any other value is formatted into the remaining-time
        // label.
        if (content == "0") {
            tvLoad.isClickable = true
            tvLoad.text = getText(R.string.count_down)
        } else {
            tvLoad.text = String.format(getString(R.string.after_time), content)
        }
    }

    /**
     * Presenter errors go on the verification-code wrapper, not the phone wrapper.
     */
    override fun showError(content: String?) {
        tilVerifyWrapper.isErrorEnabled = true
        tilVerifyWrapper.error = content
    }

    override fun success(phone: String, msg: String) {
        // The bound number is stored before RESULT_OK is returned to the caller and the screen
        // closes.
        ConfigTool.setPhoneNumber(phone)
        toast(msg)
        setResult(RESULT_OK)
        finish()
    }

    override fun handlerRxEvent(any: Any) {
    }
}
