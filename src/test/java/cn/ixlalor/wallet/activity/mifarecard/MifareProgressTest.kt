/*
 * Tests MifareProgressActivity's issue and delete actions against the stub SE and server, checking
 * the SE applets, server records, the DoorControlManager store, Constants, CmSpUtils and the Rx
 * events posted. `useSe` gives each test an SE with its own CPLC and the given door cards,
 * registered the same way on the server. `progress` starts the activity with the given extras and
 * waits until it finishes. The `Events` activity collects posted events in arrival order so their
 * sequence can be compared. `reset` runs first and waits for the SE service, because issuing and
 * deleting go through it.
 */
package cn.ixlalor.wallet.activity.mifarecard

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.mifarecard.db.DoorControlManager
import cn.ixlalor.wallet.api.beam.ExtraInfo
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.omapi.SeConstants.MF_AID0
import cn.ixlalor.wallet.omapi.SeConstants.MF_AID1
import cn.ixlalor.wallet.omapi.SeConstants.MF_AID2
import cn.ixlalor.wallet.omapi.SeConstants.MF_AID3
import cn.ixlalor.wallet.omapi.SeConstants.MF_AID4
import cn.ixlalor.wallet.omapi.base.LocalService
import cn.ixlalor.wallet.utils.CmSpUtils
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
import org.robolectric.shadows.ShadowToast
import stubs.Phone
import stubs.se.EmbeddedSe
import stubs.server.ServerStandIn
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class MifareProgressTest {
    /**
     * A minimal BaseActivity whose only behaviour is to record, in order, every event passed to
     * `handlerRxEvent`. The guide layout serves only as something to inflate.
     */
    class Events : BaseActivity() {
        val seen = ArrayList<Any>()
        override fun layoutId() = R.layout.activity_user_guide
        override fun initTitle(): CharSequence? = null
        override fun initData() {}
        override fun initView() {}
        override fun start() {}
        override fun handlerRxEvent(any: Any) { seen.add(any) }
    }

    /**
     * The tag's first value is the UID that the issued applet and the server record must carry.
     */
    private val tag = ExtraInfo("1A2B3C4D", "data", "md5")
    /**
     * Set by `useSe`, so each test must call that before reading it.
     */
    private lateinit var cplc: String

    @Before
    fun reset() {
        EmbeddedSe.reset()
        CmSpUtils.getInstance().setInstalledAllCards("[]")
        Phone.nfc(on = true, defaultPayment = true)
        Phone.waitFor { check(LocalService.getInstance().isServiceConnected()) }
    }

    /**
     * With MF_AID0 taken, issuing uses MF_AID1, which the test expects under appCode 010201 as
     * "unnamed 2" with cover "22" and state "1". That card becomes the default and is cached
     * locally. `openSuccess` and then `updateMifare` are posted, and the screen that follows
     * reports success.
     */
    @Test
    fun issueTakesTheFirstFreeSlotRunsTheScriptAndStoresTheActivatedCard() {
        useSe("23000001", MF_AID0)
        val events = Robolectric.buildActivity(Events::class.java).setup().get()
        val progress = progress(Intent().putExtra("actionType", "issue").putExtra("extraInfo", tag))

        assertEquals("1A2B3C4D", EmbeddedSe.get(MF_AID1).uid)
        assertTrue(EmbeddedSe.get(MF_AID1).active)
        assertEquals("1A2B3C4D", Phone.server.cards(cplc)[MF_AID1]!!.uid)
        val card = DoorControlManager.queryAccessCardById("010201")!!
        assertEquals(Phone.app.getString(R.string.unnamed_card) + " 2", card.cardName)
        assertEquals("22", card.coverNo)
        assertEquals("1", card.state)
        assertEquals(MF_AID1, Constants.defaultCard)
        assertTrue(ConfigTool.isLocalCardExist(MF_AID1))
        assertEquals(listOf(MF_AID1), CmSpUtils.getInstance().installedMifareCards)
        assertEquals(listOf("openSuccess", "updateMifare"), events.seen)
        val state = Phone.follow(progress)
        assertEquals(StateActivity::class.java, state.javaClass)
        assertEquals("010201", state.intent.getStringExtra("appCode"))
        assertEquals(Phone.app.getString(R.string.enter_success), state.findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun aWhiteCardAwaitsEnteringFiveCardsAreTheLimitAndARefusedScriptFails() {
        useSe("23000002")
        val white = progress(Intent().putExtra("actionType", "issue").putExtra("white", "white"))
        assertEquals(ResultDoorActivity::class.java, Phone.follow(white).javaClass)
        assertTrue(EmbeddedSe.get(MF_AID0).active)
        val card = DoorControlManager.queryAccessCardById("010200")!!
        assertEquals("-1", card.coverNo)
        assertEquals("0", card.state)

        // All five slots are taken: the limit toast shows, the screen finishes and nothing else
        // starts.
        useSe("23000003", MF_AID0, MF_AID1, MF_AID2, MF_AID3, MF_AID4)
        ShadowToast.reset()
        val full = progress(Intent().putExtra("actionType", "issue").putExtra("extraInfo", tag))
        assertEquals(Phone.app.getString(R.string.card_limit_tip), ShadowToast.getTextOfLatestToast())
        assertTrue(full.isFinishing)
        assertNull(shadowOf(Phone.app).nextStartedActivity)

        // the SE already holds the first slot's applet the server does not know of: it refuses the install
        useSe("23000004")
        EmbeddedSe.addDoorCard(MF_AID0, "99999999")
        val failed = Phone.follow(progress(Intent().putExtra("actionType", "issue").putExtra("extraInfo", tag)))
        assertEquals(StateActivity::class.java, failed.javaClass)
        assertEquals(Phone.app.getString(R.string.enter_failed), failed.findViewById<TextView>(R.id.tvTitle).text.toString())
        // A failed install must leave neither a local record nor a server record for the first
        // slot.
        assertNull(DoorControlManager.queryAccessCardById("010200"))
        assertNull(Phone.server.cards(cplc)[MF_AID0])
    }

    /**
     * The entry screen runs first so that MF_AID2 is cached locally. Deleting must then clear the
     * card from the SE, the server and the store, empty the default and the pending deletion, and
     * post `deleteSuccess` and then `updateMifare`.
     */
    @Test
    fun deleteRemovesTheCardFromSeServerAndStoreAndPostsItsEvents() {
        useSe("23000005", MF_AID2)
        // the door-card entry has loaded the card from the server
        val loading = Phone.start(Intent(Phone.app, LoadingMifareCardActivity::class.java))
        Phone.waitFor { check(loading.isFinishing) }
        // Drops the starts made by the entry screen.
        generateSequence { shadowOf(Phone.app).nextStartedActivity }.toList()
        assertTrue(ConfigTool.isLocalCardExist(MF_AID2))
        DoorControlManager.addAccessCard("010202", "公司", "3", "1")
        Constants.defaultCard = MF_AID2
        val events = Robolectric.buildActivity(Events::class.java).setup().get()

        val progress = progress(Intent().putExtra("actionType", "delete").putExtra("appCode", "010202"))
        assertNull(EmbeddedSe.get(MF_AID2))
        assertNull(Phone.server.cards(cplc)[MF_AID2])
        assertNull(DoorControlManager.queryAccessCardById("010202"))
        assertFalse(ConfigTool.isLocalCardExist(MF_AID2))
        assertTrue(CmSpUtils.getInstance().installedMifareCards.isEmpty())
        assertEquals("", Constants.defaultCard)
        assertEquals("", Constants.deletingCard)
        assertEquals(listOf("deleteSuccess", "updateMifare"), events.seen)
        assertTrue(progress.isFinishing)
    }

    @Test
    fun aRefusedDeletionKeepsTheCardAndItsRecord() {
        // the SE holds a door card the server does not know of: it refuses the deletion
        useSe("23000008")
        EmbeddedSe.addDoorCard(MF_AID2, "99999999")
        val loading = Phone.start(Intent(Phone.app, LoadingMifareCardActivity::class.java))
        Phone.waitFor { check(loading.isFinishing) }
        generateSequence { shadowOf(Phone.app).nextStartedActivity }.toList()
        DoorControlManager.addAccessCard("010202", "公司", "3", "1")
        val failed = Phone.follow(progress(Intent().putExtra("actionType", "delete").putExtra("appCode", "010202")))
        assertEquals(Phone.app.getString(R.string.delete_failed), failed.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("99999999", EmbeddedSe.get(MF_AID2).uid)
        assertEquals("公司", DoorControlManager.queryAccessCardById("010202")!!.cardName)
        // The AID remains in `deletingCard` after the refusal.
        assertEquals(MF_AID2, Constants.deletingCard) // the deletion stays pending
    }

    /**
     * An issue into MF_AID0 while that slot is already the default card must still report success
     * under appCode 010200 and set state "1".
     */
    @Test
    fun aCardThatIsAlreadyTheDefaultIsReportedUnderItsAppCode() {
        useSe("23000006")
        Constants.defaultCard = MF_AID0 // left from a card once issued in this slot
        val state = Phone.follow(progress(Intent().putExtra("actionType", "issue").putExtra("extraInfo", tag)))
        assertEquals(Phone.app.getString(R.string.enter_success), state.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("010200", state.intent.getStringExtra("appCode"))
        assertEquals("1", DoorControlManager.queryAccessCardById("010200")!!.state)
    }

    /**
     * The server holds its `initApply` answer until the latch opens, so the screen is destroyed
     * while issuing is still under way. The half-issued card must then read state -1 with the gray
     * cover. The `finally` clears the hold and opens the latch so the waiting request can end.
     */
    @Test
    fun aCardWhoseIssuingWasInterruptedShowsTheGrayCover() {
        useSe("23000007")
        Constants.imei = Phone.ANDROID_ID // as Phone.start's device has it
        val answer = CountDownLatch(1)
        Phone.server.held = "initApply" to answer // the issue cannot end before the screen does
        try {
            val controller = Robolectric.buildActivity(MifareProgressActivity::class.java,
                Intent(Phone.app, MifareProgressActivity::class.java).putExtra("actionType", "issue").putExtra("extraInfo", tag)).setup()
            // Waits until the issue has stored its record for 010200 before the screen is torn
            // down.
            Phone.waitFor { DoorControlManager.queryAccessCardById("010200")!! }
            controller.pause().stop().destroy()
            assertEquals(-1, DoorControlManager.queryStateByAppCode("010200"))
            assertEquals(R.mipmap.img_card_gray, DoorControlManager.queryAccessCoverByAppCode("010200"))
        } finally {
            Phone.server.held = null
            answer.countDown()
        }
    }

    /** An SE of its own (a CPLC the server has seen nothing of) holding these door cards. */
    private fun useSe(serial: String, vararg aids: String) {
        EmbeddedSe.reset()
        cplc = EmbeddedSe.DEFAULT_CPLC.replace("12345678", serial)
        EmbeddedSe.cplc = cplc
        Constants.cplc = cplc
        // The card at index i gets UID "0102030" followed by i on both the SE and the server; for
        // example, the third AID gets "01020302".
        aids.forEachIndexed { i, aid ->
            EmbeddedSe.addDoorCard(aid, "0102030$i")
            Phone.server.addCard(cplc, ServerStandIn.Card(aid, "", 0, "0102030$i"))
        }
    }

    private fun progress(extras: Intent): Activity {
        val progress = Phone.start(Intent(Phone.app, MifareProgressActivity::class.java).putExtras(extras))
        // Returning only after `isFinishing` means every check runs on the action's final state.
        Phone.waitFor { check(progress.isFinishing) }
        return progress
    }
}
