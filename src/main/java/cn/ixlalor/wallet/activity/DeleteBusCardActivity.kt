/*
 * Confirms and authenticates the deletion of a transit card, then hands off to a processing
 * screen. The delete button stays disabled through an 11-second countdown; after that, a tap opens
 * a confirmation dialog, unless authentication is already running, and confirming starts a
 * BiometricPrompt. Success, or an error meaning no credential or biometrics are enrolled, posts
 * instanceId to ProgressHandler with a one-second delay. The handler then opens VfcProcessActivity
 * or ProcessActivity, depending on ResTool.isVfcAid. The authInProcess flag and the shared
 * CancellationSignal coordinate the button, the back press and teardown.
 */
package cn.ixlalor.wallet.activity

import android.animation.ValueAnimator
import android.app.KeyguardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.CancellationSignal
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.WalletApplication
import cn.ixlalor.wallet.activity.common.DialogTool
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.ext.toast
import kotlinx.android.synthetic.main.activity_delete_card.*

import java.lang.ref.WeakReference

class DeleteBusCardActivity : BaseActivity() {

    /**
     * Filled from the "instanceId" extra in initData; handleProgress forwards it to the next
     * screen and asserts it is non-null.
     */
    private var instanceId: String? = ""
    private var mKeyguardManager: KeyguardManager? = null
    private lateinit var mBiometricPrompt: BiometricPrompt
    private lateinit var mCancellationSignal: CancellationSignal
    private lateinit var mAuthenticationCallback: BiometricPrompt.AuthenticationCallback
    /**
     * Holds the activity only through a WeakReference, so a pending delayed message does not keep
     * a finished activity reachable.
     */
    private var mHandler:ProgressHandler = ProgressHandler(this)
    /**
     * True from deleteConfirmCallBack until a BiometricPromptCallbackImpl callback runs; while
     * set, button taps and back presses are ignored.
     */
    var authInProcess = false

    override fun initTitle(): CharSequence {
        return getText(R.string.title_activity_deletebuscard)
    }

    override fun initData() {
        instanceId = intent.getStringExtra("instanceId")

        //init KeyguardManager
        mKeyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    }

    override fun initView() {
        //disable delete button for the first 11 seconds
        bt_start_delete.isEnabled = false
        bt_start_delete.background = getDrawable(R.drawable.button_circle_shape_disable)
        // onTick shows whole seconds left, so 7400 ms remaining displays "(7)"; onFinish
        // re-enables the button and restores its normal background and text.
        object : CountDownTimer(11 * 1000, 1000) {
            override fun onFinish() {
                bt_start_delete.isEnabled = true
                bt_start_delete.background = getDrawable(R.drawable.button_circle_shape)
                bt_start_delete.text = getString(R.string.button_delete_continue)
            }

            override fun onTick(millisUntilFinished: Long) {
                bt_start_delete.isEnabled = false
                bt_start_delete.text =
                    getString(R.string.button_delete_continue) + "(" + millisUntilFinished / 1000 + ")"
            }
        }.start()
        //init AuthenticationCallback
        mAuthenticationCallback = BiometricPromptCallbackImpl()

        bt_start_delete.setOnClickListener {
            if (authInProcess) {
                return@setOnClickListener
            }
            // Confirming in the dialog is the only path that starts authentication.
            DialogTool.requestDeleteBusCardDialog(this@DeleteBusCardActivity) {
                deleteConfirmCallBack()
            }
        }

        //init BiometricPrompt
        if (Build.VERSION.SDK_INT < 29) {
            // Below API 29 no device-credential fallback is requested, so the builder is given a
            // negative button that only shows a toast.
            mBiometricPrompt =
                BiometricPrompt.Builder(WalletApplication.context).setTitle("请完成验证")
                    .setNegativeButton(
                        "cancel",
                        mainExecutor,
                        DialogInterface.OnClickListener { dialogInterface, which ->
                            toast("cancel")
                        }).build()
        } else {
            // From API 29 the device PIN, pattern or password is accepted as a fallback, which
            // takes the place of a negative button.
            mBiometricPrompt =
                BiometricPrompt.Builder(WalletApplication.context).setTitle("请完成验证")
                    .setDeviceCredentialAllowed(true)
                    .build()
        }
        //init  CancellationSignal
        mCancellationSignal = CancellationSignal()
        mCancellationSignal.setOnCancelListener(object : CancellationSignal.OnCancelListener {
            override fun onCancel() {

            }
        })
    }

    private fun test() {
        mAuthenticationCallback = BiometricPromptCallbackImpl()
    }


    /**
     * Receives instanceId as a string from ProgressHandler; an empty value leads to no navigation.
     */
    private fun handleProgress(aid:String) {

        if(aid != "")
        {
            // The VFC check uses instanceId rather than aid. Both branches pass actionType
            // "deleteapp" and finish this activity, so back does not return here.
            if(ResTool.isVfcAid(instanceId!!))
            {
                val intent = Intent(this@DeleteBusCardActivity, VfcProcessActivity::class.java)
                intent.putExtra("instanceId", instanceId)
                intent.putExtra("actionType", "deleteapp")
                startActivity(intent)
                finish()

            }else
            {
                val intent = Intent(this@DeleteBusCardActivity, ProcessActivity::class.java)
                intent.putExtra("instanceId", instanceId)
                // Only the ProcessActivity path also receives an empty snb_order_no.
                intent.putExtra("snb_order_no", "")
                intent.putExtra("actionType", "deleteapp")
                startActivity(intent)
                finish()
            }
        }

    }

    private inner class BiometricPromptCallbackImpl : BiometricPrompt.AuthenticationCallback() {

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
            super.onAuthenticationError(errorCode, errString)
            LogUtils.d(errString, errorCode)
            authInProcess = false
            // Only a missing device credential or no enrolled biometrics proceeds to deletion as
            // if authenticated; any other error just clears the flag.
            if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_NO_DEVICE_CREDENTIAL || errorCode == BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS) {
                val msg = Message()
                msg.obj = instanceId
                mHandler.sendMessageDelayed(msg,1000)
                // Cancelling marks the signal as used, so deleteConfirmCallBack replaces it on the
                // next attempt.
                mCancellationSignal.cancel()
            }
        }

        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            authInProcess = false
            // A rejected attempt does not end the prompt; the user is only told to retry.
            toast("验证失败，请重试")
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?) {
            super.onAuthenticationSucceeded(result)
            authInProcess = false
            //callback start activity
            val msg = Message()
            msg.obj = instanceId
            // Navigation happens one second later through ProgressHandler rather than directly
            // from the callback.
            mHandler.sendMessageDelayed(msg,1000)

            mCancellationSignal.cancel()
        }
    }

    private  class ProgressHandler(deleteBusCardActivity: DeleteBusCardActivity) : Handler() {
        private var mWeakActivity: WeakReference<DeleteBusCardActivity> = WeakReference(deleteBusCardActivity)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // If the activity has already been collected, the message is dropped.
            mWeakActivity.get()?.handleProgress(msg.obj.toString())
        }
    }

    fun deleteConfirmCallBack() {
        // Set before the prompt appears, so further taps and back presses are ignored until a
        // callback arrives.
        authInProcess = true
        // a prompt given a signal already cancelled (by back or an earlier prompt) never calls back
        if (mCancellationSignal.isCanceled) mCancellationSignal = CancellationSignal()
        // Results arrive on the main thread through mainExecutor.
        mBiometricPrompt.authenticate(
            mCancellationSignal,
            mainExecutor,
            mAuthenticationCallback
        )

    }

    override fun onPause() {
        super.onPause()
    }
    /**
     * Animates the window alpha from `from` to `to` over one second; for example, 1.0 to 0.5 dims
     * the screen by half.
     */
    fun dimBackground(from: Float, to: Float) {
        val animator = ValueAnimator.ofFloat(from,to)
        animator.setDuration(1000)
            .addUpdateListener(object:ValueAnimator.AnimatorUpdateListener{
                override fun onAnimationUpdate(animator: ValueAnimator) {
                    val params = window.attributes
                    params.alpha = animator.animatedValue as Float
                    window.attributes = params
                }

            })

        animator.start()
    }

    override fun handlerRxEvent(any: Any) {

    }

    override fun start() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_delete_card
    }

    override fun onBackPressed() {
        // During authentication a back press only cancels the prompt; a later press, made after a
        // callback has cleared the flag, leaves the screen.
        mCancellationSignal.cancel()
        if (authInProcess) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        mCancellationSignal.cancel()
        // Removing pending messages stops handleProgress from starting navigation after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()

    }
}
