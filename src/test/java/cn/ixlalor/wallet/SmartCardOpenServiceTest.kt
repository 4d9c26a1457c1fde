/*
 * Exercises SmartCardOpenService as an outside app would. Setup gives the SE its own CPLC, turns
 * NFC on and binds the exported service through a proxy. Each request goes through call(), which
 * runs it on another thread while pumping the main looper and starting the activities the service
 * opens. One test follows the paid path from CPLC to deletion, checking SE and server state; the
 * other checks the refusal codes.
 */
package cn.ixlalor.wallet

import android.content.Intent
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import android.provider.Settings
import cn.ixlalor.wallet.aidl.ISmartCardOpenService
import cn.ixlalor.wallet.aidl.ResultCodeConstant
import cn.ixlalor.wallet.omapi.SeConstants
import com.alipay.sdk.app.PayTask
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Phone
import stubs.se.EmbeddedSe
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SmartCardOpenServiceTest {
    /** An SE of its own, so the server stand-in's cards and orders of other tests stay apart. */
    private val cplc = EmbeddedSe.DEFAULT_CPLC.replace("12345678", "31003200")
    private val sht = SeConstants.SHT_MOC_AID
    private lateinit var service: ISmartCardOpenService

    @Before
    fun phone() {
        // The value is discarded; only the access happens here, before the SE is reset and NFC is
        // set up.
        Phone.server
        EmbeddedSe.reset()
        // Set after reset so the reset cannot overwrite it; the queryCplc check expects exactly
        // this value back.
        EmbeddedSe.cplc = cplc
        Phone.nfc(on = true, defaultPayment = true)
        // The same id is put in both settings tables; the CPLC check expects it back as the seid.
        Settings.Secure.putString(Phone.app.contentResolver, Settings.Secure.ANDROID_ID, Phone.ANDROID_ID)
        Settings.System.putString(Phone.app.contentResolver, Settings.Secure.ANDROID_ID, Phone.ANDROID_ID)

        // the other app binds the exported service by its component and calls through the proxy
        // (no local interface: asInterface builds the Proxy, and arguments cross as parcels)
        val intent = Intent().setClassName(Phone.app, SmartCardOpenService::class.java.name)
        assertTrue(Phone.app.packageManager.getServiceInfo(intent.component!!, 0).exported)
        val binder = Robolectric.buildService(SmartCardOpenService::class.java, intent).create().get().onBind(intent)
        service = ISmartCardOpenService.Stub.asInterface(object : IBinder by binder {
            override fun queryLocalInterface(descriptor: String): IInterface? = null
        })
    }

    @After
    fun unpaid() {
        // Returns to the unpaid state with status 4000 and autoPay off, so a later test does not
        // inherit this test's paid settings.
        PayTask.setPaidForTest(false)
        PayTask.setUnpaidStatusForTest("4000")
        Phone.server.autoPay = false
    }

    @Test
    fun anotherAppIssuesRechargesReadsAndDeletesATransitCard() {
        PayTask.setPaidForTest(true)
        Phone.server.autoPay = true

        val cplcResult = call { queryCplc() }
        assertEquals(0, cplcResult.code)
        assertEquals(cplc + " " + Phone.ANDROID_ID, cplcResult.obj("data").let { it.str("cplc") + " " + it.str("seid") })
        // The issue condition reads "0" before the card exists and "1" once it is issued, as
        // checked after issueCard.
        assertEquals("0", call { checkIssueConditions(mapOf("issuerID" to sht)) }.str("data"))
        assertEquals(Phone.server.amounts.normal_topup_fee,
                call { getTransactionAmount(mapOf("issuerID" to sht)) }.obj("data")["normal_topup_fee"].asJsonArray.map { it.asString })

        val issueOrder = call { getOrderNo(mapOf("issuerID" to sht, "actionType" to "issueTopup", "amount" to "5000")) }
        assertEquals("0 支付成功", issueOrder.codeAndMsg())
        val issueNo = issueOrder.str("data")
        // An issueTopup order is recorded with order_type 3 on the server.
        assertEquals(3, Phone.server.order(issueNo)!!.order_type)
        val issued = call { issueCard(mapOf("issuerID" to sht, "orderNo" to issueNo, "spID" to "sp01", "operation" to "3")) }
        assertEquals("0 开卡成功 1", issued.codeAndMsg() + " " + issued.str("data"))
        // Issuing with a 5000 order puts 5000 fen on the card; the 2000 top-up below raises it to
        // 7000.
        assertEquals(5000, EmbeddedSe.get(sht).balanceFen)
        assertEquals("1", call { checkIssueConditions(mapOf("issuerID" to sht)) }.str("data"))

        val topupNo = call { getOrderNo(mapOf("issuerID" to sht, "actionType" to "topup", "amount" to "2000")) }.str("data")
        Thread.sleep(1100) // card operations are at least a second apart
        assertEquals("0 充值成功", call { recharge(mapOf("issuerID" to sht, "orderNo" to topupNo, "spID" to "sp01", "operation" to "2")) }.codeAndMsg())
        assertEquals(7000, EmbeddedSe.get(sht).balanceFen)

        Thread.sleep(1100) // card operations are at least a second apart
        val card = JsonParser().parse(call { queryTrafficCardInfo(sht, 0) }.str("data")).asJsonObject
        // Balance is shown in yuan: 7000 fen becomes "70.00".
        assertEquals(Phone.server.cards(cplc).getValue(sht).cardNo + " 70.00", card.str("cardNo") + " " + card.str("balance"))
        Thread.sleep(1100)
        // Type 8 lists transaction records: only the 2000 top-up appears, as type "10" with
        // "20.00", not the amount loaded at issue.
        val records = JsonParser().parse(call { queryTrafficCardInfo(sht, 8) }.str("data")).asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("10 20.00"), records.map { it.str("transType") + " " + it.str("transAmount") })
        Thread.sleep(1100)
        val all = JsonParser().parse(call { queryTrafficCardInfo(sht, 21) }.str("data")).asJsonObject
        assertEquals("70.00 1", all.str("balance") + " " + all["transRecords"].asJsonArray.size())

        // newest first: the two orders of this card that are done (an unpaid one of another test may
        // follow), and none of another card on the same SE
        val sztNo = call { getOrderNo(mapOf("issuerID" to SeConstants.SZT_AID, "actionType" to "issueTopup", "amount" to "5000")) }.str("data")
        val orders = call { getOrderStatus(mapOf("issuerID" to sht)) }.obj("data")["orders"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("$topupNo 0000", "$issueNo 0000"), orders.take(2).map { it.str("snb_order_no") + " " + it.str("order_status") })
        assertFalse(orders.any { it.str("snb_order_no") == sztNo })
        assertEquals("5000", call { getOrderDetail(mapOf("issuerID" to sht, "orderNo" to issueNo)) }.obj("data").str("order_amount"))

        Thread.sleep(1100)
        // Deletion is checked on both sides: the applet is gone from the SE, and the server no
        // longer lists the card for this CPLC.
        assertEquals("0 删卡成功", call { deleteCard(mapOf("issuerID" to sht, "spID" to "sp01")) }.codeAndMsg())
        assertNull(EmbeddedSe.get(sht))
        assertFalse(sht in Phone.server.cards(cplc))
    }

    @Test
    fun theServiceRefusesWhatItMustNotDo() {
        // The result is ignored; the CPLC is read first here, as in the paid test, before any
        // order call.
        call { queryCplc() }
        // unpaid: TransparentActivity's payment answers the failure through the broadcast
        assertEquals("${ResultCodeConstant.ALIPAY_PAY_FAILED} ${ResultCodeConstant.ALIPAY_PAY_FAILED_MSG}",
                call { getOrderNo(mapOf("issuerID" to sht, "actionType" to "issueTopup", "amount" to "5000")) }.codeAndMsg())
        // a payment status the app does not know (6004: result unknown) fails, not with the last call's result
        PayTask.setUnpaidStatusForTest("6004")
        assertEquals(ResultCodeConstant.FAILED, call { getOrderNo(mapOf("issuerID" to sht, "actionType" to "topup", "amount" to "2000")) }.code)
        // no action type: no payment page opens, and the call returns at once
        assertEquals(ResultCodeConstant.PARAMS_TYPE_NOT_MATCH, call { getOrderNo(mapOf("issuerID" to sht, "amount" to "5000")) }.code)
        assertEquals(ResultCodeConstant.PARAMS_NOT_EMPTY, call { checkIssueConditions(mapOf("amount" to "5000")) }.code)
        // JLIN_AID is not on the service's white list, so both the amount query and the card query
        // refuse it.
        assertEquals(ResultCodeConstant.NOT_IN_WHITE_LIST, call { getTransactionAmount(mapOf("issuerID" to SeConstants.JLIN_AID)) }.code)
        assertEquals(ResultCodeConstant.NOT_IN_WHITE_LIST, call { queryTrafficCardInfo(SeConstants.JLIN_AID, 0) }.code)
        // This query comes within a second of the previous card query and is refused for its
        // interval; after the sleep, the same query reaches the card and finds none issued.
        assertEquals(ResultCodeConstant.REQUEST_INTERVAL_TIME_SHORT, call { queryTrafficCardInfo(sht, 0) }.code)
        Thread.sleep(1100)
        assertEquals(ResultCodeConstant.BUS_CARD_NOT_ISSUE, call { queryTrafficCardInfo(sht, 0) }.code)
    }

    /**
     * Calls as the other app does, from a binder thread, while the main looper runs and the
     * screens the app starts meanwhile open.
     */
    private fun call(block: ISmartCardOpenService.() -> String): JsonObject {
        // Written on the caller thread and read here only after that thread has ended or the wait
        // has timed out.
        var result = ""
        var error: Throwable? = null
        // A daemon thread, so a call that never returns cannot keep the test JVM alive; an
        // exception is kept to be rethrown on the test thread.
        val caller = thread(isDaemon = true) { try { result = service.block() } catch (e: Throwable) { error = e } }
        val end = System.currentTimeMillis() + 20_000
        while (caller.isAlive && System.currentTimeMillis() < end) {
            // Runs what was posted to the main looper, which the blocked caller thread cannot do
            // itself.
            shadowOf(Looper.getMainLooper()).idle()
            // Activities the service starts meanwhile, such as the payment screen, are brought up
            // so their results can reach the waiting call.
            shadowOf(Phone.app).nextStartedActivity?.let { Phone.start(it) }
            caller.join(10)
        }
        assertFalse("the call did not return", caller.isAlive)
        // Rethrows, so a failure inside the binder call fails the test with its own exception.
        error?.let { throw it }
        return JsonParser().parse(result).asJsonObject
    }

    private fun JsonObject.str(key: String) = this[key].asString
    private fun JsonObject.obj(key: String) = this[key].asJsonObject
    private val JsonObject.code get() = this["resultCode"].asInt
    private fun JsonObject.codeAndMsg() = "$code ${str("resultMsg")}"
}
