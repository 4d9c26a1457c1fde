/*
 * Walks AddBusCardActivity through first use: the warning dialog and its tickbox, the permission
 * request, the environment check that finds the app is not the default payment service, and the
 * add button that opens the card list.
 */
package cn.ixlalor.wallet.activity

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import cn.ixlalor.wallet.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Phone

@RunWith(RobolectricTestRunner::class)
class AddBusCardTest {

    /**
     * Clicks a button of the current dialog, then idles the main looper so the work the click
     * posts has run before the test checks anything.
     */
    private fun press(button: Int) {
        (Phone.dialog as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun firstUseAsksPermissionsThenChecksTheEnvironmentAndAddOpensTheCardList() {
        // NFC is on but this app is not the default payment service, which is what brings up the
        // environment dialog later.
        Phone.nfc(on = true, defaultPayment = false)
        val intent = Intent(Phone.app, AddBusCardActivity::class.java)
        val first = Phone.start(intent)
        assertTrue(Phone.describe(first).contains(first.getString(R.string.cta_warn_dlg_title)))
        // declined: the screen closes; the box left unticked, the dialog comes again
        press(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(first.isFinishing)

        val add = Phone.start(intent)
        (Phone.dialog as AlertDialog).findViewById<CheckBox>(R.id.checkBox1).isChecked = true
        press(DialogInterface.BUTTON_POSITIVE)
        val request = shadowOf(add).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.NFC),
                request.requestedPermissions.toList())
        shadowOf(Phone.app).grantPermissions(*request.requestedPermissions)
        // Granting through the shadow does not notify the activity, so the result is handed to it
        // directly, all granted, to let its start continue.
        add.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // this app is not the default payment service: the environment check's dialog
        Phone.waitFor { assertTrue(Phone.describe(add), Phone.describe(add).contains(add.getString(R.string.set_default_msg))) }
        Phone.dialog!!.dismiss()

        val buttons = ArrayList<View>()
        add.window.decorView.findViewsWithText(buttons, "添加公交卡", View.FIND_VIEWS_WITH_TEXT)
        // single() also asserts that the screen has exactly one view with this text.
        buttons.single().performClick()
        assertEquals(CardListActivity::class.java.name, shadowOf(Phone.app).nextStartedActivity.component!!.className)
        assertTrue(add.isFinishing)

        // the box ticked: no permission dialog on the next start
        val again = Phone.start(intent)
        assertFalse(Phone.describe(again).contains(again.getString(R.string.cta_warn_dlg_title)))
    }
}
