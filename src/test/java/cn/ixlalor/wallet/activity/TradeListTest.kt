/*
 * Tests TradeListActivity's two tabs: tab 0 lists records read from EmbeddedSe and tab 1 lists
 * orders from Phone.server. Pull-to-refresh, the updateRecord bus event and a rotation all reload
 * them. Records and orders are set up first, then the screen is started and Phone.waitFor polls
 * until the lists hold what the assertions expect. list idles the main looper and finds each tab's
 * TradeListFragment by the tag the pager gives it. consumed and row read the bound rows, refresh
 * calls the SwipeRefreshLayout listener directly, and post sends orders over HTTP under the
 * current CPLC. reset counts phones up so each test gets a CPLC of its own.
 */
package cn.ixlalor.wallet.activity

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.api.net.RetrofitManager
import cn.ixlalor.wallet.base.RxBus
import cn.ixlalor.wallet.omapi.SeConstants
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.Phone
import stubs.se.EmbeddedSe
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TradeListTest {

    @Before
    fun reset() {
        EmbeddedSe.reset()
        // phones is incremented before use, so the first test run gets "70000005" in place of the
        // default's digits.
        EmbeddedSe.cplc = EmbeddedSe.DEFAULT_CPLC.replace("12345678", "7000000" + ++phones) // a phone of its own on the servers
        Phone.nfc(on = true, defaultPayment = true)
    }

    @Test
    fun seRecordsAndServerOrdersFillTheTwoTabsRefreshReloadsAndATapOpensTheDetail() {
        val aid = SeConstants.SZT_AID
        EmbeddedSe.addBusCard(aid, "300000009", 1000)
        // The two 0x06 records become the two consume rows below; the 0x02 record of 5000 does not
        // appear in that tab.
        EmbeddedSe.addRecord(aid, 0x06, 200, "20261201083000")
        EmbeddedSe.addRecord(aid, 0x02, 5000, "20261201090000")
        EmbeddedSe.addRecord(aid, 0x06, 150, "20261202180000")
        val paid = post("order/get_order_no", """{"app_code":"0755","order_type":"2","payment_amount":"3000","payment_channel":"02"}""")
            .getAsJsonObject("resp_data")["snb_order_no"].asString
        Phone.server.pay(paid)

        val screen = Phone.start(Intent(Phone.app, TradeListActivity::class.java).putExtra("instanceId", aid).putExtra("startTime", ""))
        val recharge = Phone.waitFor {
            // Amounts are divided by 100 and shown with one decimal, most recent record first: 150
            // gives 1.5 ahead of 200 giving 2.0.
            assertEquals(listOf("消费 1.5", "消费 2.0"), consumed(screen))
            val recharge = list(screen, 1)
            assertEquals(1, recharge.adapter!!.itemCount)
            // The single paid order shows under this name in the recharge tab.
            assertEquals("充值失败", row(recharge, 0, R.id.tvName))
            assertFalse(screen.findViewById<SwipeRefreshLayout>(R.id.refreshLoading).isRefreshing)
            recharge
        }

        // A second order, never paid, that may only show after the refresh below.
        post("order/get_order_no", """{"app_code":"0755","order_type":"2","payment_amount":"1000","payment_channel":"02"}""")
        refresh(screen)
        Phone.waitFor { assertEquals(2, list(screen, 1).adapter!!.itemCount) }

        // After the refresh, position 1 holds the paid order of 3000, which the detail screen
        // shows as 30.0.
        recharge.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = Phone.follow(screen)
        assertEquals(TradeDetailActivity::class.java, detail.javaClass)
        assertEquals("30.0", detail.findViewById<TextView>(R.id.tvCash).text.toString())
        assertEquals("已支付，待充值", detail.findViewById<TextView>(R.id.tvState).text.toString())
        assertEquals("支付宝", detail.findViewById<TextView>(R.id.tvPaymentMethod).text.toString())
        // The detail screen then shows operation_error_message in a dialog for this order.
        Phone.waitFor {
            assertEquals(detail.getString(R.string.operation_error_message),
                (Phone.dialog as AlertDialog).findViewById<TextView>(android.R.id.message).text.toString())
        }
    }

    @Test
    fun aCardReadWithoutASelectListsItsNewestRecordToo() {
        // the first record read is the newest: no select answer comes before it
        val aid = SeConstants.SUZHOU_MOT_AID
        EmbeddedSe.addBusCard(aid, "1512000000000000009", 1000)
        for ((fen, time) in listOf(200 to "20261201083000", 150 to "20261202180000")) EmbeddedSe.addRecord(aid, 0x06, fen, time)

        val screen = Phone.start(Intent(Phone.app, TradeListActivity::class.java).putExtra("instanceId", aid).putExtra("startTime", ""))
        // Both 0x06 records must appear in the same order as for the card read in the first test.
        Phone.waitFor { assertEquals(listOf("消费 1.5", "消费 2.0"), consumed(screen)) }
    }

    @Test
    fun afterARotationTheListsFillTheTabsThePagerShows() {
        val aid = SeConstants.SZT_AID
        EmbeddedSe.addBusCard(aid, "300000010", 1000)
        EmbeddedSe.addRecord(aid, 0x06, 200, "20261201083000")
        val first = Phone.start(Intent(Phone.app, TradeListActivity::class.java).putExtra("instanceId", aid).putExtra("startTime", ""))
        // Called before the rotation so the pager's fragments already exist when Phone.recreate
        // rebuilds the activity.
        list(first, 0) // the pager has made its tabs

        val screen = Phone.recreate(first)
        Phone.waitFor {
            assertEquals(listOf("消费 2.0"), consumed(screen))
            // The refresh indicator must also stop in the recreated screen once loading ends.
            assertFalse(screen.findViewById<SwipeRefreshLayout>(R.id.refreshLoading).isRefreshing)
        }
    }

    @Test
    fun aVfcCardListsEachServerOrderOnceOnStartRefreshAndUpdateRecord() {
        val aid = SeConstants.XAHZ_AID
        EmbeddedSe.addBusCard(aid, "8000000000000011", 2000)
        EmbeddedSe.addRecord(aid, 0x02, 2000, "20261201090000")
        EmbeddedSe.addRecord(aid, 0x09, 300, "20261202080000")
        // One VFC order is created for this CPLC, and the recharge tab's count must not grow
        // however many times orders are fetched.
        post("sptsm/dispacher", """{"command":"create.order","cplc":"${EmbeddedSe.cplc}","issuerid":"oneplus_xian","changeType":"2",
            "priceEnroll":"0","priceRecharge":"20","amountRecharge":"20","payType":"alipay"}""")
        // the CPLC as the launcher caches it at start-up, off the main thread
        val read = Thread { ConfigTool.getCplc() }.apply { start() }
        // The CPLC read must finish before the screen starts.
        Phone.waitFor { check(!read.isAlive) }

        // the answers come on the main looper, one after another, as on a phone
        val queries = Phone.server.asked(SeConstants.CMD_QUERY_ORDER)
        val screen = Phone.start(Intent(Phone.app, TradeListActivity::class.java).putExtra("instanceId", aid).putExtra("startTime", ""))
        // Starting asks the order query twice, updateRecord once more (3), and a refresh twice
        // more (5); after each, the recharge tab still holds 2 rows.
        answered(queries + 2)
        assertEquals(2, list(screen, 1).adapter!!.itemCount)
        RxBus.post("updateRecord")
        answered(queries + 3)
        assertEquals(2, list(screen, 1).adapter!!.itemCount)
        refresh(screen)
        answered(queries + 5)
        assertEquals(2, list(screen, 1).adapter!!.itemCount)
        assertEquals(1, list(screen, 0).adapter!!.itemCount)
        // None of the five queries led to a toast.
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    /** Waits until the VFC server has answered this many order queries and the app has every answer. */
    private fun answered(queries: Int) = Phone.waitFor {
        assertEquals(queries, Phone.server.asked(SeConstants.CMD_QUERY_ORDER))
        assertEquals(0, (RetrofitManager.getVfcRetrofit().callFactory() as OkHttpClient).dispatcher().runningCallsCount())
    }

    /**
     * Counted up by reset, so each test in this class runs with its own CPLC.
     */
    private companion object { var phones = 4 }

    private fun list(screen: Activity, tab: Int): RecyclerView {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // The pager tags each tab fragment with the pager's view id and the tab position.
        val page = (screen as TradeListActivity).supportFragmentManager.findFragmentByTag("android:switcher:${R.id.pagers}:$tab")
        return (page as TradeListFragment).rvList
    }

    /** The consume tab's rows as name and amount. */
    private fun consumed(screen: Activity): List<String> {
        val consume = list(screen, 0)
        return (0 until consume.adapter!!.itemCount).map { row(consume, it, R.id.tvName) + " " + row(consume, it, R.id.tvState) }
    }

    private fun row(list: RecyclerView, position: Int, id: Int) =
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    /** A pull on the list, as the swipe gesture reports it. */
    private fun refresh(screen: Activity) {
        // The listener is a private field of SwipeRefreshLayout, so it is read by reflection and
        // called as a swipe would call it, without the gesture.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(screen.findViewById(R.id.refreshLoading)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Server input, as the app's pay dialogs create it. */
    private fun post(path: String, json: String): JsonObject {
        // The server files orders under the CPLC in this header, so posts made after reset land on
        // this test's SE.
        val request = Request.Builder().url(Phone.server.url + path).header("x-snbps-cplc", EmbeddedSe.cplc)
            .post(RequestBody.create(MediaType.parse("application/json"), json)).build()
        return JsonParser().parse(OkHttpClient().newCall(request).execute().body()!!.string()).asJsonObject
    }
}
