/*
 * Checks RechargeActivity against Phone.server. The amount grid is built from the server's top-up
 * amounts, a toast appears when paying without an amount, the payment dialog leaves an unpaid
 * order, and a failed VFC amount query leaves the grid empty. Tests change Phone.server.amounts
 * and failing, so serverAmounts restores both after each test. amounts is captured when the test
 * instance is created, before the test changes anything.
 */
package cn.ixlalor.wallet.activity

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.dialog.SelectPaymentDialog
import cn.ixlalor.wallet.api.net.RetrofitManager
import cn.ixlalor.wallet.omapi.SeConstants
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.Phone
import stubs.se.EmbeddedSe
import stubs.server.ServerStandIn

@RunWith(RobolectricTestRunner::class)
class RechargeTest {
    private val amounts = Phone.server.amounts

    @After
    fun serverAmounts() {
        Phone.server.amounts = amounts
        Phone.server.failing = emptySet()
    }

    /**
     * Lays the list out by hand so its child views exist to be read: a width of 1000 is used when
     * the list has no width yet, with up to 2000 of height.
     */
    private fun rows(list: RecyclerView): List<View> {
        val w = if (list.width > 0) list.width else 1000
        list.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, w, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun amountsFromTheServerNoneChosenItsToastAndAlipayLeavesTheOrderUnpaid() {
        EmbeddedSe.reset()
        Phone.nfc(on = true, defaultPayment = true)
        // Replacing the last two characters gives this test an SE of its own on the server;
        // Constants.cplc is set to the same value so the app sends it too.
        EmbeddedSe.cplc = EmbeddedSe.DEFAULT_CPLC.dropLast(2) + "10"
        Constants.cplc = EmbeddedSe.cplc
        EmbeddedSe.addBusCard(SeConstants.SZT_AID, "300000888", 100)
        Phone.server.addCard(EmbeddedSe.cplc, ServerStandIn.Card(SeConstants.SZT_AID, "300000888", 100))
        // Only normal_topup_fee changes: 3000 and 10000 are shown divided by 100, as ¥30.00 and
        // ¥100.00.
        Phone.server.amounts = amounts.copy(normal_topup_fee = listOf("3000", "10000"))

        val recharge = Phone.start(Intent(Phone.app, RechargeActivity::class.java)
                .putExtra("instanceId", SeConstants.SZT_AID).putExtra("snb_order_no", "").putExtra("actionType", "topup"))
        val grid = Phone.waitFor {
            rows(recharge.findViewById(R.id.gvAmount)).also { grid ->
                assertEquals(listOf("¥30.00", "¥100.00"), grid.map { (it as Button).text.toString() })
            }
        }
        val open = recharge.findViewById<Button>(R.id.btnOpen)
        // No amount is chosen yet, so this click only shows the please-choose toast.
        open.performClick()
        assertEquals(recharge.getString(R.string.please_choose_cash), ShadowToast.getTextOfLatestToast())

        grid[0].performClick()
        Phone.settle(600) // taps closer than 500 ms apart are ignored
        open.performClick()
        // Taps the first payment row of the dialog; the pay-exception toast must follow with the
        // activity left open.
        rows((Phone.dialog as SelectPaymentDialog).findViewById(R.id.payment_recyclerview))[0].performClick()
        Phone.waitFor { assertEquals(recharge.getString(R.string.pay_exception), ShadowToast.getTextOfLatestToast()) }
        val order = Phone.server.orders().last()
        // The last server order carries the chosen amount of 3000, order type 2 and the status
        // asserted here.
        assertEquals(listOf("0755", 2, "3000", "1000"), listOf(order.app_code, order.order_type, order.order_amount, order.order_status))
        assertFalse(recharge.isFinishing)
    }

    @Test
    fun aVfcCardWhosePriceQueryFailsShowsNoAmounts() {
        Phone.nfc(on = true, defaultPayment = true)
        // Every amount query to the server fails from here until serverAmounts resets failing.
        Phone.server.failing = setOf(SeConstants.CMD_QUERY_AMOUNT)
        val asked = Phone.server.asked(SeConstants.CMD_QUERY_AMOUNT)
        val recharge = Phone.start(Intent(Phone.app, RechargeActivity::class.java)
                .putExtra("instanceId", SeConstants.XAHZ_AID).putExtra("actionType", "topup").putExtra("cardNo", "8000000000000051"))
        // Waits until exactly one more amount query has been asked and no VFC call is still
        // running, so the failure has reached the app before the grid is read.
        Phone.waitFor {
            assertEquals(asked + 1, Phone.server.asked(SeConstants.CMD_QUERY_AMOUNT))
            assertEquals(0, (RetrofitManager.getVfcRetrofit().callFactory() as OkHttpClient).dispatcher().runningCallsCount())
        }
        // Runs the main looper's pending work so the handling of the failure on the main thread is
        // done too.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<View>(), rows(recharge.findViewById(R.id.gvAmount)))
    }
}
