/*
 * Robolectric tests that drive CardDetailActivity against the embedded SE and Phone.server, both
 * reset before each test by freshPhone. Each test first calls phone with its own two-character
 * CPLC ending, adds the same card to the SE and to the server under that CPLC, then opens the
 * screen with open. The tests check the balance, number and expiry read from the SE or server, the
 * Intents that the buttons and the delete menu start, and which unfinished VFC order a refreshed
 * screen examines.
 */
package cn.ixlalor.wallet.activity

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.model.GetPriceResponse
import cn.ixlalor.wallet.api.ApiModel
import cn.ixlalor.wallet.base.RxBus
import cn.ixlalor.wallet.omapi.SeConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.Phone
import stubs.se.EmbeddedSe
import stubs.server.ServerStandIn

@RunWith(RobolectricTestRunner::class)
class CardDetailTest {

    @Before
    fun freshPhone() {
        // Clears cards and CPLC left by an earlier test, so each test sees only the cards it adds.
        EmbeddedSe.reset()
        Phone.nfc(on = true, defaultPayment = true)
    }

    private fun phone(cplcEnd: String) {
        // Swaps the last two characters of DEFAULT_CPLC, so phone("07") gives a CPLC ending in
        // "07". The tests use "07", "08" and "09", so the server records added under one CPLC
        // don't reach another test.
        EmbeddedSe.cplc = EmbeddedSe.DEFAULT_CPLC.dropLast(2) + cplcEnd
        // Keeps the CPLC the app holds equal to the one the SE and server records were added
        // under.
        Constants.cplc = EmbeddedSe.cplc
    }

    /**
     * The AID travels as the "instanceId" extra, the same key the later assertions read back from
     * the started Intents.
     */
    private fun open(aid: String) = Phone.start(Intent(Phone.app, CardDetailActivity::class.java).putExtra("instanceId", aid))

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /** Taps a button (taps closer than 500 ms apart are ignored) and returns what it started. */
    private fun tap(screen: Activity, id: Int): Intent {
        // 600 ms is over the ignored-tap gap, so back-to-back taps in one test each register.
        Phone.settle(600)
        screen.findViewById<TextView>(id).performClick()
        // Pops the next Intent the application started; when the tap started nothing it is null,
        // and the callers' component!! then fails.
        return shadowOf(Phone.app).nextStartedActivity
    }

    @Test
    fun showsBalanceAndNumberFromTheSeAndItsButtonsAndMenuOpenTheirScreens() {
        phone("07")
        // a number whose last stored byte is 0x80 or more, beyond the signed 32-bit range
        EmbeddedSe.addBusCard(SeConstants.SZT_AID, "3000000777", 1234, "20240101", "20340101", false)
        Phone.server.addCard(EmbeddedSe.cplc, ServerStandIn.Card(SeConstants.SZT_AID, "3000000777", 1234))
        val detail = open(SeConstants.SZT_AID)
        Phone.waitFor {
            assertEquals("¥12.34", text(detail, R.id.tvBalance))
            assertEquals("3000000777", text(detail, R.id.tvNumber))
            assertEquals("12.34", ConfigTool.getCacheBalance(SeConstants.SZT_AID))
        }

        // The recharge button passes the card's AID and the action type "topup" on to
        // RechargeActivity.
        tap(detail, R.id.btnRecharge).let {
            assertEquals(RechargeActivity::class.java.name, it.component!!.className)
            assertEquals(SeConstants.SZT_AID, it.getStringExtra("instanceId"))
            assertEquals("topup", it.getStringExtra("actionType"))
        }
        tap(detail, R.id.tvTradeList).let {
            assertEquals(TradeListActivity::class.java.name, it.component!!.className)
            // startTime is the card's start date given to addBusCard ("20240101"), so the trade
            // list begins where the card does.
            assertEquals("20240101", it.getStringExtra("startTime"))
        }
        assertEquals(CustomerActivity::class.java.name, tap(detail, R.id.fLContact).component!!.className)
        // The delete item is clicked through the activity shadow's menu, not through tap.
        shadowOf(detail).clickMenuItem(R.id.action_delete_app)
        shadowOf(Phone.app).nextStartedActivity.let {
            assertEquals(DeleteBusCardActivity::class.java.name, it.component!!.className)
            assertEquals(SeConstants.SZT_AID, it.getStringExtra("instanceId"))
        }
    }

    @Test
    fun aBeijingCardTakesItsNumberFromTheServerAndAQdtCardLinksItsAgreement() {
        phone("08")
        EmbeddedSe.addBusCard(SeConstants.BJ_MOT_AID, "9005000000000042", 2000, "20240101", "20340101", false)
        Phone.server.addCard(EmbeddedSe.cplc, ServerStandIn.Card(SeConstants.BJ_MOT_AID, "9005000000000042", 2000))
        val bj = open(SeConstants.BJ_MOT_AID)
        Phone.waitFor {
            assertEquals("9005000000000042", text(bj, R.id.tvNumber))
            // The SE's end date "20340101" is shown reformatted as "2034-01-01", and the 2000-cent
            // balance as "¥20.00".
            assertEquals("2034-01-01", text(bj, R.id.tvExpire))
            assertEquals("¥20.00", text(bj, R.id.tvBalance))
        }
        assertEquals(bj.getString(R.string.downloadBjApp), text(bj, R.id.flDownload))

        // No QDT card is added to the SE or the server, yet its agreement link still opens
        // LicenseActivity.
        val qdt = open(SeConstants.QDT_AID)
        assertEquals(LicenseActivity::class.java.name, tap(qdt, R.id.tvAgree).component!!.className)
    }

    @Test
    fun aRerunStartExaminesTheNewestUnfinishedVfcOrderNotTheFirstRunsOne() {
        phone("09")
        val cardNo = "8000000000000001"
        EmbeddedSe.addBusCard(SeConstants.XAHZ_AID, cardNo, 1000)
        // an issue order left unpaid, before the card was issued
        val item = GetPriceResponse().TransportationCard().apply {
            // An issue order: 20 for enrolment plus a 50 top-up.
            amountEnroll = "20"; priceEnroll = "20"; amountRecharge = "50"; priceRecharge = "50"; denomination = "50"
        }
        // blockingFirst waits until the order exists on the server before the screen opens.
        ApiModel.createVFCOrderForAliPay(SeConstants.VFC_PAYTYPE_ALIPAY, SeConstants.XAHZ_AID, item).blockingFirst()
        // Baseline count of order queries, so the next wait can require exactly one query from the
        // first start.
        val queries = Phone.server.asked(SeConstants.CMD_QUERY_ORDER)
        val detail = open(SeConstants.XAHZ_AID)
        Phone.waitFor { assertEquals(queries + 1, Phone.server.asked(SeConstants.CMD_QUERY_ORDER)) }

        // the card issued, then a top-up order left unpaid; the detail is refreshed
        Phone.server.addVfcCard(EmbeddedSe.cplc, ServerStandIn.VfcCard("oneplus_xian", SeConstants.XAHZ_AID, cardNo, 1))
        ApiModel.createVFCRechargeOrderForAliPay(SeConstants.VFC_PAYTYPE_ALIPAY, SeConstants.XAHZ_AID, cardNo, "50", "50").blockingFirst()
        RxBus.post("updateDetail")
        // After the refresh, the newer unpaid top-up order is the one examined, and its
        // operation_error_message dialog appears.
        Phone.waitFor { assertTrue(Phone.describe(detail), Phone.describe(detail).contains(detail.getString(R.string.operation_error_message))) }
        // One dialog in total means the first start, which examined the older issue order, showed
        // none.
        assertEquals("no dialog on the first start", 1, ShadowDialog.getShownDialogs().size)
    }
}
