/*
 * Exercises SwipeCardActivity in its bus and door modes against the embedded SE stub. It covers
 * which card is the default and what balance is shown, the change-card sheet that activates a card
 * on the SE, and the events and broadcasts that make the screen read the card again. It also
 * covers the recharge, detail, FAQ and add-card buttons and the screens and extras they start.
 * Balances come from the stub in fen and show as yuan, so 1234 reads as ¥12.34. Each test first
 * clears the CmSpUtils singleton and the swipe flag, keeps its screens to destroy them afterwards,
 * drains started intents before a click, and uses Phone.waitFor where the screen answers
 * asynchronously.
 */
package cn.ixlalor.wallet.activity.swipecard

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.CardDetailActivity
import cn.ixlalor.wallet.activity.CardListActivity
import cn.ixlalor.wallet.activity.FaqActivity
import cn.ixlalor.wallet.activity.RechargeActivity
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.activity.mifarecard.MifareProgressActivity
import cn.ixlalor.wallet.activity.mifarecard.SelectedActivity
import cn.ixlalor.wallet.activity.mifarecard.db.DoorControlManager
import cn.ixlalor.wallet.aidl.ResultCodeConstant
import cn.ixlalor.wallet.base.RxBus
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.utils.CmSpUtils
import cn.ixlalor.wallet.utils.CommonConstants
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.Phone
import stubs.se.EmbeddedSe

@RunWith(RobolectricTestRunner::class)
class SwipeCardTest {
    private val szt = SeConstants.SZT_AID
    private val wh = SeConstants.WH_AID
    private val door = SeConstants.MF_AID0
    private val oldDoor = SeConstants.MF_AID1
    private val bjMot = SeConstants.BJ_MOT_AID

    @Before
    fun reset() {
        EmbeddedSe.reset()
        // static state of earlier tests: CmSpUtils keeps the first preferences
        CmSpUtils::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        CommonConstants.IS_SWIPE_ACTIVITY_START = -1
        Phone.nfc(on = true, defaultPayment = true)
    }

    /** Destroyed while this test's application is current: its receiver is unregistered there. */
    private val screens = ArrayList<Activity>()

    @After
    fun closeScreens() = screens.forEach { InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(it) }

    @Test
    fun busModeShowsTheSeDefaultChangesItRefreshesAndOpensTheLinkedScreens() {
        EmbeddedSe.addBusCard(szt, "300000123", 1234).active = true
        EmbeddedSe.addBusCard(wh, "2700000088", 500)
        CmSpUtils.getInstance().setInstalledAllCards("[$szt, $wh]")

        // Launching the app leads to the swipe screen, which Phone.follow returns, and the SE's
        // active card becomes the default.
        val swipe = Phone.follow(Phone.launch(), SwipeCardActivity::class.java).also { screens.add(it) }
        Phone.waitFor {
            assertEquals(szt, Constants.defaultCard)
            assertEquals(balance(swipe, "12.34"), text(swipe, R.id.tv_balance))
        }

        // change card: the sheet lists both, the choice is activated on the SE
        swipe.findViewById<View>(R.id.ll_charge_card).performClick()
        // The sheet lists the cards in the order of the installed list, so row 1 is 武汉通.
        Phone.waitFor { assertEquals(listOf("深圳通", "武汉通"), sheetNames()) }
        sheetRow(1).performClick()
        // Choosing a row activates that card on the SE, makes it the default, shows a toast,
        // closes the sheet and shows its 500 fen as 5.00.
        Phone.waitFor {
            assertTrue(EmbeddedSe.get(wh).active)
            assertEquals(wh, Constants.defaultCard)
            assertEquals(swipe.getString(R.string.set_success), ShadowToast.getTextOfLatestToast())
            assertNull(Phone.dialog)
            assertEquals(balance(swipe, "5.00"), text(swipe, R.id.tv_balance))
        }

        // a payment (updateConsume) and the app's update broadcast read the card again
        EmbeddedSe.get(wh).balanceFen = 250
        RxBus.post("updateConsume")
        Phone.waitFor { assertEquals(balance(swipe, "2.50"), text(swipe, R.id.tv_balance)) }
        EmbeddedSe.get(wh).balanceFen = 100
        // The balance of 100 fen is expected only after this broadcast and a stop and restart of
        // the screen.
        swipe.sendBroadcast(Intent(ResultCodeConstant.RECEIVER_UPDATE_SWIPECARD).putExtra("orderType", "updateDetail"))
        shadowOf(Looper.getMainLooper()).idle()
        stopAndRestart(swipe)
        Phone.waitFor { assertEquals(balance(swipe, "1.00"), text(swipe, R.id.tv_balance)) }

        // Drains earlier starts so that the click's intent is the only one.
        started()
        swipe.findViewById<View>(R.id.btn_recharge).performClick()
        val recharge = started().single()
        assertEquals(RechargeActivity::class.java.name, recharge.component!!.className)
        // The recharge extras follow the card just chosen: its AID, the topup action and its card
        // number.
        assertEquals(listOf(wh, "topup", "2700000088"),
            listOf("instanceId", "actionType", "cardNo").map { recharge.getStringExtra(it) })
        swipe.findViewById<View>(R.id.item_menu_cardlist).performClick()
        val detail = started().single()
        assertEquals(CardDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(wh, detail.getStringExtra("instanceId"))
        // The FAQ opened from bus mode carries type 1, while door mode gives 2.
        assertEquals(1, faq(swipe))
        swipe.findViewById<View>(R.id.ll_charge_card).performClick()
        // In bus mode the sheet's add-card row opens the card list.
        Phone.dialog!!.findViewById<View>(R.id.ll_add_card).performClick()
        assertEquals(CardListActivity::class.java.name, started().single().component!!.className)
    }

    @Test
    fun rechargeGoesByTheReadOfTheCardNowDefault() {
        // The active bus card is locked, so recharge is refused with a toast and starts nothing.
        EmbeddedSe.addBusCard(bjMot, "1000000000000000009", 500).apply { active = true; locked = true }
        EmbeddedSe.addBusCard(szt, "300000123", 1234)
        EmbeddedSe.addBusCard(wh, "2700000088", 500)
        CmSpUtils.getInstance().setInstalledAllCards("[$bjMot, $szt, $wh]")

        val swipe = Phone.follow(Phone.launch(), SwipeCardActivity::class.java).also { screens.add(it) }
        Phone.waitFor { assertEquals(balance(swipe, "5.00"), text(swipe, R.id.tv_balance)) }
        started()
        swipe.findViewById<View>(R.id.btn_recharge).performClick()
        assertEquals(swipe.getString(R.string.recharge_tip1), ShadowToast.getTextOfLatestToast())
        assertTrue(started().isEmpty())

        // another card of the sheet: the lock was the other card's
        swipe.findViewById<View>(R.id.ll_charge_card).performClick()
        // The row is picked by its name, and the poll repeats until the sheet's rows exist.
        Phone.waitFor { sheetRow(sheetNames().indexOf("深圳通")).performClick() }
        Phone.waitFor { assertEquals(balance(swipe, "12.34"), text(swipe, R.id.tv_balance)) }
        swipe.findViewById<View>(R.id.btn_recharge).performClick()
        // Recharge now uses the SZT read, because the lock belonged to the other card.
        assertEquals(listOf(szt, "300000123"), started().single().let { r -> listOf("instanceId", "cardNo").map { r.getStringExtra(it) } })

        // the default set to another card elsewhere, whose read then fails (NFC off): no recharge with the last card's read
        Constants.defaultCard = wh
        Phone.nfc(on = false, defaultPayment = true)
        swipe.sendBroadcast(Intent(ResultCodeConstant.RECEIVER_UPDATE_SWIPECARD).putExtra("orderType", "updateDetail"))
        shadowOf(Looper.getMainLooper()).idle()
        // A TestScheduler stands in for the io scheduler. The card read started by the restart
        // therefore runs at triggerActions, before the click, instead of on a real io thread.
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        try {
            stopAndRestart(swipe)
            io.triggerActions()
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            // Resetting in finally keeps the test scheduler out of later code even when a step
            // throws.
            RxJavaPlugins.reset()
        }
        swipe.findViewById<View>(R.id.btn_recharge).performClick()
        // With the read of the new default failed, recharge shows a different toast and does not
        // reuse the SZT read.
        assertEquals(swipe.getString(R.string.recharge_tip3), ShadowToast.getTextOfLatestToast())
        assertTrue(started().isEmpty())
    }

    @Test
    fun busModeWithADoorCardDefaultAndNoListExtraOpensAndShowsAnEmptySheet() {
        // A door card is the default, no bus default is kept and the intent holds no card list,
        // and the sheet then opens empty.
        EmbeddedSe.addDoorCard(door, "1A2B3C4D").active = true
        Constants.defaultCard = door
        Constants.defaultBusCard = ""
        val swipe = Phone.start(Intent(Phone.app, SwipeCardActivity::class.java).putExtra("from", 0)).also { screens.add(it) }
        swipe.findViewById<View>(R.id.ll_charge_card).performClick()
        Phone.waitFor { assertEquals(emptyList<String>(), sheetNames()) }
    }

    @Test
    fun doorModeNamesTheCardDeletesAnInvalidOneAndKeepsDoorCardsAfterUpdateList() {
        EmbeddedSe.addBusCard(szt, "300000123", 1234)
        EmbeddedSe.addDoorCard(door, "1A2B3C4D").active = true
        EmbeddedSe.addDoorCard(oldDoor, "5E6F7A8B")
        CmSpUtils.getInstance().setInstalledAllCards("[$szt, $door, $oldDoor]")
        // The third and fourth values of addAccessCard are the cover number and the state. Cover 3
        // is checked below, and the next card's state of -1 shows as invalid in the sheet.
        DoorControlManager.addAccessCard("010200", "单元门", "3", "1")
        DoorControlManager.addAccessCard("010201", "旧门卡", "3", "-1")

        // as LoadingMifareCardActivity opens it
        val swipe = Phone.start(Intent(Phone.app, SwipeCardActivity::class.java).putExtra("from", 1)
            .putStringArrayListExtra("installed_card_aids", arrayListOf(door, oldDoor))).also { screens.add(it) }
        Phone.waitFor {
            assertEquals(door, Constants.defaultCard)
            assertEquals("单元门", text(swipe, R.id.tv_default_card_name))
            // The default card's cover is the foreground drawable made from ResTool's cover
            // resource for number 3.
            assertEquals(ResTool.getCoverByNo(3), shadowOf(swipe.findViewById<CardView>(R.id.cv_default_card).foreground).createdFromResId)
        }
        DoorControlManager.updateAccessName("010200", "大门")
        RxBus.post("updateNameOrCover")
        Phone.waitFor { assertEquals("大门", text(swipe, R.id.tv_default_card_name)) }

        // updateList keeps the door cards of this mode in the sheet
        RxBus.post("updateList")
        shadowOf(Looper.getMainLooper()).idle()
        swipe.findViewById<View>(R.id.ll_charge_card).performClick()
        // The invalid card's label puts the invalid text in brackets and ends with a space.
        Phone.waitFor { assertEquals(listOf("大门", "旧门卡 (${swipe.getString(R.string.invalid_card)}) "), sheetNames()) }
        started()
        // Choosing the invalid card starts a delete of it by its appCode and closes the sheet.
        sheetRow(1).performClick()
        val delete = started().single()
        assertEquals(MifareProgressActivity::class.java.name, delete.component!!.className)
        assertEquals("010201", delete.getStringExtra("appCode"))
        assertEquals("delete", delete.getStringExtra("actionType"))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(Phone.dialog)

        assertEquals(2, faq(swipe))
        swipe.findViewById<View>(R.id.ll_charge_card).performClick()
        Phone.dialog!!.findViewById<View>(R.id.ll_add_card).performClick()
        // In door mode add-card opens SelectedActivity instead of the card list.
        assertEquals(SelectedActivity::class.java.name, started().single().component!!.className)
    }

    private fun balance(a: Activity, yuan: String) = a.getString(R.string.balance_colon) + "¥" + yuan

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun sheet() = Phone.dialog!!.findViewById<RecyclerView>(R.id.rv_active_cards)

    /**
     * findViewHolderForAdapterPosition gives null until the row is laid out, and the !! then
     * throws.
     */
    private fun sheetRow(i: Int) = sheet().findViewHolderForAdapterPosition(i)!!.itemView

    private fun sheetNames() = (0 until sheet().adapter!!.itemCount)
        .map { sheetRow(it).findViewById<TextView>(R.id.item_dialog_name).text.toString() }

    /**
     * Clicks the one view whose text is the FAQ string and returns the type extra of the
     * FaqActivity it starts, or 0 when the extra is missing.
     */
    private fun faq(a: Activity): Int {
        started()
        val found = ArrayList<View>()
        a.window.decorView.findViewsWithText(found, a.getString(R.string.faq), View.FIND_VIEWS_WITH_TEXT)
        found.single().performClick()
        val faq = started().single()
        assertEquals(FaqActivity::class.java.name, faq.component!!.className)
        return faq.getIntExtra("type", 0)
    }

    /**
     * Calls the lifecycle in the platform's order from pause through resume, so that the stop,
     * restart and resume code of the screen each run.
     */
    private fun stopAndRestart(a: Activity) {
        val inst = InstrumentationRegistry.getInstrumentation()
        inst.callActivityOnPause(a)
        inst.callActivityOnStop(a)
        inst.callActivityOnRestart(a)
        inst.callActivityOnStart(a)
        inst.callActivityOnResume(a)
    }

    private fun started(): List<Intent> = generateSequence { shadowOf(Phone.app).nextStartedActivity }.toList()
}
