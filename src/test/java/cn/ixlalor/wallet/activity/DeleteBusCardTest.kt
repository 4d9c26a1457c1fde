/*
 * Robolectric test of DeleteBusCardActivity's full deletion path for one Shenzhen card on its own
 * CPLC. The delete button stays disabled through a countdown, and once enabled it needs a confirm
 * dialog and a biometric prompt. The test covers backing out of the prompt, one failed attempt,
 * and success, then follows the started screens to ResultActivity. At the end the card must be
 * gone from both the SE and the server.
 */
package cn.ixlalor.wallet.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.CancellationSignal
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.omapi.SeConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowToast
import stubs.Phone
import stubs.se.EmbeddedSe
import stubs.server.ServerStandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeleteBusCardTest {

    @Test
    fun deleteWaitsElevenSecondsThenConfirmAndTheBiometricPromptThenDeletesTheCard() {
        val aid = SeConstants.SZT_AID
        EmbeddedSe.reset()
        EmbeddedSe.cplc = EmbeddedSe.DEFAULT_CPLC.replace("12345678", "70000003") // a phone of its own on the servers
        EmbeddedSe.addBusCard(aid, "300000007", 1200)
        Phone.server.addCard(EmbeddedSe.cplc, ServerStandIn.Card(aid, "300000007", 1200))
        Phone.nfc(on = true, defaultPayment = true)
        // No card is set as the default before the screen opens.
        Constants.defaultCard = ""

        val screen = Phone.start(Intent(Phone.app, DeleteBusCardActivity::class.java).putExtra("instanceId", aid))
        val button = screen.findViewById<Button>(R.id.bt_start_delete)
        // The button starts disabled, showing a countdown after "继续删除(".
        assertFalse(button.isEnabled)
        assertTrue(button.text.startsWith("继续删除("))
        // Eleven seconds of main-looper time end the countdown; the button is enabled and shows
        // the bare label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertTrue(button.isEnabled)
        assertEquals("继续删除", button.text.toString())

        button.performClick()
        (Phone.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // back cancels the prompt and keeps the screen; confirming again gives the new prompt a live signal
        screen.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(screen.isFinishing)
        button.performClick()
        (Phone.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Reflection reaches ShadowBiometricPrompt's static current session and the
        // CancellationSignal it holds.
        val session = ShadowBiometricPrompt::class.java.getDeclaredField("currentAuthenticateSession").apply { isAccessible = true }.get(null)
        assertFalse((session.javaClass.getDeclaredField("cancel").apply { isAccessible = true }.get(session) as CancellationSignal).isCanceled)
        // One failure shows the retry toast and leaves the session open for the success below.
        ShadowBiometricPrompt.failCurrentSessionOnce()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("验证失败，请重试", ShadowToast.getTextOfLatestToast())
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // Peek leaves the ProcessActivity Intent in the queue, so Phone.follow can start from it.
        assertEquals(ProcessActivity::class.java.name, shadowOf(Phone.app).peekNextStartedActivity().component!!.className)
        val result = Phone.follow(screen, ResultActivity::class.java)
        assertTrue(screen.isFinishing)
        assertEquals("删除成功", result.findViewById<TextView>(R.id.tvDescription).text.toString())
        // Deletion removes the card from the SE and leaves the server no cards for this CPLC.
        assertNull(EmbeddedSe.get(aid))
        assertTrue(Phone.server.cards(EmbeddedSe.cplc).isEmpty())
    }
}
