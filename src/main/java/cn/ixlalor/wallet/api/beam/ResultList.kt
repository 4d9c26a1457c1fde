/*
 * Bundles command results for Gson and recomputes succeed from them in init, so any succeed value
 * passed to the constructor is replaced.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

import java.util.regex.Pattern

data class ResultList (@SerializedName("results") val results: List<CommandResult>,
                       @SerializedName("succeed")  var succeed: Boolean){
    constructor(results: List<CommandResult>) : this(results, true)

    init {
        succeed = apduSuccess(results)
    }
    // Every result must match its checker pattern, where a non-empty one is given
    fun apduSuccess(results: List<CommandResult>):Boolean{
        for (cr in results) {
            var checker:String? = cr.checker;
            // Pattern.matches needs the whole result to match the checker; an empty list yields
            // true.
            if (null != checker && checker.length > 0 && !Pattern.matches(checker, cr.result))
                return false;
        }
        return true;
    }
}
