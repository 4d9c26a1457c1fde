/*
 * Validates card data before use, showing a toast and returning false at the first failed check.
 * verifyBJMotCard checks the version field, then the format of both dates, then that the current
 * time falls between the start date and the end of the end date. verifyBJCard accepts every card.
 */
package cn.ixlalor.wallet.activity.common

import cn.ixlalor.wallet.utils.DateTimeUtil
import cn.ixlalor.wallet.utils.Tools
import cn.ixlalor.wallet.utils.ext.toast

object VerifyTool {

    /*
    * BJMOT相关的校验
    * version 为 01 时表示启用状态
    *
     */
    fun verifyBJMotCard(version:String, startTime :String, endTime: String): Boolean {
            // Any version other than "01" is rejected.
            if(version!= "01"){
                "\u975e\u542f\u7528\u72b6\u6001\u5361\u7247".toast()
                return false
            }

        // Both dates must pass format validation after Tools.formatTime before they are parsed as
        // yyyyMMdd.
        if(!DateTimeUtil.validate(Tools.formatTime(startTime)) ||!DateTimeUtil.validate(Tools.formatTime(endTime))){
            "\u5361\u7247\u65e5\u671f\u9519\u8bef,\u8bf7\u8054\u7cfb\u5ba2\u670d\u5904\u7406".toast()
            return false
        }
        val start = DateTimeUtil.parseDateString(startTime,"yyyyMMdd")
        val end = DateTimeUtil.parseDateString(endTime,"yyyyMMdd")
        // A start date later than now is rejected.
        if(start.time > System.currentTimeMillis()){
            "\u5361\u7247\u672a\u5230\u542f\u7528\u65e5\u671f".toast()
            return false
        }

        // One day (86,400,000 ms) is added, so if the parsed end time is the start of that day,
        // the card stays valid until the day is over.
        if(end.time + (1000*60*60*24) <= System.currentTimeMillis()){
            "\u5361\u7247\u5df2\u8fc7\u671f".toast()
            return false
        }
        return true
    }

    fun verifyBJCard(): Boolean {
        // Accepts every card unconditionally.
        return true
    }
}
