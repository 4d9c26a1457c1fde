/*
 * Robolectric tests of CardListActivity's card catalogue. phoneWith gives each test its own CPLC,
 * installs the given AIDs on the SE and on the server with numbers "10000000", "10000001" and so
 * on, then starts the list. position finds a card by instanceId in the adapter's mData, row forces
 * a layout so that row's view exists, and tap clicks it. The tests check row order and states,
 * AMSD creation, which screen each row opens, the FAQ menu, and the five-card limit.
 */
package cn.ixlalor.wallet.activity

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.adapter.CardListAdapter
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.omapi.SeConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.Phone
import stubs.se.EmbeddedSe
import stubs.server.ServerStandIn

@RunWith(RobolectricTestRunner::class)
class CardListTest {

    @Before
    fun freshPhone() {
        EmbeddedSe.reset()
        Phone.nfc(on = true, defaultPayment = true)
    }

    /** An SE of its own whose CPLC the launcher has read, holding these bus cards. */
    private fun phoneWith(cplcEnd: String, vararg aids: String): RecyclerView {
        EmbeddedSe.cplc = EmbeddedSe.DEFAULT_CPLC.dropLast(2) + cplcEnd
        Constants.cplc = EmbeddedSe.cplc
        // The index i makes each card's number unique: "1000000" plus 0 gives "10000000"; every
        // card has a balance of 500.
        aids.forEachIndexed { i, aid ->
            EmbeddedSe.addBusCard(aid, "1000000$i", 500)
            Phone.server.addCard(EmbeddedSe.cplc, ServerStandIn.Card(aid, "1000000$i", 500))
        }
        // The RecyclerView is returned; the activity is reached later through list.context.
        val list = Phone.start(Intent(Phone.app, CardListActivity::class.java))
        return list.findViewById(R.id.rvCardList)
    }

    private fun position(list: RecyclerView, aid: String) =
            (list.adapter as CardListAdapter).mData.indexOfFirst { it.instanceId == aid }

    private fun row(list: RecyclerView, position: Int): View {
        // Scrolling first brings rows beyond the screen into the adapter position that is then
        // bound.
        list.scrollToPosition(position)
        // laid out at once (the main looper's frames wait for a clock that does not move here)
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        // Null, and so a failure, when the position was not laid out.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /** Taps a row (taps closer than 500 ms apart are ignored). */
    private fun tap(list: RecyclerView, aid: String) {
        Phone.settle(600)
        row(list, position(list, aid)).performClick()
    }

    @Test
    fun catalogueListsInstalledCardsFirstCreatesTheAmsdAndTapsOpenDetailIssueOrCityList() {
        // Baseline count of installed-card queries, so the wait below can require exactly two
        // more.
        val asked = Phone.server.asked("card/get_installed_cards")
        val list = phoneWith("03", SeConstants.SZT_AID)
        // none was stored as installed, so the changed set asks for the list once more
        Phone.waitFor { assertEquals(asked + 2, Phone.server.asked("card/get_installed_cards")) }
        Phone.waitFor {
            // The installed Shenzhen card comes first and the uninstalled Shanghai card second,
            // with their own state texts.
            val first = row(list, 0)
            assertEquals(list.context.getString(R.string.card_name_shenzhen), text(first, R.id.tvName))
            assertEquals(list.context.getString(R.string.already_opened), text(first, R.id.tvState))
            // The icon is checked by the resource its foreground drawable was created from.
            assertEquals(R.mipmap.card_shenzhen, shadowOf(first.findViewById<ImageView>(R.id.ivIcon).foreground).createdFromResId)
            val second = row(list, 1)
            assertEquals(list.context.getString(R.string.card_name_shanghai), text(second, R.id.tvName))
            assertEquals(list.context.getString(R.string.opening_right_now), text(second, R.id.tvState))
            // Listing caches "2" as the Shenzhen card's status; the server then reports the AMSD
            // as "created" and the activity's amsdCreateState is 1.
            assertEquals("2", ConfigTool.getCacheCardStatus(SeConstants.SZT_AID))
            assertEquals("created", Phone.server.amsd(EmbeddedSe.cplc))
            assertEquals(1, (list.context as CardListActivity).amsdCreateState)
        }

        tap(list, SeConstants.SZT_AID)
        Phone.nextStarted().let {
            assertEquals(CardDetailActivity::class.java.name, it.component!!.className)
            assertEquals(SeConstants.SZT_AID, it.getStringExtra("instanceId"))
        }
        // Uninstalled cards go to IssueCardActivity, except LNT_2in1, which goes to
        // CityListActivity first. Each failure message names the AID.
        for ((aid, screen) in listOf(SeConstants.SHT_MOC_AID to IssueCardActivity::class.java,
                SeConstants.LNT_2in1_AID to CityListActivity::class.java,
                SeConstants.XAHZ_AID to IssueCardActivity::class.java)) {
            tap(list, aid)
            Phone.nextStarted().let {
                assertEquals(aid, screen.name, it.component!!.className)
                assertEquals(aid, it.getStringExtra("instanceId"))
            }
        }

        (list.rootView.findViewById<Toolbar>(R.id.toolbar)).menu.performIdentifierAction(R.id.action_faq, 0)
        shadowOf(Phone.app).nextStartedActivity.let {
            assertEquals(FaqActivity::class.java.name, it.component!!.className)
            // The default 0 differs from the expected 1, so a missing "type" extra fails.
            assertEquals(1, it.getIntExtra("type", 0))
        }
    }

    @Test
    fun withFiveCardsInstalledASixthIsRefused() {
        // Five cards are installed.
        val list = phoneWith("04", SeConstants.SZT_AID, SeConstants.WH_AID, SeConstants.SUZHOU_MOT_AID,
                SeConstants.HEFEI_AID, SeConstants.ZZ_AID)
        Phone.waitFor {
            // Shanghai at position 5 means all five installed cards come before it, and the fifth,
            // at index 4, has installStatus "2".
            assertEquals(5, position(list, SeConstants.SHT_MOC_AID))
            assertEquals("2", (list.adapter as CardListAdapter).mData[4].installStatus)
        }
        tap(list, SeConstants.SHT_MOC_AID)
        // Tapping a sixth card only shows card_limit_tip and starts no screen.
        assertEquals(list.context.getString(R.string.card_limit_tip), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(Phone.app).nextStartedActivity)
    }
}
