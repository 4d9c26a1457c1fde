/*
 * Drives ReaderActivity under Robolectric with stubbed NFC and cards, and checks what a readable
 * door card, a CPU card, an encrypted card, no card and NFC off each lead to. Every case starts a
 * fresh reader through reader(), which drains the earlier started intents, so nextStartedActivity
 * afterwards yields only what the test's own clicks start. Timeouts are reached by advancing the
 * main looper's virtual clock with idle(). The @Before hook turns NFC on and makes the app the
 * payment default before every test.
 */
package cn.ixlalor.wallet.activity.mifarecard

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.api.beam.ExtraInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Phone
import stubs.tag.Cards
import java.math.BigInteger
import java.security.MessageDigest
import java.time.Duration
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class ReaderTest {

    @Before
    fun reset() {
        Phone.nfc(on = true, defaultPayment = true)
    }

    @Test
    fun aReadableDoorCardGivesItsDumpAndGoesOnToIssue() {
        val reader = reader()
        val card = Cards.doorCard("1A2B3C4D")
        assertTrue(Cards.hold(reader, card.tag))
        assertEquals(Phone.app.getString(R.string.reader_success), text(reader, R.id.tvTitle))
        reader.findViewById<View>(R.id.bt_start_enter).performClick()

        val issue = shadowOf(Phone.app).nextStartedActivity
        assertEquals(MifareProgressActivity::class.java.name, issue.component!!.className)
        assertEquals("issue", issue.getStringExtra("actionType"))
        val info = issue.getParcelableExtra<ExtraInfo>("extraInfo")!!
        assertEquals("1A2B3C4D", info.uid)
        // Turns the decoded bytes back into uppercase hex, two digits per byte, so they can be
        // compared with the card stub's dump string.
        val dump = Base64.getDecoder().decode(info.data + "==").joinToString("") { "%02X".format(it) }
        assertEquals(card.dumpHex, dump)
        // The md5 extra is the MD5 of the dump's hex text, not of the raw bytes. BigInteger(1, …)
        // reads the digest as positive, and %032x keeps its leading zeros, giving 32 lowercase hex
        // digits.
        val md5 = MessageDigest.getInstance("MD5").digest(card.dumpHex.toByteArray())
        assertEquals("%032x".format(BigInteger(1, md5)), info.md5)
        assertTrue(reader.isFinishing)
    }

    @Test
    fun otherCardsNoCardAndNfcOffEachShowTheirResult() {
        val cpu = reader()
        assertTrue(Cards.hold(cpu, Cards.cpuCard("04A1B2C3")))
        assertEquals(Phone.app.getString(R.string.cpu_notify), text(cpu, R.id.tvSubTitle))
        cpu.findViewById<View>(R.id.bt_start_enter).performClick()
        // A CPU card goes on through the same button, and only its uid is checked here.
        assertEquals("04A1B2C3", shadowOf(Phone.app).nextStartedActivity.getParcelableExtra<ExtraInfo>("extraInfo")!!.uid)

        val locked = reader()
        assertTrue(Cards.hold(locked, Cards.encryptedCard("5B6C7D8E").tag))
        idle(Duration.ofSeconds(11)) // the no-card timeout was dropped with the result
        assertEquals(Phone.app.getString(R.string.encrypt_not_support), text(locked, R.id.tvTitle))
        assertEquals(View.VISIBLE, locked.findViewById<View>(R.id.tv_other_way).visibility)
        assertEquals(View.GONE, locked.findViewById<View>(R.id.bt_start_enter).visibility)

        val none = reader()
        // At 9 s the reader still waits with its prompt, and by 11 s the no-card timeout has
        // fired, so the timeout lies between the two.
        idle(Duration.ofSeconds(9))
        assertEquals(Phone.app.getString(R.string.door_entity_describe), text(none, R.id.tvTitle))
        idle(Duration.ofSeconds(2))
        assertEquals(Phone.app.getString(R.string.reader_unknow), text(none, R.id.tvTitle))
        assertEquals(Phone.app.getString(R.string.door_try), text(none, R.id.bt_start_enter))

        Phone.nfc(on = false, defaultPayment = true)
        val off = reader()
        assertEquals(Phone.app.getString(R.string.setting_default_payment_title), shadowOf(Phone.dialog as AlertDialog).title)
        // With NFC off the reader asks for the default-payment setting and does not take a held
        // card.
        assertFalse(Cards.hold(off, Cards.doorCard("1A2B3C4D").tag))
    }

    private fun reader(): Activity {
        // Runs whatever an earlier reader left queued on the main looper before the next one
        // starts.
        shadowOf(Looper.getMainLooper()).idle()
        val reader = Phone.start(Intent(Phone.app, ReaderActivity::class.java))
        // Drains the started-activity queue, since generateSequence stops at the first null. Later
        // nextStartedActivity calls then see only intents from the test's own actions.
        generateSequence { shadowOf(Phone.app).nextStartedActivity }.toList()
        return reader
    }

    private fun idle(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()
}
