package cn.ixlalor.wallet.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.common.CommandResultListener
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.utils.CmSpUtils
import com.google.gson.JsonParser
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.Phone
import stubs.se.EmbeddedSe
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VfcProcessTest {
    private val aid = SeConstants.XAHZ_AID

    @Before
    fun reset() {
        EmbeddedSe.reset()
        EmbeddedSe.cplc = EmbeddedSe.DEFAULT_CPLC.replace("12345678", "7000000" + ++phones) // a phone of its own on the servers
        Phone.nfc(on = true, defaultPayment = true)
        Constants.defaultCard = ""
        // the CPLC as the launcher caches it at start-up, off the main thread
        val read = Thread { ConfigTool.getCplc() }.apply { start() }
        Phone.waitFor { check(!read.isAlive) }
    }

    @Test
    fun eachActionEndsInTheResultTheCodeComputesWithTheServersSignatureCheckInForce() {
        val orderNo = vfcOrder()
        CmSpUtils.getInstance().setCurOrderInfo(SeConstants.ORDER_TYPE_ISSUE_AND_RECHARGE + "-" + orderNo)

        // each step's request is signed with a placeholder key (YOUR_…): the runnables report failure
        // before the server is asked, and nothing reaches the SE
        val issue = process("issueTopup", null)
        assertEquals("开卡失败", text(issue, R.id.tv_state_des))
        assertEquals("开卡失败,请重试或联系客服处理", text(issue, R.id.tv_state_tips))
        assertNull(EmbeddedSe.get(aid))

        EmbeddedSe.addBusCard(aid, "8000000000000021", 0)
        val topup = process("topup", null)
        assertEquals("充值失败", text(topup, R.id.tv_state_des))
        assertEquals("充值失败,请重试或联系客服处理", text(topup, R.id.tv_state_tips))
        for (action in listOf("deleteapp", "personalized", "topupgoon")) {
            assertEquals(action, "失败,请重试或联系客服处理", text(process(action, orderNo), R.id.tv_state_tips))
        }
        assertEquals(0, EmbeddedSe.get(aid).balanceFen)

        // the refund request is signed on the main thread with the placeholder key: the screen fails to open
        val refund = Intent(Phone.app, VfcProcessActivity::class.java).putExtra("instanceId", aid).putExtra("actionType", "refund")
            .putExtra("defaultValue", 1).putExtra("orderNo", orderNo)
        assertThrows(IllegalArgumentException::class.java) { Phone.start(refund) }
        assertEquals("801", Phone.server.vfcOrders().single { it.orderNo == orderNo }.status)
    }

    @Test
    fun theDeleteCallbackClearsTheCardCacheOnItsOwnSuccess() {
        EmbeddedSe.addBusCard(aid, "8000000000000031", 0)
        ConfigTool.cacheLocalCardList(arrayListOf(aid))
        assertTrue(ConfigTool.isLocalCardExist(aid))
        // The delete runnable is kept instead of run: with the placeholder signing key (and a server
        // stand-in that cannot sign its replies) it only ever reports failure, so its listener is
        // answered as a signed success would answer it.
        val kept = ArrayList<Runnable>()
        keeping(kept, "deleteapp").setup()
        Phone.waitFor { check(kept.isNotEmpty()) }
        answer(kept.single(), true)

        assertFalse(ConfigTool.isLocalCardExist(aid))
        assertEquals("-1", ConfigTool.getCacheCardStatus(aid))
        assertTrue(shadowOf(Phone.app).nextStartedActivity.getBooleanExtra("success", false))
    }

    @Test
    fun issueTopupReportsTheRechargeItWaitedForAfterTheActivation() {
        EmbeddedSe.addBusCard(aid, "8000000000000041", 0)
        CmSpUtils.getInstance().setCurOrderInfo(SeConstants.ORDER_TYPE_ISSUE_AND_RECHARGE + "-" + vfcOrder())
        // install and personalization answered as signed successes (as above), then the recharge fails
        val kept = ArrayList<Runnable>()
        keeping(kept, "issueTopup").setup()
        for (step in 0..1) {
            Phone.waitFor { check(kept.size == step + 1) }
            answer(kept[step], true)
        }
        Phone.waitFor { check(kept.size == 3) }
        answer(kept[2], false)
        val result = Phone.nextStarted()
        assertEquals(VfcResultActivity::class.java.name, result.component!!.className)
        assertFalse(result.getBooleanExtra("success", true))
    }

    @Test
    fun aFailureShowsTheCodeItIsGivenAndAnExpiredOrderIsCleared() {
        ConfigTool.setFailOrder("VFC0001", aid)
        val result = Phone.start(Intent(Phone.app, VfcResultActivity::class.java).putExtra("success", false)
            .putExtra("instanceId", aid).putExtra("actionType", "topup").putExtra("msg", "02-2677"))
        assertEquals("充值失败02-2677,请联系客服处理", text(result, R.id.tv_state_tips))
        result.findViewById<View>(R.id.btn_back).performClick()
        assertEquals("", ConfigTool.getFailOrder(aid))
        assertTrue(result.isFinishing)
    }

    private companion object { var phones = 7 }

    /** VfcProcessActivity for [actionType], its card runnables kept in [kept] instead of run. */
    private fun keeping(kept: MutableList<Runnable>, actionType: String): ActivityController<VfcProcessActivity> {
        val controller = Robolectric.buildActivity(VfcProcessActivity::class.java,
            Intent(Phone.app, VfcProcessActivity::class.java).putExtra("instanceId", aid).putExtra("actionType", actionType))
        VfcProcessActivity::class.java.getDeclaredField("mThreadPool").apply { isAccessible = true }.set(controller.get(), object : AbstractExecutorService() {
            override fun execute(command: Runnable) { kept.add(command) }
            override fun shutdown() {}
            override fun shutdownNow(): List<Runnable> = kept
            override fun isShutdown() = false
            override fun isTerminated() = false
            override fun awaitTermination(timeout: Long, unit: TimeUnit) = true
        })
        return controller
    }

    /** Answers a kept runnable's listener as the runnable would. */
    private fun answer(runnable: Runnable, success: Boolean) =
        (Class.forName("cn.ixlalor.wallet.activity.common.BaseRunnable").getDeclaredField("mResultListener")
            .apply { isAccessible = true }.get(runnable) as CommandResultListener).onCommandResult(success, 0)

    /** Opens VfcProcessActivity as the issue, recharge, delete and fail-order screens do; returns the result screen. */
    private fun process(actionType: String, orderNo: String?): Activity {
        val intent = Intent(Phone.app, VfcProcessActivity::class.java).putExtra("instanceId", aid).putExtra("actionType", actionType)
        orderNo?.let { intent.putExtra("defaultValue", 1).putExtra("orderNo", it) }
        val process = Phone.start(intent)
        val result = Phone.follow(process, VfcResultActivity::class.java)
        assertEquals(100, process.findViewById<ProgressBar>(R.id.progression_bar).progress)
        return result
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** An issue-and-recharge order on the VFC server, as the issue screen's pay dialog creates it. */
    private fun vfcOrder(): String {
        val json = """{"command":"create.order","cplc":"${EmbeddedSe.cplc}","issuerid":"oneplus_xian","changeType":"2",
            "priceEnroll":"0","priceRecharge":"20","amountRecharge":"20","payType":"alipay"}"""
        val request = Request.Builder().url(Phone.server.url + "sptsm/dispacher")
            .post(RequestBody.create(MediaType.parse("application/json"), json)).build()
        val reply = JsonParser().parse(OkHttpClient().newCall(request).execute().body()!!.string()).asJsonObject
        return reply.getAsJsonArray("aliPayOrderList")[0].asJsonObject["orderNo"].asString
    }
}
