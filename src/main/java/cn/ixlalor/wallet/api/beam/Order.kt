/*
 * Order record that Gson fills from snake_case keys and that Android components can pass to each
 * other as a Parcelable. The Parcel constructor and writeToParcel must handle the nine fields in
 * the same order and with matching types. CREATOR rebuilds each instance through that constructor.
 */
package cn.ixlalor.wallet.api.beam

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Order(
    @SerializedName("order_type") var order_type: Int,
    @SerializedName("order_time") var order_time: String,
    @SerializedName("order_amount") var order_amount: String,
    @SerializedName("app_code") var app_code: String = "",
    @SerializedName("order_status") var order_status: String = "0000",
    @SerializedName("order_status_desc") var order_status_desc: String = "",
    @SerializedName("payment_channel") var payment_channel: String = "",
    @SerializedName("refund_amt") var refund_amt: Int = 0,
    @SerializedName("snb_order_no") var snb_order_no: String = ""
) : Parcelable{
    /**
     * Reads fields in the order writeToParcel writes them; the !! makes unmarshalling throw if any
     * string was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!)

    /**
     * order_type and refund_amt use writeInt; a new field must go at the same position here and in
     * the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(order_type)
        parcel.writeString(order_time)
        parcel.writeString(order_amount)
        parcel.writeString(app_code)
        parcel.writeString(order_status)
        parcel.writeString(order_status_desc)
        parcel.writeString(payment_channel)
        parcel.writeInt(refund_amt)
        parcel.writeString(snb_order_no)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Order> {
        override fun createFromParcel(parcel: Parcel): Order {
            return Order(parcel)
        }

        override fun newArray(size: Int): Array<Order?> {
            return arrayOfNulls(size)
        }
    }
}
