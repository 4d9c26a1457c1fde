/*
 * Drives EnterActivity under Robolectric against the stub phone and embedded SE. It checks how RF
 * field broadcasts, a door card replacing a default bus card, and a card the SE lacks affect the
 * screen and stored state. Each test sets NFC, resets the SE and waits for the local SE service to
 * connect before starting the activity. `field` sends an RF on or off broadcast and then advances
 * the main looper in 50 ms steps, so timed logic in the activity sees the stated time pass. The
 * Choreographer stays paused while fields are simulated and is resumed before dialogs are clicked
 * or the test ends.
 */
package cn.ixlalor.wallet.activity.mifarecard

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.mifarecard.db.DoorControlManager
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.omapi.base.LocalService
import cn.ixlalor.wallet.utils.CommonConstants
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import stubs.Phone
import stubs.se.EmbeddedSe
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EnterTest {
    /**
     * Broadcast action the activity receives when an RF field appears; `off` below is the matching
     * field-gone action.
     */
    private val on = "com.android.nfc_extras.action.RF_FIELD_ON_DETECTED"
    private val off = "com.android.nfc_extras.action.RF_FIELD_OFF_DETECTED"

    /**
     * A 1 s field shows the progress bar but not the finish button. A 3 s field shows the button
     * only once the field goes off. Finishing then asks for confirmation, sets the record to state
     * "1" with the default cover, opens the card detail with the appCode and returns
     * `request_mifare_enter`.
     */
    @Test
    fun onlyAFieldLongerThanTheCheckShowsFinishWhichMarksTheCardReady() {
        Phone.nfc(on = true, defaultPayment = true)
        EmbeddedSe.reset()
        seConnected()
        // frames (the endless progress animation) only as the clock moves, so a field lasts what the test says
        ShadowChoreographer.setPaused(true)
        EmbeddedSe.addDoorCard(SeConstants.MF_AID0, "1A2B3C4D")
        DoorControlManager.addAccessCard("010200", "门禁卡", "-1", "0")
        val enter = Phone.start(Intent(Phone.app, EnterActivity::class.java).putExtra("appCode", "010200"))
        // Fields are simulated only after the activity has activated the door card in slot
        // MF_AID0.
        Phone.waitFor { assertTrue(EmbeddedSe.get(SeConstants.MF_AID0).active) }
        val finish = enter.findViewById<View>(R.id.bt_finsh_enter)

        // 1 s gives 20 idle steps of 50 ms.
        field(on, Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, enter.findViewById<View>(R.id.progressBar).visibility)
        field(off, Duration.ofMillis(300))
        assertEquals(View.GONE, finish.visibility)

        // 3 s gives 60 steps; the finish button must still be hidden while the field is on.
        field(on, Duration.ofSeconds(3))
        assertEquals(View.GONE, finish.visibility)
        field(off, Duration.ofMillis(300))
        assertEquals(View.VISIBLE, finish.visibility)

        ShadowChoreographer.setPaused(false) // the field is off: the progress animation has stopped
        finish.performClick()
        assertEquals(Phone.app.getString(R.string.enter_complete_tip), shadowOf(Phone.dialog as AlertDialog).message)
        (Phone.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work posted by the positive button before the stored record is read.
        shadowOf(Looper.getMainLooper()).idle()
        val card = DoorControlManager.queryAccessCardById("010200")!!
        assertEquals("1", card.state)
        assertEquals(Constants.defaultCoverNo.toString(), card.coverNo)
        val detail = shadowOf(Phone.app).nextStartedActivity
        assertEquals(MifareDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("010200", detail.getStringExtra("appCode"))
        assertEquals(CommonConstants.request_mifare_enter, shadowOf(enter as Activity).resultCode)
        assertTrue(enter.isFinishing)
    }

    /**
     * A bus card that is both the default card and the default bus card gives way to the door
     * card. The defaults switch, the bus card slot is emptied and the bus applet is deactivated.
     */
    @Test
    fun aDoorCardMadeDefaultInPlaceOfABusCardEmptiesTheBusCardsSlot() {
        Phone.nfc(on = true, defaultPayment = true)
        EmbeddedSe.reset()
        seConnected()
        ShadowChoreographer.setPaused(true)
        EmbeddedSe.addBusCard(SeConstants.SZT_AID, "300000777", 1000, "20240101", "20340101", true)
        // Both defaults are set so the activity finds a bus card in use when it starts.
        Constants.defaultCard = SeConstants.SZT_AID
        Constants.defaultBusCard = SeConstants.SZT_AID
        EmbeddedSe.addDoorCard(SeConstants.MF_AID0, "1A2B3C4D")
        DoorControlManager.addAccessCard("010200", "门禁卡", "-1", "0")
        Phone.start(Intent(Phone.app, EnterActivity::class.java).putExtra("appCode", "010200"))
        Phone.waitFor {
            assertEquals(SeConstants.MF_AID0, Constants.defaultMifareCard)
            assertEquals("", Constants.defaultBusCard)
            assertFalse(EmbeddedSe.get(SeConstants.SZT_AID).active)
        }
        // Frames are resumed before the test ends.
        ShadowChoreographer.setPaused(false)
    }

    /**
     * Appcode 010201 has no record and no applet on the SE, so activation fails and no city-config
     * update is broadcast.
     */
    @Test
    fun aCardTheSeDoesNotHoldLeavesTheNfcConfigAlone() {
        Phone.nfc(on = true, defaultPayment = true)
        EmbeddedSe.reset()
        seConnected()
        // The trampoline runs IO work on the calling thread, so activation finishes inside
        // `start`. The reset in `finally` restores the default scheduler even if `start` throws.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() } // the activation runs at once
        try {
            Phone.start(Intent(Phone.app, EnterActivity::class.java).putExtra("appCode", "010201"))
        } finally {
            RxJavaPlugins.reset()
        }
        // the SE answers the activation with 6A88
        assertTrue(shadowOf(Phone.app).broadcastIntents.none { it.action == "com.nfc.action.UPDATE_CITY_CONFIG" })
    }

    /**
     * `check` throws until the service reports a connection, so `waitFor` keeps waiting.
     */
    private fun seConnected() = Phone.waitFor { check(LocalService.getInstance().isServiceConnected()) }

    /**
     * The hold is divided by 50 using integer division. 300 ms gives 6 steps and 1 s gives 20. Any
     * remainder is dropped, so 120 ms idles for only 100 ms, and anything under 50 ms idles for
     * none.
     */
    private fun field(action: String, hold: Duration) {
        Phone.app.sendBroadcast(Intent(action))
        repeat((hold.toMillis() / 50).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }
}
