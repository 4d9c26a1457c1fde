package cn.ixlalor.wallet.activity.beam

import com.google.gson.annotations.SerializedName

/**
 * All fields are read-only, and the SerializedName keys fix the JSON names, so renaming a property
 * keeps its wire key; balance and times stay strings.
 */
data class SeCard(
    /**
    Globally Unique Identifier of the application instance that uniquely identifies SE application.
     */
    @SerializedName("instanceId")
    val instanceId: String,

    /**
    SE card number
     */
    @SerializedName("cardNumber")
    val cardNumber: String,

    /**
    SE card balance
     */
    @SerializedName("balance")
    val balance: String,

    /**
    SE card start time
     */
    @SerializedName("startTime")
    val startTime: String = "",

    /**
    SE card end time
     */
    @SerializedName("endTime")
    val endTime: String = "",

    /**
    SE card protocol version
     */
    @SerializedName("version")
    val version: String = "01",

    /**
    SE card lock
     */
    @SerializedName("bjLock")
    val bjLock: Boolean = false
)
