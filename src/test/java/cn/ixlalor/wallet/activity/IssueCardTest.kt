/*
 * Robolectric tests of IssueCardActivity. One test walks the whole issue-and-top-up purchase: the
 * server's fee and amounts, the checks the open button makes in order, WeChat missing, Alipay
 * unpaid and then paid, and the offer to continue the paid order on the next start. The other
 * checks that a Beijing card first requires a bound phone. freshPhone resets the SE before each
 * test, and unpaid restores the payment flags and server amounts afterwards. rows lays out a
 * RecyclerView by hand, pressOpen taps open and returns the toast, and pay opens the payment
 * dialog and picks a row.
 */
package cn.ixlalor.wallet.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.dialog.SelectPaymentDialog
import cn.ixlalor.wallet.omapi.SeConstants
import com.alipay.sdk.app.PayTask
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.Phone
import stubs.se.EmbeddedSe

@RunWith(RobolectricTestRunner::class)
class IssueCardTest {
    /**
     * Captured when the test instance is built, so unpaid can restore the server's default
     * amounts.
     */
    private val amounts = Phone.server.amounts

    @Before
    fun freshPhone() {
        EmbeddedSe.reset()
        Phone.nfc(on = true, defaultPayment = true)
    }

    @After
    fun unpaid() {
        // The client and server payment flags are both cleared, so later tests start unpaid.
        PayTask.setPaidForTest(false)
        Phone.server.autoPay = false
        Phone.server.amounts = amounts
    }

    private fun open(aid: String) = Phone.start(Intent(Phone.app, IssueCardActivity::class.java).putExtra("instanceId", aid))

    private fun rows(list: RecyclerView): List<View> {
        // Before the first layout the width is 0, so 1000 is used instead; the height may grow up
        // to 2000.
        val w = if (list.width > 0) list.width else 1000
        list.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, w, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Taps "open" (taps closer than 500 ms apart are ignored) and returns the latest toast. */
    private fun pressOpen(screen: Activity): String? {
        Phone.settle(600)
        screen.findViewById<Button>(R.id.btnOpen).performClick()
        // Idling lets toasts posted by the click appear before one is read.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowToast.getTextOfLatestToast()
    }

    /** Opens the payment dialog and picks 0 (Alipay) or 1 (WeChat). */
    private fun pay(screen: Activity, row: Int) {
        pressOpen(screen)
        val dialog = Phone.dialog as SelectPaymentDialog
        rows(dialog.findViewById(R.id.payment_recyclerview))[row].performClick()
    }

    @Test
    fun feeAndAmountsFromTheServerThenAlipayUnpaidOrPaidAndAnUnfinishedOrderOnTheNextStart() {
        EmbeddedSe.cplc = EmbeddedSe.DEFAULT_CPLC.dropLast(2) + "05"
        Constants.cplc = EmbeddedSe.cplc
        // The fee is in cents: "1000" is expected to show as "¥10.00".
        Phone.server.amounts = amounts.copy(normal_card_fee = "1000")
        val issue = open(SeConstants.SZT_AID)
        val grid = Phone.waitFor {
            assertEquals("¥10.00", issue.findViewById<TextView>(R.id.tvOpenCardFee).text.toString())
            rows(issue.findViewById(R.id.gvAmount)).also { grid ->
                assertEquals(listOf("¥50.00", "¥100.00", "¥200.00", "¥300.00"), grid.map { (it as Button).text.toString() })
            }
        }

        // The open button checks the amount first, then the licence.
        assertEquals(issue.getString(R.string.please_choose_cash), pressOpen(issue))
        grid[0].performClick()
        // The ¥50.00 choice plus the ¥10.00 fee gives "¥60.00".
        assertEquals("¥60.00", issue.findViewById<TextView>(R.id.tvTotal).text.toString())
        assertEquals(issue.getString(R.string.please_choose_license), pressOpen(issue))
        issue.findViewById<TextView>(R.id.tvAgree).performClick()
        assertEquals(LicenseActivity::class.java.name, shadowOf(Phone.app).nextStartedActivity.component!!.className)
        // Ticked directly, since tvAgree only opens the licence screen.
        issue.findViewById<CheckBox>(R.id.cbAgree).isChecked = true

        // WeChat: not installed on this phone
        pay(issue, 1)
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())
        // Alipay answers unpaid: the order stays unpaid
        pay(issue, 0)
        Phone.waitFor { assertEquals(issue.getString(R.string.pay_exception), ShadowToast.getTextOfLatestToast()) }
        val unpaid = Phone.server.orders().last()
        // The unpaid order records app code "0755", type 3, amount "6000" (60.00 in cents) and
        // status "1000".
        assertEquals(listOf("0755", 3, "6000", "1000"), listOf(unpaid.app_code, unpaid.order_type, unpaid.order_amount, unpaid.order_status))
        // paid: the issue process starts with the new order
        PayTask.setPaidForTest(true)
        // Payment must succeed both in PayTask and on the server.
        Phone.server.autoPay = true
        pay(issue, 0)
        val process = Phone.nextStarted()
        val paid = Phone.server.orders().last()
        // The paid order moves to status "1001", and ProcessActivity receives its order number.
        assertEquals("1001", paid.order_status)
        process.let {
            assertEquals(ProcessActivity::class.java.name, it.component!!.className)
            assertEquals(paid.snb_order_no, it.getStringExtra("snb_order_no"))
            assertEquals("issueTopup", it.getStringExtra("actionType"))
            assertEquals("0755", it.getStringExtra("appCode"))
        }
        assertTrue(issue.isFinishing)

        // the paid order was never carried out: the next start offers to continue it
        val again = open(SeConstants.SZT_AID)
        // The paid order was never processed, so reopening shows operation_error_message.
        Phone.waitFor { assertTrue(Phone.describe(again), Phone.describe(again).contains(again.getString(R.string.operation_error_message))) }
        (Phone.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Phone.nextStarted().let {
            assertEquals(ProcessActivity::class.java.name, it.component!!.className)
            assertEquals(paid.snb_order_no, it.getStringExtra("snb_order_no"))
            assertEquals("issueTopup", it.getStringExtra("actionType"))
        }
    }

    @Test
    fun aBeijingCardAsksForABoundPhoneFirstAndClosesWithoutOne() {
        Constants.cplc = EmbeddedSe.DEFAULT_CPLC
        val issue = open(SeConstants.BJ_MOT_AID)
        // A Beijing card starts PhoneVerifyActivity for a result as soon as the screen opens.
        val verify = shadowOf(issue).nextStartedActivityForResult
        assertEquals(PhoneVerifyActivity::class.java.name, verify.intent.component!!.className)
        // Cancelling verification closes the issue screen.
        shadowOf(issue).receiveResult(verify.intent, Activity.RESULT_CANCELED, null)
        assertTrue(issue.isFinishing)
    }
}
