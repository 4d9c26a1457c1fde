/*
 * Shows a full-screen transit card payment notice, even over the lock screen. onCreate reads the
 * amount spent, the balance and a card instance id from the launching intent. It picks a card
 * image by matching the id against SeConstants ids, fills in the texts, caches the balance and
 * sends a tracking event. The card can be dragged up and down: released low enough it slides off
 * and finishes the activity, otherwise it bounces back. Separately, the device vibrates once and
 * the activity finishes itself four seconds after creation.
 */
package cn.ixlalor.wallet.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.BounceInterpolator

import cn.ixlalor.wallet.AppTrackerHelper
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.omapi.SeConstants.BJ_AID
import cn.ixlalor.wallet.omapi.SeConstants.BJ_MOT_AID
import cn.ixlalor.wallet.omapi.SeConstants.DL_AID
import cn.ixlalor.wallet.omapi.SeConstants.GXGM_AID
import cn.ixlalor.wallet.omapi.SeConstants.HAINAN_AID
import cn.ixlalor.wallet.omapi.SeConstants.HEFEI_AID
import cn.ixlalor.wallet.omapi.SeConstants.HRB_AID
import cn.ixlalor.wallet.omapi.SeConstants.HRB_MOT_AID
import cn.ixlalor.wallet.omapi.SeConstants.JLIN_AID
import cn.ixlalor.wallet.omapi.SeConstants.LNT_2in1_AID
import cn.ixlalor.wallet.omapi.SeConstants.LNT_AID
import cn.ixlalor.wallet.omapi.SeConstants.LNT_MOT_AID
import cn.ixlalor.wallet.omapi.SeConstants.NB_AID
import cn.ixlalor.wallet.omapi.SeConstants.QDT_AID
import cn.ixlalor.wallet.omapi.SeConstants.QDT_MOT_AID
import cn.ixlalor.wallet.omapi.SeConstants.SHT_MOC_AID
import cn.ixlalor.wallet.omapi.SeConstants.SJZ_AID
import cn.ixlalor.wallet.omapi.SeConstants.SUZHOU_MOT_AID
import cn.ixlalor.wallet.omapi.SeConstants.SZT_AID
import cn.ixlalor.wallet.omapi.SeConstants.TZ_2in1_MOC_AID
import cn.ixlalor.wallet.omapi.SeConstants.TZ_2in1_MOT_AID
import cn.ixlalor.wallet.omapi.SeConstants.WH_AID
import cn.ixlalor.wallet.omapi.SeConstants.XAHZ_AID
import cn.ixlalor.wallet.omapi.SeConstants.XM_AID
import cn.ixlalor.wallet.omapi.SeConstants.XM_MOT_AID
import cn.ixlalor.wallet.omapi.SeConstants.ZZ_AID
import kotlinx.android.synthetic.main.activity_message.*

class MessageActivity : AppCompatActivity() {

    private var mVibrator: Vibrator? = null
    // Resting y of the card, captured on the first ACTION_DOWN and used as the bounce-back target;
    // 0f means not yet captured, so a resting y of exactly 0 is re-read on every touch.
    var originY: Float = 0f
    // Offset from the finger's raw y to the card's y at touch down, added on every move so the
    // card keeps the same grab point under the finger.
    var yCoOrdinate: Float = 0f
    var xCoOrdinate: Float = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        // These flags let the notice appear over the keyguard, wake the screen and keep it lit
        // while the activity is up.
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED               // 锁屏时显示
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON               // 点亮屏幕
                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON               // 保持屏幕亮起状态
            )
        }
        // The attributes object is changed in place and then assigned back to window.attributes,
        // since the window applies layout parameters only on that assignment.
        window.attributes.apply {
            systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION            // 隐藏导航栏
                            or View.SYSTEM_UI_FLAG_IMMERSIVE     // 沉浸模式
                    )
            window.attributes = this
        }
        // A transparent window background leaves only the layout's views drawn over whatever lies
        // behind.
        window.setBackgroundDrawableResource(R.color.transparent)
        mVibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Missing float extras fall back to 0f; a missing instanceId is null, matches no branch
        // below and leaves the card image from the layout.
        var consume = intent.getFloatExtra("cash", 0f)
        var balance = intent.getFloatExtra("balance", 0f)
        var instanceId = intent.getStringExtra("instanceId")
        // The first matching id wins, and several id pairs share one image: the two Xiamen ids,
        // LNT_MOT and LNT_2in1, both HRB, both QDT and both TZ ids; an unknown id leaves the
        // foreground unchanged.
        if (instanceId == SHT_MOC_AID) {
            ivCard.foreground = getDrawable(R.mipmap.card_shanghaitong)
        } else if (instanceId == XAHZ_AID) {
            ivCard.foreground = getDrawable(R.mipmap.card_xian)
        } else if (instanceId == GXGM_AID) {
            ivCard.foreground = getDrawable(R.mipmap.card_guangxi)
        } else if (instanceId == JLIN_AID) {
            ivCard.foreground = getDrawable(R.mipmap.card_jilin)
        } else if (instanceId == HAINAN_AID) {
            ivCard.foreground = getDrawable(R.mipmap.card_hainan)
        } else if (instanceId == SJZ_AID) {
            ivCard.foreground = getDrawable(R.mipmap.card_shijiazhuang)
        } else if (instanceId == SZT_AID) {
            ivCard.foreground = getDrawable(R.mipmap.card_shenzhen)
        } else if (instanceId == LNT_AID) {
            ivCard.foreground = getDrawable(R.mipmap.card_lingnantong_gz)
        } else if (instanceId == BJ_AID) {
            ivCard.foreground = getDrawable(R.mipmap.card_beijing)
        } else if (instanceId == WH_AID) {
            ivCard.foreground = getDrawable(R.mipmap.card_wuhan)
        } else if (instanceId == SUZHOU_MOT_AID) {
            ivCard.foreground = getDrawable(R.mipmap.card_suzhou)
        } else if (instanceId == BJ_MOT_AID) {
            ivCard.foreground = getDrawable(R.mipmap.card_beijing_mot)
        } else if (instanceId == LNT_MOT_AID || instanceId == LNT_2in1_AID) {
            ivCard.foreground = getDrawable(R.mipmap.lnt_2in1)
        } else if (instanceId == HEFEI_AID) {
            ivCard.foreground = getDrawable(R.mipmap.card_heifei)
        } else if (instanceId == HRB_AID || instanceId == HRB_MOT_AID) {
            ivCard.foreground = getDrawable(R.mipmap.card_haerbing)
        } else if (instanceId == ZZ_AID) {
            ivCard.foreground = getDrawable(R.mipmap.card_zhenzhou)
        }else if (instanceId == XM_MOT_AID) {
            ivCard.foreground = getDrawable(R.mipmap.card_xiamen)
        }else if (instanceId == XM_AID) {
            ivCard.foreground = getDrawable(R.mipmap.card_xiamen)
        }else if (instanceId == QDT_AID ||instanceId == QDT_MOT_AID) {
            ivCard.foreground = getDrawable(R.mipmap.card_qindao)
        }else if (instanceId == NB_AID) {
            ivCard.foreground = getDrawable(R.mipmap.card_ningbo)
        }else if (instanceId == DL_AID ) {
            ivCard.foreground = getDrawable(R.mipmap.card_dalian)
        }else if (instanceId == TZ_2in1_MOC_AID || instanceId == TZ_2in1_MOT_AID) {
            ivCard.foreground = getDrawable(R.mipmap.card_taizhou)
        }
        // Float.toString formatting, so 2.5f shows as "2.5 元" and 2f as "2.0 元".
        tvConsume.text = consume.toString() + " 元"
        // For example, a balance of 12.3f shows as "¥12.3".
        tvBalance.text = "¥" + balance

        val dm = resources.displayMetrics
        // The balance is stored as its Float string under the card's instanceId, which may be null
        // here.
        ConfigTool.setCacheBalance(balance.toString(), instanceId);
        val bottomY = (dm.heightPixels - getStatusBarHeight()) / 2.0
        ivCard.animate().setInterpolator(AccelerateInterpolator())

        ivCard.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.actionMasked) {

                    MotionEvent.ACTION_DOWN -> {
                        if (originY == 0f) {
                            originY = v.y
                        }
                        yCoOrdinate = v.y - event.rawY
                    }

                    // Zero duration makes each move jump at once, so the card tracks the finger;
                    // only y changes, so sideways drags are ignored.
                    MotionEvent.ACTION_MOVE -> {
                        ivCard
                                .animate()
                                .y(event.rawY + yCoOrdinate)
                                .setDuration(0)
                                .start()
                    }

                    MotionEvent.ACTION_UP -> {
                        // bottomY is half the height below the status bar, so the card closes once
                        // its top passes one third of that height. For example, a height of 2340
                        // and a bar of 80 give bottomY 1130 and a cut-off of about 753.
                        if (v.y > bottomY / 3.0 * 2.0) {
                            // finish when dragged toward the bottom
                            val animator = ObjectAnimator.ofFloat(v, "y", v.y, dm.heightPixels.toFloat()).setDuration(300)
                            // Only onAnimationEnd acts: the activity finishes once the card has
                            // slid down to the screen height.
                            animator.addListener(object : Animator.AnimatorListener {
                                override fun onAnimationRepeat(animation: Animator?) {

                                }

                                override fun onAnimationEnd(animation: Animator?) {
                                    finish()
                                }

                                override fun onAnimationCancel(animation: Animator?) {
                                }

                                override fun onAnimationStart(animation: Animator?) {
                                }

                            })
                            animator.interpolator = AccelerateDecelerateInterpolator()
                            animator.start()
                        } else {
                            // Below the cut-off, the card bounces back to its first captured
                            // position over one second.
                            ivCard.animate()
                                    .y(originY)
                                    .setInterpolator(BounceInterpolator())
                                    .setDuration(1000)
                                    .start()
                        }
                    }
                }
                // Every event is consumed, including actions not handled above, such as
                // ACTION_CANCEL, which leave the card wherever it was dragged.
                return true
            }
        })

        // Pattern {100, 300} waits 100 ms and then vibrates for 300 ms; repeat index -1 plays it
        // once.
        mVibrator!!.vibrate(longArrayOf(100, 300), -1)

        // The Handler posts to the thread running onCreate, so the activity closes after 4000 ms
        // whether or not the card was dragged; if a drag already finished it, finish runs again.
        Handler().postDelayed({
            finish()
        }, 4000)
        // The tracking event is sent with the same instanceId, which may be null, after the image,
        // texts and timers are set up.
        AppTrackerHelper.sendEvent(AppTrackerHelper.consump, instanceId);
    }

    // Returning true reports Home and Menu key events as handled; every other key goes to the
    // default handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_HOME ||
                keyCode == KeyEvent.KEYCODE_MENU) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    // Looks up the platform's status_bar_height dimen by name at runtime and converts it to pixels
    // for the bottomY calculation.
    private fun getStatusBarHeight(): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        // If the dimen is not found, the height is 0 and bottomY uses the full screen height.
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    // Runs the given block and then returns true, so a handler can perform an action and report
    // the event as handled in one expression.
    fun consume(f: () -> Unit): Boolean {
        f()
        return true
    }

}
