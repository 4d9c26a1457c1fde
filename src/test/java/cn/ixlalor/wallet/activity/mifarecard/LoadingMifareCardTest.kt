/*
 * Covers the door-card entry LoadingMifareCardActivity, which reads the SE's CPLC and then sends
 * the user to SelectedActivity when there are no door cards, or to SwipeCardActivity when the
 * server lists one. It also covers SelectedActivity's buttons, FAQ item and five-card limit.
 * `reset` gives every test the same SE with its own CPLC, an empty installed-card list and NFC on.
 * `started` drains all recorded starts, so each check sees only the starts since the previous
 * call.
 */
package cn.ixlalor.wallet.activity.mifarecard

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.Toolbar
import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.FaqActivity
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.swipecard.SwipeCardActivity
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.omapi.base.LocalService
import cn.ixlalor.wallet.utils.CmSpUtils
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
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
import stubs.se.ShadowSEService
import stubs.server.ServerStandIn

@RunWith(RobolectricTestRunner::class)
class LoadingMifareCardTest {
    private val cplc = EmbeddedSe.DEFAULT_CPLC.replace("12345678", "22000001")

    @Before
    fun reset() {
        EmbeddedSe.reset()
        EmbeddedSe.cplc = cplc
        CmSpUtils.getInstance().setInstalledAllCards("[]")
        Phone.nfc(on = true, defaultPayment = true)
    }

    @Test
    fun withoutDoorCardsTheEntryOffersTheChoiceThenOpensSwipingOnceTheServerHasOne() {
        val loading = Phone.start(Intent(Phone.app, LoadingMifareCardActivity::class.java))
        // The CPLC must be read into Constants before the selection screen is followed.
        Phone.waitFor { assertEquals(cplc, Constants.cplc) }
        val selected = Phone.follow(loading, SelectedActivity::class.java)

        // first use: the permission dialog, then the environment check (all fine: no dialog)
        shadowOf(Phone.app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.NFC)
        assertEquals(Phone.app.getString(R.string.cta_warn_dlg_title), shadowOf(Phone.dialog as AlertDialog).title)
        // The trampoline is kept only around the click and idle so that later background work uses
        // the normal scheduler again.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() } // the check runs at once
        (Phone.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        RxJavaPlugins.reset()
        // No dialog left means the environment check found nothing wrong. The device ID is then
        // stored as `imei`.
        assertNull(Phone.dialog)
        assertEquals(Phone.ANDROID_ID, Constants.imei)

        selected.findViewById<android.view.View>(R.id.bt_select_door).performClick()
        assertEquals(LearnMore2Activity::class.java.name, started().single().component!!.className)
        selected.findViewById<android.view.View>(R.id.bt_select_white).performClick()
        assertEquals(LearnMoreActivity::class.java.name, started().single().component!!.className)
        selected.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_faq, 0)
        val faq = started().single()
        assertEquals(FaqActivity::class.java.name, faq.component!!.className)
        // The FAQ must be opened with type 2; a missing extra would read as 0.
        assertEquals(2, faq.getIntExtra("type", 0))

        // the server has issued a door card on this SE: it is cached and swiping opens in door mode
        EmbeddedSe.addDoorCard(SeConstants.MF_AID1, "1A2B3C4D")
        // The server record uses the same AID and UID as the applet put on the SE.
        Phone.server.addCard(cplc, ServerStandIn.Card(SeConstants.MF_AID1, "", 0, "1A2B3C4D"))
        val again = Phone.start(Intent(Phone.app, LoadingMifareCardActivity::class.java))
        val swipe = Phone.waitFor { started().single() }
        assertEquals(SwipeCardActivity::class.java.name, swipe.component!!.className)
        assertEquals(1, swipe.getIntExtra("from", 0))
        assertEquals(listOf(SeConstants.MF_AID1), swipe.getStringArrayListExtra("installed_card_aids"))
        assertEquals(listOf(SeConstants.MF_AID1), CmSpUtils.getInstance().installedMifareCards)
        assertTrue(again.isFinishing)
    }

    /**
     * With `connectAtOnce` off, `resetService` rebinds without connecting, and the flag is
     * restored in `finally` for other tests. Pausing and resuming the activity before the
     * connection must not stop it from opening the selection screen and finishing.
     */
    @Test
    fun leftAndReopenedBeforeTheSeConnectsTheEntryStillGoesOn() {
        ShadowSEService.connectAtOnce = false // the SE service binds anew and connects once the main looper runs
        try {
            LocalService.getInstance().resetService()
        } finally {
            ShadowSEService.connectAtOnce = true
        }
        // Preset here because this test builds the activity itself instead of using `Phone.start`.
        Constants.imei = Phone.ANDROID_ID // as Phone.start's device has it
        val loading = Robolectric.buildActivity(LoadingMifareCardActivity::class.java,
            Intent(Phone.app, LoadingMifareCardActivity::class.java)).create().start().resume()
        loading.pause().stop().restart().start().resume() // the user leaves and returns before the SE connects
        assertEquals(SelectedActivity::class.java.name, Phone.nextStarted().component!!.className)
        assertTrue(loading.get().isFinishing)
        // Destroys the activity so it does not outlive the test.
        loading.pause().stop().destroy()
    }

    /**
     * Five installed door-card AIDs: both the door and the white button show `card_limit_tip` and
     * start nothing.
     */
    @Test
    fun fiveDoorCardsRefuseAnotherOfEitherKind() {
        CmSpUtils.getInstance().setInstalledAllCards(listOf(SeConstants.MF_AID0, SeConstants.MF_AID1,
            SeConstants.MF_AID2, SeConstants.MF_AID3, SeConstants.MF_AID4).toString())
        ConfigTool.needCheckPermission()
        val selected = Phone.start(Intent(Phone.app, SelectedActivity::class.java))
        // Drops any starts made while the screen opened, so the loop checks only the clicks.
        started()
        for (button in listOf(R.id.bt_select_door, R.id.bt_select_white)) {
            // Clears the toast record each round so the first button's toast cannot satisfy the
            // check for the second.
            ShadowToast.reset()
            selected.findViewById<android.view.View>(button).performClick()
            assertEquals(Phone.app.getString(R.string.card_limit_tip), ShadowToast.getTextOfLatestToast())
            assertTrue(started().isEmpty())
        }
    }

    private fun started(): List<Intent> = generateSequence { shadowOf(Phone.app).nextStartedActivity }.toList()
}
