/*
 * Covers the smaller screens, one test each. These are CustomerActivity's copy-or-dial dialog,
 * FaqActivity's two question lists with expanding answers, LicenseActivity's choice of agreement
 * asset and LocalCardActivity's cached card list. The rest are AllCardsActivity's deep link and
 * the manifest entry of WalletHostApduService. Each test starts its screen through Phone.start
 * with no SE or server set-up beforehand. It reads the outcome from views, toasts, the clipboard,
 * the next started intent or the package manager.
 */
package cn.ixlalor.wallet.activity

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.nfc.cardemulation.OffHostApduService
import android.os.Looper
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import android.widget.TextView
import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.utils.FileUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.xmlpull.v1.XmlPullParser
import stubs.Phone
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SmallScreensTest {

    @Test
    fun customerCopiesOrDialsTheServicePhone() {
        val screen = Phone.start(Intent(Phone.app, CustomerActivity::class.java))
        // The number is read from the screen itself, so the test holds for whatever number the
        // layout shows.
        val phone = screen.findViewById<TextView>(R.id.tvPhone).text.toString()
        screen.findViewById<View>(R.id.item_phone).performClick()
        val dialog = Phone.dialog as AlertDialog
        assertEquals(listOf("复制号码", "拨打电话"), (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() })
        // Position 0 is the copy item: the clipboard must then hold exactly the number shown and a
        // toast confirms it.
        dialog.listView.performItemClick(null, 0, 0)
        val clipboard = screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(phone, clipboard.text.toString())
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast())

        screen.findViewById<View>(R.id.item_phone).performClick()
        // Position 1 dials: the next started intent must be ACTION_DIAL with a tel: URI of the
        // shown number.
        dialog.listView.performItemClick(null, 1, 1)
        val dial = shadowOf(Phone.app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:$phone"), dial.data)
    }

    @Test
    fun faqListsBusOrDoorQuestionsAndATapOpensThenClosesTheAnswer() {
        // type 1 gives the list of 10 rows starting with q1, and type 2 below gives 9 rows
        // starting with q1_access.
        val bus = Phone.start(Intent(Phone.app, FaqActivity::class.java).putExtra("type", 1))
        val list = bus.findViewById<RecyclerView>(R.id.rvFaqList)
        assertEquals(10, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(bus.getString(R.string.q1), row.findViewById<TextView>(R.id.question).text.toString())
        // Fetched again for every check rather than kept, so each assertion reads the view bound
        // at position 0 at that moment.
        val answer = { list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.answer) }
        assertEquals(View.GONE, answer().visibility)
        row.performClick()
        // 50 ms of the main looper is run after the tap before the answer's visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertEquals(View.VISIBLE, answer().visibility)
        assertEquals(bus.getString(R.string.a1), answer().text.toString())
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertEquals(View.GONE, answer().visibility)

        val door = Phone.start(Intent(Phone.app, FaqActivity::class.java).putExtra("type", 2))
        val doorList = door.findViewById<RecyclerView>(R.id.rvFaqList)
        assertEquals(9, doorList.adapter!!.itemCount)
        assertEquals(door.getString(R.string.q1_access),
            doorList.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.question).text.toString())
    }

    @Test
    fun licenseShowsTheAgreementAssetTheExtraNames() {
        // No extra maps to license.html, and the values 1 and 2 to license_1.html and
        // license_2.html.
        for ((extra, asset) in listOf(null to "license.html", "1" to "license_1.html", "2" to "license_2.html")) {
            val intent = Intent(Phone.app, LicenseActivity::class.java)
            extra?.let { intent.putExtra("license", it) }
            val screen = Phone.start(intent)
            // The expected text is the asset rendered the same way, through Html.fromHtml in
            // legacy mode; the length check keeps an empty or missing text from passing the
            // comparison.
            val expected = Html.fromHtml(FileUtils.readFileFromAssets(screen, asset), Html.FROM_HTML_MODE_LEGACY).toString()
            assertTrue(expected.length > 100)
            assertEquals(expected, screen.findViewById<TextView>(R.id.tvLicense).text.toString())
        }
    }

    @Test
    fun localCardsListsTheCardsCachedAsInstalledAndATapOpensTheirDetail() {
        // The list comes from ConfigTool's cache, not from the SE, so two cached aids give two
        // rows.
        ConfigTool.cacheLocalCardList(arrayListOf(SeConstants.SZT_AID, SeConstants.LNT_AID))
        val screen = Phone.start(Intent(Phone.app, LocalCardActivity::class.java))
        val list = screen.findViewById<RecyclerView>(R.id.rvCards)
        assertEquals(2, list.adapter!!.itemCount)
        // Row 1 is the second cached aid, LNT_AID, which the detail intent must carry as
        // instanceId.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = shadowOf(Phone.app).nextStartedActivity
        assertEquals(CardDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(SeConstants.LNT_AID, detail.getStringExtra("instanceId"))
    }

    @Test
    fun allCardsOpensFromItsDeepLinkAndToastsWhereFrom() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("wallet://allcards?from=cardpack"))
        val resolved = Phone.app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        assertEquals(AllCardsActivity::class.java.name, resolved.name)
        Phone.start(intent.setClassName(resolved.packageName, resolved.name))
        // The toast echoes the from query parameter after the prefix "from :".
        assertEquals("from :cardpack", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun apduServiceIsTheOffHostPaymentServiceThatTheDefaultPaymentCheckNames() {
        val services = Phone.app.packageManager.queryIntentServices(
            Intent(OffHostApduService.SERVICE_INTERFACE).setPackage(Phone.app.packageName), PackageManager.GET_META_DATA)
        assertEquals(1, services.size)
        val service = services[0].serviceInfo
        assertEquals(WalletHostApduService::class.java.name, service.name)
        assertEquals("android.permission.BIND_NFC_SERVICE", service.permission)
        // The service's meta-data names an XML resource; its root tag must be offhost-apdu-service
        // and its aid-group must be in the payment category.
        val xml = Phone.app.resources.getXml(service.metaData.getInt(OffHostApduService.SERVICE_META_DATA))
        while (xml.next() != XmlPullParser.START_TAG) { }
        assertEquals("offhost-apdu-service", xml.name)
        // Advances to the first aid-group start tag before reading its category.
        while (!(xml.next() == XmlPullParser.START_TAG && xml.name == "aid-group")) { }
        assertEquals("payment", xml.getAttributeValue("http://schemas.android.com/apk/res/android", "category"))

        val component = ComponentName(service.packageName, service.name)
        assertEquals(Constants.COMPONENT, component)
        // Setting this component as the default payment component must make
        // ConfigTool.isDefaultPaymentApp true, tying the manifest entry to Constants.COMPONENT.
        Settings.Secure.putString(Phone.app.contentResolver, "nfc_payment_default_component", component.flattenToString())
        assertTrue(ConfigTool.isDefaultPaymentApp(Phone.app))
    }
}
