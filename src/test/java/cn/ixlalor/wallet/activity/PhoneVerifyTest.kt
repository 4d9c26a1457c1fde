/*
 * Robolectric test of PhoneVerifyActivity. It rejects a malformed number, requests a code for a
 * good one, and steps the 60-second countdown on a TestScheduler installed as the computation
 * scheduler. It then tries a wrong code before the code Phone.server recorded. Only the right code
 * stores the number in Constants.phone and finishes with RESULT_OK.
 */
package cn.ixlalor.wallet.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.design.widget.TextInputLayout
import android.widget.EditText
import android.widget.TextView
import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.Phone
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PhoneVerifyTest {

    @After
    fun resetRx() = RxJavaPlugins.reset()

    private fun tap(screen: Activity, id: Int) {
        Phone.settle(600) // taps closer than 500 ms apart are ignored
        screen.findViewById<TextView>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Null when the layout shows no error.
     */
    private fun error(screen: Activity, id: Int) = screen.findViewById<TextInputLayout>(id).error?.toString()

    @Test
    fun rejectsABadNumberCountsDownAndBindsWithTheServersCode() {
        val clock = TestScheduler() // the countdown's ticks
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val screen = Phone.start(Intent(Phone.app, PhoneVerifyActivity::class.java))
        val number = screen.findViewById<EditText>(R.id.etPhoneNumber)
        val code = screen.findViewById<EditText>(R.id.etVerificationCode)
        val getCode = screen.findViewById<TextView>(R.id.tvLoad)

        // This number is refused with correct_phone, and the server records no code for it.
        number.setText("12345678901")
        tap(screen, R.id.tvLoad)
        assertEquals(screen.getString(R.string.correct_phone), error(screen, R.id.tilPhoneWrapper))
        assertNull(Phone.server.smsCode("12345678901"))

        number.setText("13812345678")
        tap(screen, R.id.tvLoad)
        Phone.waitFor {
            // A sent code starts the countdown at 60 seconds and makes the button unclickable.
            assertEquals("60秒后重新获取", getCode.text.toString())
            assertFalse(getCode.isClickable)
            assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast())
        }
        val sent = Phone.server.smsCode("13812345678")!!
        // One tick gives "59秒后重新获取"; 59 more restore the count_down text and clickability.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("59秒后重新获取", getCode.text.toString())
        clock.advanceTimeBy(59, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(screen.getString(R.string.count_down), getCode.text.toString())
        assertTrue(getCode.isClickable)

        // Picks a six-digit code that cannot equal the one sent.
        code.setText(if (sent == "000000") "111111" else "000000")
        tap(screen, R.id.btnLogin)
        Phone.waitFor { assertEquals("验证码错误", error(screen, R.id.tilVerifyWrapper)) }
        // A wrong code leaves Constants.phone empty.
        assertEquals("", Constants.phone)

        code.setText(sent)
        tap(screen, R.id.btnLogin)
        Phone.waitFor {
            // The right code binds the number, sets RESULT_OK and finishes the screen.
            assertEquals("13812345678", Constants.phone)
            assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
            assertTrue(screen.isFinishing)
        }
    }
}
