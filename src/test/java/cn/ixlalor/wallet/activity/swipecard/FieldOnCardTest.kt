/*
 * Sends field-on broadcasts to FieldOnOffReceiver and checks when it wakes the screen and opens
 * FieldOnCardActivity with the installed card AIDs, and when it ignores them. The receiver and the
 * screens keep state in static fields, so reset() puts the last field time far in the past and
 * clears both screen flags and the CmSpUtils singleton before each test. fieldOn() sends the test
 * action and idles the main looper, by default after making the field quiet again. started()
 * drains the intents started since its last call.
 */
package cn.ixlalor.wallet.activity.swipecard

import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.widget.TextView
import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.receiver.FieldOnOffReceiver
import cn.ixlalor.wallet.utils.CmSpUtils
import cn.ixlalor.wallet.utils.CommonConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.util.ReflectionHelpers
import stubs.Phone
import stubs.se.EmbeddedSe
import stubs.server.ServerStandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FieldOnCardTest {
    private val szt = SeConstants.SZT_AID
    /**
     * The embedded SE stub's CPLC with one part replaced. It is set on the SE, and in the second
     * test also on Constants and on the server stub's card, so each side matches by the same
     * value.
     */
    private val cplc = EmbeddedSe.DEFAULT_CPLC.replace("12345678", "18000001")

    @Before
    fun reset() {
        EmbeddedSe.reset()
        EmbeddedSe.cplc = cplc
        // static state of earlier tests: the receiver's last field time, the screens' flags, ConfigTool's
        // NfcAdapter and CmSpUtils' preferences
        lastField(-10_000)
        CommonConstants.IS_SWIPE_ACTIVITY_START = -1
        CommonConstants.IS_ENTER_ACTIVITY_START = false
        CmSpUtils::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        Phone.nfc(on = true, defaultPayment = true)
    }

    @Test
    fun fieldOnWakesTheScreenAndOpensThePopUpWhichClosesAfter2sAndIgnoresRepeatsAndBusyScreens() {
        EmbeddedSe.addBusCard(szt, "300000123", 1234).active = true
        CmSpUtils.getInstance().setInstalledAllCards("[$szt]")
        Constants.defaultCard = szt
        ConfigTool.setCacheBalance("12.34", szt)
        // The screen is made non-interactive, so the field-on has to wake it.
        shadowOf(Phone.app.getSystemService(PowerManager::class.java)).setIsInteractive(false)

        // The RF field-on action opens the pop-up, and the test action sent right after it falls
        // within 2 s of it.
        Phone.app.sendBroadcast(Intent(CommonConstants.ACTION_RF_FIELD_ON_DETECTED))
        shadowOf(Looper.getMainLooper()).idle()
        fieldOn(quiet = false) // the test action within 2 s: ignored
        // a screen wake lock, which the wake-up flag turns the screen on with (a partial one keeps it off)
        assertEquals(PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
            ReflectionHelpers.getField<Int>(ShadowPowerManager.getLatestWakeLock(), "mFlags"))
        // Exactly one start is expected, because the test action inside the 2 s window added none.
        val intent = started().single()
        assertEquals(FieldOnCardActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf(szt), intent.getStringArrayListExtra("installed_card_aids"))
        val popUp = Phone.start(intent)
        assertEquals(popUp.getString(R.string.balance_colon) + "¥12.34", popUp.findViewById<TextView>(R.id.tv_balance).text.toString())
        // 2.1 s of virtual time passes the pop-up's 2 s close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertTrue(popUp.isFinishing)

        // ignored while the swipe screen or EnterActivity is up
        CommonConstants.IS_SWIPE_ACTIVITY_START = 1
        fieldOn()
        // A swipe flag of 2 does not block on its own; here the EnterActivity flag does, and
        // clearing it lets the next field-on through.
        CommonConstants.IS_SWIPE_ACTIVITY_START = 2
        CommonConstants.IS_ENTER_ACTIVITY_START = true
        fieldOn()
        assertTrue(started().isEmpty())
        CommonConstants.IS_ENTER_ACTIVITY_START = false
        fieldOn()
        assertEquals(FieldOnCardActivity::class.java.name, started().single().component!!.className)
    }

    @Test
    fun withNoCacheTheServerIsAskedFirst() {
        // The CPLC the app sends to the server, matching the card added to the server stub below.
        Constants.cplc = cplc
        // the phone's ANDROID_ID, sent to the server (Phone.start sets it for a screen; here none has started)
        Settings.Secure.putString(Phone.app.contentResolver, Settings.Secure.ANDROID_ID, Phone.ANDROID_ID)
        // The same key is also written to the System table, so a read from either table gives the
        // stub's id.
        Settings.System.putString(Phone.app.contentResolver, Settings.Secure.ANDROID_ID, Phone.ANDROID_ID)
        Phone.server.addCard(cplc, ServerStandIn.Card(szt, "300000123", 1234))

        fieldOn()
        // The pop-up starts only once the server has answered, so the test polls until exactly one
        // intent is there.
        val intent = Phone.waitFor { started().single() }
        assertEquals(FieldOnCardActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf(szt), intent.getStringArrayListExtra("installed_card_aids"))
        // The card list from the server is also stored as the installed cards.
        assertEquals(listOf(szt), CmSpUtils.getInstance().installedAllCards)
    }

    /** The code's test action; [quiet]: more than 2 s after the last field. */
    private fun fieldOn(quiet: Boolean = true) {
        // -10 000 ms puts the last field far back, so this one counts as more than 2 s after it.
        if (quiet) lastField(-10_000)
        Phone.app.sendBroadcast(Intent(CommonConstants.ACTION_FIELD_ON_OFF))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun lastField(millis: Long) =
        FieldOnOffReceiver::class.java.getDeclaredField("mOperateCardLastTime").apply { isAccessible = true }.setLong(null, millis)

    private fun started(): List<Intent> = generateSequence { shadowOf(Phone.app).nextStartedActivity }.toList()
}
