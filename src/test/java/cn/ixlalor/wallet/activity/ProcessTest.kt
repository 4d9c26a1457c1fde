/*
 * Drives ProcessActivity from start to finish under Robolectric. Each test creates an order on
 * Phone.server over HTTP, opens ProcessActivity with the extras the card screens pass, and follows
 * it to ResultActivity. It then checks the texts shown and the state left in EmbeddedSe,
 * ConfigTool, Constants and the server. The helpers chain in that order: order posts to
 * order/get_order_no, paidOrder also pays it, and process starts the screen and returns the result
 * screen. reset runs before every test, so each test starts from an empty SE with NFC on and the
 * app as default payment.
 */
package cn.ixlalor.wallet.activity

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.omapi.SeConstants
import com.google.gson.JsonParser
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.Phone
import stubs.se.EmbeddedSe

@RunWith(RobolectricTestRunner::class)
class ProcessTest {
    private val aid = SeConstants.SZT_AID

    @Before
    fun reset() {
        EmbeddedSe.reset()
        // The CPLC set here is sent as the x-snbps-cplc header of every order, so the server files
        // this class's orders and cards under it.
        EmbeddedSe.cplc = EmbeddedSe.DEFAULT_CPLC.replace("12345678", "70000001") // a phone of its own on the servers
        Phone.nfc(on = true, defaultPayment = true)
        // Cleared so the first test can watch issuing set the default card to this aid and
        // deleting clear it again.
        Constants.defaultCard = ""
    }

    @Test
    fun issueTopupThenTopupThenDeleteRunTheServersScriptsOnTheSe() {
        val issue = paidOrder("0755", 3, 5000)
        // Only issueTopup is given an appCode here; topup and deleteapp run without one.
        val opened = process(aid, issue, "issueTopup", "0755")
        assertEquals("开卡成功", text(opened, R.id.tvDescription))
        assertEquals(5000, EmbeddedSe.get(aid).balanceFen)
        assertTrue(EmbeddedSe.get(aid).active)
        assertEquals(aid, Constants.defaultCard)
        assertTrue(ConfigTool.isLocalCardExist(aid))
        assertEquals("0000", Phone.server.order(issue)!!.order_status)

        val topup = paidOrder("0755", 2, 3000)
        val topped = process(aid, topup, "topup", null)
        assertEquals("充值成功", text(topped, R.id.tvDescription))
        assertEquals(8000, EmbeddedSe.get(aid).balanceFen)
        // The server's card record follows the SE: 5000 from the issue plus 3000 from the top-up
        // gives 8000 on both sides.
        assertEquals(8000, Phone.server.cards(EmbeddedSe.cplc)[aid]!!.balance)

        // Deleting needs no order, so an empty order number is passed.
        val deleted = process(aid, "", "deleteapp", null)
        assertEquals("删除成功", text(deleted, R.id.tvDescription))
        assertNull(EmbeddedSe.get(aid))
        assertFalse(ConfigTool.isLocalCardExist(aid))
        assertEquals("-1", ConfigTool.getCacheCardStatus(aid))
        assertEquals("", Constants.defaultCard)
    }

    @Test
    fun aRejectedScriptShowsTheFailureCodeAndKeepsTheOrderForRetry() {
        // The order is never paid, so the top-up is refused: the tips show the failure code, the
        // order number is kept as the fail order, and the balance stays at 100.
        val unpaid = order("0755", 2, 3000)
        EmbeddedSe.addBusCard(aid, "300000001", 100)
        val failed = process(aid, unpaid, "topup", null)
        assertEquals("充值失败", text(failed, R.id.tvDescription))
        assertEquals("充值失败(01-1004),请联系客服处理", text(failed, R.id.tvTips))
        assertEquals(unpaid, ConfigTool.getFailOrder(aid))
        assertEquals(100, EmbeddedSe.get(aid).balanceFen)
    }

    @Test
    fun aResultWithoutAMessageShowsItsOutcome() {
        // Opened directly with no message extra, so the description falls back to the action's
        // success text.
        val result = Phone.start(Intent(Phone.app, ResultActivity::class.java).putExtra("instanceId", aid).putExtra("actionType", "topup"))
        assertEquals("充值成功", text(result, R.id.tvDescription))
    }

    /** Opens ProcessActivity as IssueCardActivity / RechargeActivity / DeleteBusCardActivity do; returns the result screen. */
    private fun process(instanceId: String, orderNo: String, actionType: String, appCode: String?): Activity {
        val intent = Intent(Phone.app, ProcessActivity::class.java)
            .putExtra("instanceId", instanceId).putExtra("snb_order_no", orderNo).putExtra("actionType", actionType)
        // Put only when given, so the activity sees no appCode extra at all rather than one
        // holding null.
        appCode?.let { intent.putExtra("appCode", it) }
        val process = Phone.start(intent)
        val result = Phone.follow(process, ResultActivity::class.java)
        // The process screen must finish itself once it has handed over to the result screen.
        assertTrue(process.isFinishing)
        return result
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun paidOrder(appCode: String, type: Int, fen: Int) = order(appCode, type, fen).also { Phone.server.pay(it) }

    /** An order as the pay dialog creates it (order/get_order_no) for this SE. */
    private fun order(appCode: String, type: Int, fen: Int): String {
        val json = """{"app_code":"$appCode","order_type":"$type","payment_amount":"$fen","payment_channel":"02"}"""
        // The header ties the order to the current SE; the number returned is read from
        // resp_data.snb_order_no of the reply.
        val request = Request.Builder().url(Phone.server.url + "order/get_order_no").header("x-snbps-cplc", EmbeddedSe.cplc)
            .post(RequestBody.create(MediaType.parse("application/json"), json)).build()
        val reply = OkHttpClient().newCall(request).execute().body()!!.string()
        return JsonParser().parse(reply).asJsonObject["resp_data"].asJsonObject["snb_order_no"].asString
    }
}
