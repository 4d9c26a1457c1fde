/*
 * Carries uid, data and md5 strings as a Gson-mapped request model that can also travel between
 * Android components as a Parcelable. writeToParcel writes the three fields, and Creator reads
 * them back in the same order.
 */
package cn.ixlalor.wallet.api.beam

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * @Description: BEAM的公共模型扩展
 */
@SuppressLint("ParcelCreator")
data class ExtraInfo(
    @SerializedName("uid")
    val uid: String = "",
    @SerializedName("data")
    var data: String = "",
    @SerializedName("md5")
    var md5: String = ""
) : BaseBody(), Parcelable {
    class Creator : Parcelable.Creator<ExtraInfo> {
        /**
         * Reads positionally in the order writeToParcel writes them; each !! throws if a null
         * string was read.
         */
        override fun createFromParcel(parcel: Parcel) =
            ExtraInfo(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)

        override fun newArray(size: Int): Array<ExtraInfo?> =
            arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExtraInfo> = Creator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // Changing this write order requires the same change in createFromParcel, or fields
            // will swap on unparceling.
            writeString(uid)
            writeString(data)
            writeString(md5)
        }
    }

    override fun describeContents() = 0
}
