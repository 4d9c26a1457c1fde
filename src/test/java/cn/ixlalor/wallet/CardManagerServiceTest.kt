package cn.ixlalor.wallet

import android.content.Intent
import android.os.IBinder
import android.os.IInterface
import cn.ixlalor.wallet.activity.mifarecard.EnterActivity
import cn.ixlalor.wallet.activity.mifarecard.db.DoorControlManager
import cn.ixlalor.wallet.aidl.ICardManager
import cn.ixlalor.wallet.omapi.SeConstants
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.Phone
import stubs.se.EmbeddedSe

@RunWith(RobolectricTestRunner::class)
class CardManagerServiceTest {

    @Test
    fun anotherAppListsTheCardsSwitchesTheDefaultAndSeesTheEnterMode() {
        Phone.nfc(on = true, defaultPayment = true) // the SE is reached only with NFC on
        EmbeddedSe.reset()
        EmbeddedSe.addBusCard(SeConstants.SZT_AID, "300000001", 1000, "20240101", "20340101", true)
        EmbeddedSe.addDoorCard(SeConstants.MF_AID0, "1A2B3C4D")
        DoorControlManager.addAccessCard("010200", "公司", "5", "1")
        WalletApplication.isEnterMode = false // static: an enter screen of another test may have left it set

        // the other app binds the exported service by its component and calls through the proxy
        // (no local interface: asInterface builds the Proxy, and arguments cross as parcels)
        val intent = Intent().setClassName(Phone.app, CardManagerService::class.java.name)
        assertTrue(Phone.app.packageManager.getServiceInfo(intent.component!!, 0).exported)
        val binder = Robolectric.buildService(CardManagerService::class.java, intent).create().get().onBind(intent)!!
        val manager = ICardManager.Stub.asInterface(object : IBinder by binder {
            override fun queryLocalInterface(descriptor: String): IInterface? = null
        })
        // the service reads the CPLC and the SE's cards once the SE service is there
        Phone.waitFor {
            assertEquals(SeConstants.SZT_AID, manager.default)
            val cards = JsonParser().parse(manager.cardList).asJsonObject["list"].asJsonArray.map { it.asJsonObject }
            assertEquals(listOf("${SeConstants.SZT_AID} 0755 深圳通 22 true", "${SeConstants.MF_AID0} 010200 公司 5 false"),
                    cards.map { it.describe() })
        }

        manager.setDefault(SeConstants.MF_AID0)
        Phone.waitFor {
            assertTrue(EmbeddedSe.get(SeConstants.MF_AID0).active)
            assertFalse(EmbeddedSe.get(SeConstants.SZT_AID).active)
            assertEquals(SeConstants.MF_AID0, manager.default)
        }

        assertFalse(manager.isEnterMode)
        val enter = Robolectric.buildActivity(EnterActivity::class.java,
                Intent(Phone.app, EnterActivity::class.java).putExtra("appCode", "010200")).setup()
        assertTrue(manager.isEnterMode)
        enter.pause()
        assertFalse(manager.isEnterMode)
    }

    private fun JsonObject.describe() =
            listOf("instanceId", "appCode", "name", "coverNo", "isDefault").joinToString(" ") { this[it].asString }
}
