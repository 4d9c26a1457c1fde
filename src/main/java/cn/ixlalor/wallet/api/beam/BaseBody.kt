/*
 * Serializes a subclass's own fields with Gson and wraps the JSON as an application/json OkHttp
 * RequestBody; maps and ready JSON strings are wrapped the same way.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.MediaType
import okhttp3.RequestBody

open class BaseBody {
    fun toJson():String{
        // HTML escaping is off, so characters like < or = stay literal.
        val gson = GsonBuilder().disableHtmlEscaping().create()
        return gson.toJson(this)
    }

    /**
     * 切换成body
     */
    fun toBody(): RequestBody {
        return RequestBody.create(MediaType.parse("application/json"), toJson())
    }
    fun mapToBody(map: Map<String,String>): RequestBody {
        // Default Gson here still escapes HTML characters, unlike toJson.
        return jsonToBody(Gson().toJson(map))
    }
    fun jsonToBody(strJson: String): RequestBody {
        return RequestBody.create(MediaType.parse("application/json"),strJson)
    }
}
