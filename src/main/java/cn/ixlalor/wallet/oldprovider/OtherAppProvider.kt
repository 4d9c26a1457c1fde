/*
 * Exposes the current default card to other apps through a read-only content provider. onCreate
 * registers a single path, "cards", and query answers it with a one-row cursor. The cursor's only
 * column, "data", holds a JSON object built for Constants.defaultCard from its cached balance,
 * card number, app code, name and cover number. Cards in ResTool's Mifare list take their name and
 * cover number from DoorControlManager, and other cards take their name from ResTool. Deletes,
 * inserts and updates are accepted but change nothing.
 */
package cn.ixlalor.wallet.oldprovider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.AbstractCursor
import android.database.Cursor
import android.net.Uri

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.WalletApplication
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.activity.mifarecard.db.DoorControlManager
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.utils.LogUtils

class OtherAppProvider : ContentProvider() {


    private val AUTHORITY = "com.oneplus.bus.card.provider"
    private val MATCH_ALL_CODE = 100
    /**
     * Null until onCreate, which Android runs before serving any query.
     */
    private var matcher: UriMatcher? = null

    /**
     * Deletes, inserts and updates change nothing, and 0 or null reports that no row was affected.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String {
        return ""
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        when (matcher!!.match(uri)) {
            MATCH_ALL_CODE -> {
                val cardInstanceId = Constants.defaultCard
                var data = ""
                // Taken from the cached balance for the default card, before the code checks that
                // a default card is set.
                val balanceStr = ConfigTool.getCacheBalance(cardInstanceId)
                // With no default card, data stays an empty string and the cursor still returns
                // one row holding it.
                if (cardInstanceId.isNotEmpty()) {
                    var cardName: String? = ""
                    var cardCoverNo: String? = ""
                    // Only these two card types have a stored card number, and every other card
                    // reports an empty card_number.
                    val realCardNo = if (cardInstanceId == SeConstants.SUZHOU_MOT_AID) {
                        Constants.sztCardNumber
                    } else if (cardInstanceId == SeConstants.LNT_2in1_AID) {
                        Constants.lntCardNumber
                    } else {
                        ""
                    }
                    var appCode = ResTool.getAppCodeByInstanceId(cardInstanceId)
                    if (cardInstanceId == SeConstants.LNT_2in1_AID) {
                        appCode = Constants.lntAppCode
                    }
                    // For cards in the Mifare list, a missing DoorControlManager record leaves the
                    // name and cover number empty.
                    if (ResTool.getAllMifareCard().contains(cardInstanceId)) {
                        val card = DoorControlManager.queryAccessCardById(appCode)
                        card?.run {
                            cardName = this.cardName
                            cardCoverNo = coverNo
                        }
                    } else {
                        cardName = ResTool.getCardNameById(cardInstanceId, WalletApplication.context)
                    }
                    // String templates insert the values as they are. Activation and install
                    // status are fixed at 1 and 2, and the last three fields are always empty.
                    data = "{\"activation_status\":\"1\",\"balance\":\"$balanceStr\",\"card_number\":" +
                            "\"$realCardNo\",\"install_status\":\"2\",\"instance_id\":\"$cardInstanceId\",\"app_code\":" +
                            "\"$appCode\",\"name\":\"$cardName\",\"coverNo\":\"$cardCoverNo\"," +
                            "\"logiccardtype\":\"\",\"startdate\":\"\"," +
                            "\"validity\":\"\"}"
                }

                LogUtils.d(data)


                return CardCursor(data)
            }

            else -> {
            }
        }
        // Any URI other than the cards path yields no cursor.
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun onCreate(): Boolean {
        //create uri match
        matcher = UriMatcher(UriMatcher.NO_MATCH)
        matcher!!.addURI(AUTHORITY, "cards", MATCH_ALL_CODE)

        return true
    }

    /**
     * Holds one row with a single column, data. getString returns the JSON for any column, and the
     * numeric getters return zero.
     */
    class CardCursor(private val str: String) : AbstractCursor() {
        override fun getColumnNames(): Array<out String> {
            return arrayOf("data")
        }

        override fun getCount(): Int {
            return 1
        }

        override fun getDouble(column: Int): Double {
            return 0.0
        }


        override fun getFloat(column: Int): Float {
            return 0.0f
        }


        override fun getInt(column: Int): Int {
            return 0
        }


        override fun getLong(column: Int): Long {
            return 0L
        }


        override fun getShort(column: Int): Short {
            return 0
        }


        override fun getString(column: Int): String {
            return str
        }


        override fun isNull(column: Int): Boolean {
            return false
        }


    }

}
