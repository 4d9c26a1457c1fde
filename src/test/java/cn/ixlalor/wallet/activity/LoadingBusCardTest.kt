/*
 * Robolectric tests of the launcher. Phone.launch starts it; it reads the SE's CPLC and asks the
 * server which cards are installed, then starts SwipeCardActivity when cards exist and
 * AddBusCardActivity when none do. The tests also cover the SE service connecting while the
 * launcher is in the background, NFC being off, and the CPLC read failing. freshPhone resets the
 * SE and clears the CmSpUtils singleton through reflection, and resetRx removes scheduler hooks
 * that tests install.
 */
package cn.ixlalor.wallet.activity

import android.os.Looper
import android.se.omapi.SEService
import androidx.test.platform.app.InstrumentationRegistry
import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.swipecard.SwipeCardActivity
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.omapi.base.LocalService
import cn.ixlalor.wallet.utils.CmSpUtils
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import stubs.Phone
import stubs.se.EmbeddedSe
import stubs.se.ShadowSEService
import stubs.server.ServerStandIn

@RunWith(RobolectricTestRunner::class)
class LoadingBusCardTest {

    @Before
    fun freshPhone() {
        EmbeddedSe.reset()
        // static state of earlier tests: CmSpUtils keeps the first application's preferences
        CmSpUtils::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    @Test
    fun startReadsCplcAsksServerAndOpensSwipeCardOrAddBusCard() {
        EmbeddedSe.cplc = EmbeddedSe.DEFAULT_CPLC.dropLast(2) + "01"
        EmbeddedSe.addBusCard(SeConstants.SZT_AID, "300000123", 1000)
        Phone.server.addCard(EmbeddedSe.cplc, ServerStandIn.Card(SeConstants.SZT_AID, "300000123", 1000))
        Phone.nfc(on = true, defaultPayment = true)

        val loading = Phone.launch()
        val swipe = Phone.nextStarted()
        assertEquals(SwipeCardActivity::class.java.name, swipe.component!!.className)
        // The installed AIDs are handed on to SwipeCardActivity, and the CPLC read from the SE
        // ends up in Constants.cplc.
        assertEquals(arrayListOf(SeConstants.SZT_AID), swipe.getStringArrayListExtra("installed_card_aids"))
        assertEquals(EmbeddedSe.cplc, Constants.cplc)
        assertTrue(loading.isFinishing)

        // the server knows no card on another SE
        EmbeddedSe.reset()
        EmbeddedSe.cplc = EmbeddedSe.DEFAULT_CPLC.dropLast(2) + "02"
        // Clears what the first launch left: the CPLC held in Constants and the stored
        // installed-cards list.
        Constants.cplc = "null"
        CmSpUtils.getInstance().setInstalledAllCards("[]")
        Phone.launch()
        assertEquals(AddBusCardActivity::class.java.name, Phone.nextStarted().component!!.className)
    }

    @Test
    fun leftWhileTheSeServiceConnectsItTakesTheConnectionOnReturn() {
        EmbeddedSe.cplc = EmbeddedSe.DEFAULT_CPLC.dropLast(2) + "06" // a phone of its own on the servers
        Phone.nfc(on = true, defaultPayment = true)
        // Idling lets the SE service bind before its fields are read.
        shadowOf(Looper.getMainLooper()).idle()
        // Reflection reaches LocalService's OMA instance, its SEService, and the shadow's
        // connected flag.
        val nfc = LocalService::class.java.getDeclaredField("omaInstance").apply { isAccessible = true }.get(LocalService.instance)
        val service = nfc.javaClass.getDeclaredField("seService").apply { isAccessible = true }.get(nfc) as SEService
        val connected = ShadowSEService::class.java.getDeclaredField("connected").apply { isAccessible = true }
        service.shutdown() // the service still binding
        try {
            val loading = Phone.launch()
            // Nothing starts while the service is unbound.
            assertNull(shadowOf(Phone.app).nextStartedActivity)
            // the user leaves; the service connects meanwhile; the user comes back
            val inst = InstrumentationRegistry.getInstrumentation()
            inst.callActivityOnPause(loading)
            inst.callActivityOnStop(loading)
            // Marks the shadow connected and tells LocalService, while the launcher is stopped.
            connected.setBoolean(Shadow.extract(service), true)
            LocalService.instance.onConnected(true)
            inst.callActivityOnRestart(loading)
            inst.callActivityOnStart(loading)
            inst.callActivityOnResume(loading)
            // On resume the launcher uses the connection; with no server cards for this CPLC, it
            // opens AddBusCardActivity.
            assertEquals(AddBusCardActivity::class.java.name, Phone.nextStarted().component!!.className)
        } finally {
            // Restores the connected flag even when an assertion fails, so later tests keep a
            // connected service.
            connected.setBoolean(Shadow.extract(service), true)
        }
    }

    @Test
    fun nfcOffOrNotDefaultShowsTheDialogAndAFailedCplcReadItsToast() {
        Phone.nfc(on = false, defaultPayment = true)
        val loading = Phone.launch()
        val title = loading.getString(R.string.setting_default_payment_title)
        // With NFC off, the launcher shows the default-payment dialog under its title.
        assertTrue(Phone.describe(loading), Phone.describe(loading).contains("dialog:\n  $title"))
        Phone.dialog!!.dismiss()

        // NFC switched off while the SE is read: the read fails
        Phone.nfc(on = true, defaultPayment = true)
        val io = TestScheduler()
        // The IO scheduler holds the read until triggerActions, so NFC can be switched off between
        // launch and read.
        RxJavaPlugins.setIoSchedulerHandler { io }
        val reading = Phone.launch()
        Phone.nfc(on = false, defaultPayment = true)
        io.triggerActions()
        Phone.waitFor {
            // The failed read shows cplc_failure_tip and closes the launcher.
            assertEquals(reading.getString(R.string.cplc_failure_tip), ShadowToast.getTextOfLatestToast())
            assertTrue(reading.isFinishing)
        }
    }
}
