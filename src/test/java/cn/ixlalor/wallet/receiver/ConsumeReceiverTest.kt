package cn.ixlalor.wallet.receiver

import android.content.BroadcastReceiver
import android.content.Intent
import android.net.Uri
import android.nfc.NfcAdapter
import android.os.Looper
import android.widget.TextView
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.MessageActivity
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.omapi.SeConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Phone

@RunWith(RobolectricTestRunner::class)
class ConsumeReceiverTest {
    private val aid = SeConstants.WH_AID
    private val dataChanged = "com.oneplus.vipcard.DATA_CHANGED"

    /** Stands for the screens that listen on the RxBus. */
    class Listener : BaseActivity() {
        val events = ArrayList<Any>()
        override fun layoutId() = R.layout.activity_all_cards
        override fun initTitle(): CharSequence? = null
        override fun initData() {}
        override fun initView() {}
        override fun start() {}
        override fun handlerRxEvent(any: Any) { events.add(any) }
    }

    @Test
    fun aConsumeFromTheEseOpensTheNoticeCachesTheBalanceAndPostsUpdateConsume() {
        val listener = Robolectric.buildActivity(Listener::class.java).setup()
        // event 01: amount 500 fen, type 06 (consume), balance 2000 fen
        platformEvent("eSE1", "01" + "000001F4" + "06" + "0".repeat(26) + "000007D0")

        val intent = started().single()
        assertEquals(MessageActivity::class.java.name, intent.component!!.className)
        val notice = Phone.start(intent)
        assertEquals("5.0 元", notice.findViewById<TextView>(R.id.tvConsume).text.toString())
        assertEquals("¥20.0", notice.findViewById<TextView>(R.id.tvBalance).text.toString())
        assertEquals("20.0", ConfigTool.getCacheBalance(aid))
        assertEquals(listOf<Any>("updateConsume"), listener.get().events)
        assertEquals(1, broadcasts(dataChanged))
        listener.pause().stop().destroy()
    }

    @Test
    fun otherEventsOnlySendTheDataChangedBroadcast() {
        // a top-up (type 02) through the NXP action: no notice, the data-changed broadcast only
        assertEquals(ConsumeReceiver::class.java.name, Phone.app.packageManager.queryBroadcastReceivers(
            Intent("com.nxp.action.TRANSACTION_DETECTED").setPackage(Phone.app.packageName), 0).single().activityInfo.name)
        Phone.app.sendBroadcast(Intent("com.nxp.action.TRANSACTION_DETECTED")
            .putExtra("org.simalliance.openmobileapi.service.EXTRA_SE_NAME", "eSE1")
            .putExtra("com.nxp.extra.AID", bytes(aid))
            .putExtra("com.nxp.extra.DATA", bytes("01" + "00000BB8" + "02" + "0".repeat(26) + "00000FA0")))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(started().isEmpty())
        assertEquals(1, broadcasts(dataChanged))

        // another SE, a consume of 0, and an event without its optional data: nothing
        platformEvent("SIM1", "01" + "000001F4" + "06" + "0".repeat(26) + "000007D0")
        platformEvent("eSE1", "01" + "00000000" + "06" + "0".repeat(26) + "000007D0")
        platformEvent("eSE1", null)
        assertTrue(started().isEmpty())
        assertEquals(1, broadcasts(dataChanged))
    }

    /**
     * The NFC stack's event: the platform action with an nfc://secure:0/<SE>/<AID> URI, for receivers
     * whose manifest filter matches it. Robolectric registers manifest receivers by action only (an
     * intent with data reaches none), so the match is checked here and the event handed over as the
     * system would.
     */
    private fun platformEvent(se: String, data: String?) {
        val event = Intent(NfcAdapter.ACTION_TRANSACTION_DETECTED, Uri.parse("nfc://secure:0/$se/$aid"))
            .putExtra(NfcAdapter.EXTRA_SECURE_ELEMENT_NAME, se)
            .putExtra(NfcAdapter.EXTRA_AID, bytes(aid))
            .putExtra(NfcAdapter.EXTRA_DATA, data?.let { bytes(it) })
            .setPackage(Phone.app.packageName)
        val receiver = Phone.app.packageManager.queryBroadcastReceivers(event, 0).single().activityInfo.name
        (Class.forName(receiver).newInstance() as BroadcastReceiver).onReceive(Phone.app, event)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun bytes(hex: String) = ByteArray(hex.length / 2) { hex.substring(2 * it, 2 * it + 2).toInt(16).toByte() }

    private fun broadcasts(action: String) = shadowOf(Phone.app).broadcastIntents.count { it.action == action }

    private fun started(): List<Intent> = generateSequence { shadowOf(Phone.app).nextStartedActivity }.toList()
}
