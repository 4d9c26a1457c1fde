/*
 * Keeps each access card as one preference string under the key "access" plus its app code,
 * holding name, cover number and state joined by underscores, and offers add, delete, query and
 * update operations on it. Every method binds a local delegated property to that key through
 * Preference, so reading the variable loads the record and assigning it stores a new one. Parsers
 * split from the right with two lastIndexOf calls, so a name may itself contain underscores while
 * cover and state may not. List and state searches walk the app codes that ResTool derives from
 * its MIFARE card ids.
 */
package cn.ixlalor.wallet.activity.mifarecard.db

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.activity.bean.MFCard
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.Preference

object DoorControlManager {
    val USER_DEFAULT = 0
    val SORTORDER_TIME = 0
    val SORTORDER_NAME = 1

    /**
     * Separator between the three fields; it also serves as the test for whether a record exists,
     * since an empty value contains none.
     */
    val space = "_"
    /**
     * Key prefix; the full key is this plus the app code, e.g. access101 for app code 101.
     */
    val prefix = "access"
    private val TAG: String = DoorControlManager::class.java.simpleName


    /**
     * Reads a boolean stored directly under instanceId, without the access prefix, and yields
     * false when nothing was stored there.
     */
    fun isLocalCardExist(instanceId: String): Boolean {
        val exist: Boolean by Preference(instanceId, false)
        return exist
    }

    /**
     * Stored under prefix + appCode as name + cover + state
     * 支付宝(test)_101_1
     * @param appCode
     */
    fun addAccessCard(appCode: String, name: String, bgColor: String, state: String) {
        var detail: String by Preference(prefix + appCode, "")
        // Only an empty record is written, so adding a card whose key already holds data leaves
        // the old name, cover and state untouched; the update methods must be used to change them.
        if(detail.equals("")){
            detail = name + space+ bgColor +space+ state
        }
        LogUtils.d("addAccessCard",appCode,detail)
    }

    fun deleteAccessCard(appCode: String) {
        var detail: String by Preference(prefix + appCode, "")
        // An empty value makes every query treat the card as absent: null from the card lookups,
        // -1 from the state lookup, or the default cover.
        detail = ""
        LogUtils.d("deleteAccessCard",appCode)
    }

    fun queryAccessCardById(appCode: String): MFCard?{
        var detail: String by Preference(prefix + appCode, "")
        //支付宝(test)_101_1
        if(detail.contains(space)){
            // A trailing separator is cut and, because detail is delegated, the trimmed record is
            // stored back before parsing.
            if(detail.endsWith(space)){
                detail = detail.substring(0,detail.length-1)
            }
            // Example: "Gate_A_7_1" gives index3 = 8 and index2 = 6, so name "Gate_A", cover "7",
            // state "1". The record must still hold two separators here, otherwise index2 is -1
            // and substring throws.
            val index3 = detail.lastIndexOf(space)
            val index2 = detail.lastIndexOf(space,index3-1)

            val mfCard = MFCard(appCode,
                    detail.substring(0,index2),
                    detail.substring(index2+space.length,index3),
                    detail.substring(index3+space.length))
            LogUtils.d("queryAccessCardById",mfCard.toString())
            return mfCard
        }else{
            return null
        }
    }

    fun queryStateByAppCode(appCode: String): Int {
        var detail: String by Preference(prefix + appCode, "")
        //支付宝(test)_101_1
        if(detail.contains(space)){
            if(detail.endsWith(space)){
                detail = detail.substring(0,detail.length-1)
            }
            LogUtils.d("queryStateByAppCode",appCode,detail)
            // Only the last field is read, so one separator is enough here; a non-numeric state
            // makes parseInt throw NumberFormatException to the caller.
            val index2 = detail.lastIndexOf(space)
            return Integer.parseInt(detail.substring(index2+space.length))
        }else{
            return -1 // no card
        }

    }

    fun queryAccessCardList(): List<MFCard> {
        var list = ArrayList<MFCard>()
        // Cards come out in the order ResTool returns them; app codes with no record are skipped
        // rather than added.
        for (aid in ResTool.getAllMifareCard()) {
            val appCode = ResTool.getAppCodeByMFAid(aid)
            var detail: String by Preference(prefix + appCode, "")
            //支付宝(test)_101_1
            LogUtils.d("queryAccessCardList : ",appCode,detail)
            if(detail.contains(space)){
                LogUtils.d("queryAccessCardList : ",detail)
                if(detail.endsWith(space)){
                    detail = detail.substring(0,detail.length-1)
                }
                val index3 = detail.lastIndexOf(space)
                val index2 = detail.lastIndexOf(space,index3-1)
                list.add(MFCard(appCode, detail.substring(0,index2), detail.substring(index2+space.length,index3), detail.substring(index3+space.length)))
            }

        }
        LogUtils.d("queryAccessCardList : ",list.size)
        return list
    }

    /**
     * Takes a raw record string rather than an app code and returns everything before the
     * second-to-last separator, reading no preference at all.
     */
    fun queryAccessName(detail: String): String {
        var str = detail
        if(detail.endsWith(space)){
            str = detail.substring(0,detail.length-1)
        }
        val index = str.lastIndexOf(space)
        val name = str.substring(0,str.lastIndexOf(space,index-1))
        LogUtils.d(TAG, "queryAccessName: " + name)
        return name
    }

    fun updateAccessName(appCode: String, name: String) {
        var detail: String by Preference(prefix + appCode, "")
        //支付宝(test)_101_1
        if(detail.contains(space)){
            if(detail.endsWith(space)){
                detail = detail.substring(0,detail.length-1)
            }
            val index3 = detail.lastIndexOf(space)
            val index2 = detail.lastIndexOf(space,index3-1)
            // Rebuilds the record with the new name while keeping cover and state; if no record
            // exists nothing is written, so renaming cannot create a card.
            detail = name + space+ detail.substring(index2+space.length,index3)+space+ detail.substring(index3+space.length)
        }
        LogUtils.d("updateAccessName",appCode,detail)

    }


    /**
     * Returns the first app code whose stored state equals the given string exactly, or null; the
     * comparison is textual, so "01" does not match "1".
     */
    fun queryAccessByState(state: String): String? {
        //获取所有支持的mifare app
        for (aid in ResTool.getAllMifareCard()) {
            val appCode = ResTool.getAppCodeByMFAid(aid)
            var detail: String by Preference(prefix + appCode, "")
            //支付宝(test)_101_1
            if(detail.contains(space)){
                if(detail.endsWith(space)){
                    detail = detail.substring(0,detail.length-1)
                }
                val index3 = detail.lastIndexOf(space)
                val index2 = detail.lastIndexOf(space,index3-1)
                val readState = detail.substring(index3+space.length)
                if(state.equals(readState)){
                    LogUtils.d("queryAccessByState",appCode,detail)
                    return appCode
                }
            }

        }
        return null
    }

    fun updateAccessState(appCode: String, state: String) {
        var detail: String by Preference(prefix + appCode, "")
        //支付宝(test)_101_1
        if(detail.contains(space)){
            if(detail.endsWith(space)){
                detail = detail.substring(0,detail.length-1)
            }
            val index3 = detail.lastIndexOf(space)
            val index2 = detail.lastIndexOf(space,index3-1)

            // Keeps name and cover and swaps in the new state; a missing record stays missing.
            detail = detail.substring(0,index2) + space+ detail.substring(index2+space.length,index3)+space+ state
        }
        LogUtils.d("updateAccessState",appCode,detail)


    }

    fun queryAccessCoverByAppCode(appCode: String): Int {
        var detail: String by Preference(prefix + appCode, "")
        //支付宝(test)_101_1
        if(detail.contains(space)){
            LogUtils.d("queryAccessCoverByAppCode",appCode,detail)
            if(detail.endsWith(space)){
                detail = detail.substring(0,detail.length-1)
            }
            val index3 = detail.lastIndexOf(space)
            val index2 = detail.lastIndexOf(space,index3-1)
            // A non-numeric cover field is caught and falls through to the default cover, as does
            // a missing record.
            try {
                val coverNo = detail.substring(index2+space.length,index3)
                return ResTool.getCoverByNo(Integer.parseInt(coverNo))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ResTool.getCoverByNo(Constants.defaultCoverNo)
    }

    /**
     * Same parse as the method above, but returns the raw cover number instead of resolving it
     * through ResTool, with the default number as fallback.
     */
    fun queryAccessCoverNoByAppCode(appCode: String): Int {
        var detail: String by Preference(prefix + appCode, "")
        //支付宝(test)_101_1
        if(detail.contains(space)){
            if(detail.endsWith(space)){
                detail = detail.substring(0,detail.length-1)
            }
            val index3 = detail.lastIndexOf(space)
            val index2 = detail.lastIndexOf(space,index3-1)
            try {
                val coverNo =detail.substring(index2+space.length,index3)
                return Integer.parseInt(coverNo)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return Constants.defaultCoverNo
    }

    fun updateAccessCover(appCode: String, coverRes: Int) {
        var detail: String by Preference(prefix + appCode, "")
        //支付宝(test)_101_1
        if(detail.contains(space)){
            if(detail.endsWith(space)){
                detail = detail.substring(0,detail.length-1)
            }
            val index3 = detail.lastIndexOf(space)
            val index2 = detail.lastIndexOf(space,index3-1)

            // The integer is written as-is into the middle field, the one both cover queries
            // parse.
            detail = detail.substring(0,index2) + space+ coverRes.toString()+space+ detail.substring(index3+space.length)
        }
        LogUtils.d("updateAccessCover",appCode,detail)

    }

    fun updateAccessStateAndCover(appCode: String, state: String, coverNo: Int) {
        var detail: String by Preference(prefix + appCode, "")
        LogUtils.d("updateAccessStateAndCover before",appCode,detail)

        //支付宝(test)_101_1
        if(detail.contains(space)){
            if(detail.endsWith(space)){
                detail = detail.substring(0,detail.length-1)
            }
            val index3 = detail.lastIndexOf(space)
            val index2 = detail.lastIndexOf(space,index3-1)

            // Replaces cover and state in a single write while keeping the name; the before and
            // after logs show the change.
            detail = detail.substring(0,index2) + space+ coverNo.toString()+space+ state
        }
        LogUtils.d("updateAccessStateAndCover after",appCode,detail)

    }

}
