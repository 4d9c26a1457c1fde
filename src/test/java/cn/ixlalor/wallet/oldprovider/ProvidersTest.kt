/*
 * Queries the app's two content providers through the content resolver, as another app would.
 * OtherAppProvider's cards URI answers one row whose data column is empty when there is no default
 * card. Otherwise the data is a JSON object built from the default card: the cached balance for a
 * bus card, or the stored name and cover for a door card. DoorControlProvider is taken through
 * insert, query, update and delete on the user card table.
 */
package cn.ixlalor.wallet.oldprovider

import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.net.Uri
import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.mifarecard.db.DbConsts
import cn.ixlalor.wallet.activity.mifarecard.db.DbConsts.UserDoorCard
import cn.ixlalor.wallet.activity.mifarecard.db.DoorCardDatabaseHelper
import cn.ixlalor.wallet.activity.mifarecard.db.DoorControlManager
import cn.ixlalor.wallet.omapi.SeConstants
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.Phone

@RunWith(RobolectricTestRunner::class)
class ProvidersTest {
    /**
     * A getter, so each use takes the resolver of the current test's application.
     */
    private val resolver get() = Phone.app.contentResolver

    @Test
    fun anotherAppReadsTheDefaultCardFromTheBusCardProvider() {
        Robolectric.buildContentProvider(OtherAppProvider::class.java).create()
        val cards = Uri.parse("content://com.oneplus.bus.card.provider/cards")

        // With no default card, the single row's data is empty.
        assertEquals("", resolver.query(cards, null, null, null, null)!!.single("data"))

        Constants.defaultCard = SeConstants.SZT_AID
        ConfigTool.setCacheBalance("12.34", SeConstants.SZT_AID)
        val bus = JsonParser().parse(resolver.query(cards, null, null, null, null)!!.single("data")).asJsonObject
        // describe joins five fields with spaces. An empty coverNo leaves the trailing space here,
        // and an empty balance leaves the double space below.
        assertEquals("${SeConstants.SZT_AID} 0755 深圳通 12.34 ", bus.describe())

        Constants.defaultCard = SeConstants.MF_AID1
        DoorControlManager.addAccessCard("010201", "公司", "5", "1")
        val door = JsonParser().parse(resolver.query(cards, null, null, null, null)!!.single("data")).asJsonObject
        assertEquals("${SeConstants.MF_AID1} 010201 公司  5", door.describe())
    }

    @Test
    fun anotherAppKeepsDoorCardRowsThroughTheDoorCardProvider() {
        // the helper is a singleton that outlives a test's application: start from this one's files
        DoorCardDatabaseHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        Robolectric.buildContentProvider(DoorControlProvider::class.java).create()

        val row = resolver.insert(DbConsts.URI_USER_CARD, ContentValues().apply {
            put(UserDoorCard.COLUMN_NUMBER, "010203")
            put(UserDoorCard.COLUMN_NAME, "公司")
            put(UserDoorCard.COLUMN_BG_COLOR, 5)
            put(UserDoorCard.COLUMN_STATE, 1)
        })!!
        // The inserted row's URI ends in its id, which the _id selections below use.
        val id = ContentUris.parseId(row)
        assertEquals("公司 5", resolver.query(row, DbConsts.USER_CARD_PROJECTIONS, null, null, null)!!.nameAndCover())

        val byId = arrayOf(id.toString())
        assertEquals(1, resolver.update(DbConsts.URI_USER_CARD,
                ContentValues().apply { put(UserDoorCard.COLUMN_NAME, "家") }, "_id=?", byId))
        // The selection names appCode, the column that the card number was put into.
        assertEquals("家 5", resolver.query(DbConsts.URI_USER_CARD, null, "appCode=?", arrayOf("010203"), null)!!.nameAndCover())

        assertEquals(1, resolver.delete(DbConsts.URI_USER_CARD, "_id=?", byId))
        // After the delete the table holds no rows.
        assertEquals(0, resolver.query(DbConsts.URI_USER_CARD, null, null, null, null)!!.use { it.count })

        try { // the card number (appCode) is NOT NULL
            resolver.insert(DbConsts.URI_USER_CARD, ContentValues().apply { put(UserDoorCard.COLUMN_NAME, "无号") })
            fail("inserted a row without appCode")
        } catch (e: SQLiteException) {
            assertTrue(e.message!!.startsWith("Unable to insert"))
        }
    }

    /**
     * Asserts exactly one row and returns the named column as text, and use closes the cursor
     * either way.
     */
    private fun Cursor.single(column: String): String = use {
        assertEquals(1, it.count)
        it.moveToFirst()
        it.getString(it.getColumnIndexOrThrow(column))
    }

    /**
     * Makes the same one-row check and gives the name and cover joined by a space, for example "公司
     * 5".
     */
    private fun Cursor.nameAndCover(): String = use {
        assertEquals(1, it.count)
        it.moveToFirst()
        it.getString(it.getColumnIndexOrThrow(UserDoorCard.COLUMN_NAME)) + " " + it.getInt(it.getColumnIndexOrThrow(UserDoorCard.COLUMN_BG_COLOR))
    }

    private fun JsonObject.describe() =
            listOf("instance_id", "app_code", "name", "balance", "coverNo").joinToString(" ") { this[it].asString }
}
