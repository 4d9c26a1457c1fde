/*
 * Exercises the agreement dialogs of the door-card screen (LearnMore2Activity) and the white-card
 * screen (LearnMoreActivity), and which screen each choice starts. `started` drains every intent
 * recorded since the last call, so each assertion sees only the starts caused by the preceding
 * click. `click` presses a dialog button and then idles the main looper so the work posted by the
 * button runs before checking. The stored "login" and "login2" flags decide whether the identity
 * step or the agreement is skipped.
 */
package cn.ixlalor.wallet.activity.mifarecard

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.mifarecard.db.DoorControlManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Phone

@RunWith(RobolectricTestRunner::class)
class LearnMoreTest {

    /**
     * Without the "login" flag, accepting the agreement opens IdentityActivity and keeps this
     * screen open. With the flag, the button goes straight to the reader and finishes. Declining
     * finishes and starts nothing.
     */
    @Test
    fun doorCardAgreementLeadsToIdentityUntilAcceptedThenToTheReader() {
        val more = Phone.start(Intent(Phone.app, LearnMore2Activity::class.java))
        more.findViewById<View>(R.id.bt_start_enter).performClick()
        assertEquals(Phone.app.getString(R.string.access_lisen_title), shadowOf(dialog()).title)
        click(DialogInterface.BUTTON_POSITIVE)
        // `single` also fails if more than one activity was started.
        assertEquals(IdentityActivity::class.java.name, started().single().component!!.className)
        assertFalse(more.isFinishing)

        ConfigTool.setIsLogin("login", true) // what IdentityPresenter stores once the identity is accepted
        more.findViewById<View>(R.id.bt_start_enter).performClick()
        assertEquals(ReaderActivity::class.java.name, started().single().component!!.className)
        assertTrue(more.isFinishing)

        // The flag is cleared so the fresh screen shows the agreement again.
        ConfigTool.setIsLogin("login", false)
        val declined = Phone.start(Intent(Phone.app, LearnMore2Activity::class.java))
        declined.findViewById<View>(R.id.bt_start_enter).performClick()
        click(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(declined.isFinishing)
        assertTrue(started().isEmpty())
    }

    /**
     * Accepting the white-card agreement stores "login2" and starts issuing with the "white" and
     * "issue" extras. Once "login2" is set and a record in state "0" exists, the button instead
     * offers `enter_tip1` and opens EnterActivity for that appCode.
     */
    @Test
    fun whiteCardAgreementStartsIssuingOrOffersTheCardStillToBeEntered() {
        val more = Phone.start(Intent(Phone.app, LearnMoreActivity::class.java))
        more.findViewById<View>(R.id.bt_start_enter).performClick()
        assertEquals(Phone.app.getString(R.string.access_lisen2_title), shadowOf(dialog()).title)
        click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(ConfigTool.getIsLogin("login2"))
        val issue = started().single()
        assertEquals(MifareProgressActivity::class.java.name, issue.component!!.className)
        assertEquals("white", issue.getStringExtra("white"))
        assertEquals("issue", issue.getStringExtra("actionType"))
        assertTrue(more.isFinishing)

        // accepted before, and a white card issued but not yet entered at a reader (state 0)
        DoorControlManager.addAccessCard("010203", "门禁卡 4", "-1", "0")
        val again = Phone.start(Intent(Phone.app, LearnMoreActivity::class.java))
        again.findViewById<View>(R.id.bt_start_enter).performClick()
        assertEquals(Phone.app.getString(R.string.enter_tip1), shadowOf(dialog()).message)
        click(DialogInterface.BUTTON_POSITIVE)
        val enter = started().single()
        assertEquals(EnterActivity::class.java.name, enter.component!!.className)
        assertEquals("010203", enter.getStringExtra("appCode"))
    }

    private fun dialog() = Phone.dialog as AlertDialog

    private fun click(button: Int) {
        dialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The sequence ends at the first null. Because each read removes an intent, one call empties
     * the record.
     */
    private fun started(): List<Intent> = generateSequence { shadowOf(Phone.app).nextStartedActivity }.toList()
}
