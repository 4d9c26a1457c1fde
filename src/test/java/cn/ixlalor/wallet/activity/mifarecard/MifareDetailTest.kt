/*
 * Walks MifareDetailActivity through renaming, cover choice, the use guide and deletion, checking
 * both the screen and the stored record. Renaming goes through a dialog whose text field is found
 * by `findEdit`. The cover screen is started from the recorded for-result intent, and its result
 * is handed back to the detail screen by hand. The options menu is rebuilt with `menu` and its
 * items are passed to `onOptionsItemSelected` directly. Deletion is confirmed in a dialog and must
 * launch MifareProgressActivity for result with the delete action and the card's appCode.
 */
package cn.ixlalor.wallet.activity.mifarecard

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.view.menu.MenuBuilder
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.mifarecard.db.DoorControlManager
import cn.ixlalor.wallet.utils.CommonConstants
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Phone

@RunWith(RobolectricTestRunner::class)
class MifareDetailTest {

    @Test
    fun renameCoverAndDeleteGoThroughTheirDialogsAndScreens() {
        // The card starts with cover "22" and state "1", so the cover screen must receive 22.
        DoorControlManager.addAccessCard("010201", "未命名卡 2", "22", "1")
        val detail = Phone.start(Intent(Phone.app, MifareDetailActivity::class.java)
            .putExtra("appCode", "010201").putExtra("name", "未命名卡 2"))

        detail.findViewById<View>(R.id.editName).performClick()
        // The dialog's text field has no known ID, so it is found by searching the dialog's view
        // tree.
        findEdit(Phone.dialog!!.window!!.decorView)!!.setText("公司大门")
        (Phone.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("公司大门", detail.findViewById<TextView>(R.id.tv_name_content).text.toString())
        assertEquals("公司大门", DoorControlManager.queryAccessCardById("010201")!!.cardName)

        detail.findViewById<View>(R.id.selectCover).performClick()
        val edit = shadowOf(detail).nextStartedActivityForResult
        // Drains the application's record of started intents, which also holds this start, so
        // later checks begin empty.
        generateSequence { shadowOf(Phone.app).nextStartedActivity }.toList()
        assertEquals(EditBackgroundActivity::class.java.name, edit.intent.component!!.className)
        assertEquals(22, edit.intent.getIntExtra("coverNo", 0))
        // The cover screen is not launched by itself, so the test starts it from the recorded
        // intent.
        val covers = Phone.start(edit.intent)
        val grid = covers.findViewById<RecyclerView>(R.id.rv_access_bg_2)
        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick() // img_card_blue, cover 0
        menu(covers).performIdentifierAction(R.id.action_save, 0)
        assertEquals(CommonConstants.request_mifare_edit_background, shadowOf(covers).resultCode)
        // Feeds the cover screen's result code and intent back under the original request code.
        // The detail screen must then store cover "0".
        shadowOf(detail).callOnActivityResult(edit.requestCode, shadowOf(covers).resultCode, shadowOf(covers).resultIntent)
        assertEquals("0", DoorControlManager.queryAccessCardById("010201")!!.coverNo)

        val detailMenu = menu(detail)
        detail.onOptionsItemSelected(detailMenu.findItem(R.id.action_used_skill))
        val guide = Phone.follow(detail)
        assertEquals(UserGuideActivity::class.java, guide.javaClass)
        assertEquals(Phone.app.getString(R.string.door_use_guidance), (guide as AppCompatActivity).supportActionBar!!.title.toString())

        detail.onOptionsItemSelected(detailMenu.findItem(R.id.action_delete_app))
        assertEquals(Phone.app.getString(R.string.delete_confirm_tip), shadowOf(Phone.dialog as AlertDialog).message)
        (Phone.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val delete = shadowOf(detail).nextStartedActivityForResult
        assertEquals(MifareProgressActivity::class.java.name, delete.intent.component!!.className)
        // The deletion must use `request_mifare_delete` so its result reaches the detail screen's
        // handler.
        assertEquals(CommonConstants.request_mifare_delete, delete.requestCode)
        assertEquals("delete", delete.intent.getStringExtra("actionType"))
        assertEquals("010201", delete.intent.getStringExtra("appCode"))
    }

    /** The options menu the activity creates, as the action bar would hold it. */
    private fun menu(activity: Activity): MenuBuilder =
        MenuBuilder(activity).also { activity.onCreateOptionsMenu(it) }

    /**
     * A depth-first search that returns the first EditText in child order, or null if the tree has
     * none.
     */
    private fun findEdit(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findEdit(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }
}
