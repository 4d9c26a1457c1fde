/*
 * Gson model of a card's app code, balance, card number and instance id; @Parcelize generates the
 * Parcelable code so instances can pass between Android components.
 */
package cn.ixlalor.wallet.api.beam

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CardInfo(@SerializedName("app_code")
                    val app_code: String,
                    @SerializedName("balance")
                    val balance: Int,
                    @SerializedName("card_no")
                    val card_no: String,
                    @SerializedName("instance_id")
                    val instance_id: String,
                    @SerializedName("shift_order_no")
                    val shift_order_no: String=""
) : Parcelable
