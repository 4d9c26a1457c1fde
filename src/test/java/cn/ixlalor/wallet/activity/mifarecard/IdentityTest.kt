/*
 * Checks IdentityActivity's name-and-ID form. An empty ID shows `login_tips` at once. A rejected
 * ID, or an authentication service that fails, shows `login_tips1` and leaves the "login" flag
 * false. An accepted ID sets the flag and leads to StateActivity, whose start button opens the
 * reader and finishes. `commit` fills both fields and presses the commit button, so each step
 * depends only on the text entered.
 */
package cn.ixlalor.wallet.activity.mifarecard

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.common.ConfigTool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Phone

@RunWith(RobolectricTestRunner::class)
class IdentityTest {

    @Test
    fun theIdentityServiceDecidesBetweenTheTipAndTheReader() {
        val identity = Phone.start(Intent(Phone.app, IdentityActivity::class.java))
        val tip = identity.findViewById<TextView>(R.id.tv_login_tip)

        // No `waitFor` here: the empty ID is rejected before any server call.
        commit(identity, "张三", "")
        assertEquals(Phone.app.getString(R.string.login_tips), tip.text.toString())
        assertEquals(View.VISIBLE, tip.visibility)

        commit(identity, "张三", "110105194912310021") // check digit should be X
        Phone.waitFor {
            assertEquals(Phone.app.getString(R.string.login_tips1), tip.text.toString())
            assertEquals(View.VISIBLE, tip.visibility)
        }
        // A rejected ID must not mark the user as logged in.
        assertFalse(ConfigTool.getIsLogin("login"))

        // The named server operation fails until the set is cleared. The `finally` clears it so
        // the last commit reaches a working service.
        Phone.server.failing = setOf("authentication") // the service is in trouble: the same tip
        try {
            commit(identity, "张三", "11010519491231002X")
            Phone.waitFor { assertEquals(View.VISIBLE, tip.visibility) }
        } finally {
            Phone.server.failing = emptySet()
        }
        assertEquals(Phone.app.getString(R.string.login_tips1), tip.text.toString())
        assertFalse(ConfigTool.getIsLogin("login"))

        // The same ID, now answered by a working service, is expected to start StateActivity and
        // set the "login" flag.
        commit(identity, "张三", "11010519491231002X")
        val state = Phone.follow(identity, StateActivity::class.java)
        assertTrue(ConfigTool.getIsLogin("login"))
        assertEquals(Phone.app.getString(R.string.login_auth), state.findViewById<TextView>(R.id.tvTitle).text.toString())
        state.findViewById<View>(R.id.bt_start_enter).performClick()
        assertEquals(ReaderActivity::class.java.name, shadowOf(Phone.app).nextStartedActivity.component!!.className)
        // Leaving for the reader closes the state screen.
        assertTrue(state.isFinishing)
    }

    private fun commit(identity: android.app.Activity, name: String, id: String) {
        identity.findViewById<EditText>(R.id.et_login_name).setText(name)
        identity.findViewById<EditText>(R.id.et_login_identity).setText(id)
        identity.findViewById<View>(R.id.bt_login_commit).performClick()
    }
}
