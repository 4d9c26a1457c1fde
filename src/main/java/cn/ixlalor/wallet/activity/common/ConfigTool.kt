/*
 * Provides app-wide configuration helpers. Some values are cached in the Constants object (device
 * id, CPLC, phone number), and per-card or per-app flags are persisted through the Preference
 * delegate, keyed by instance id, app code or a caller-given name. cacheLocalCardList,
 * cacheNewIssueCard and deleteCardCache write the card-presence flags that isLocalCardExist reads
 * back. checkWalletEnv folds the network, NFC and default-payment checks into one numeric code.
 */
package cn.ixlalor.wallet.activity.common

import android.content.Context
import android.nfc.NfcAdapter
import android.provider.Settings

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.WalletApplication
import cn.ixlalor.wallet.activity.mifarecard.db.DoorControlManager
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.omapi.OmaService
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.utils.CommonUtils
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.NetworkUtil
import cn.ixlalor.wallet.utils.Preference
import cn.ixlalor.wallet.utils.scheduler.SchedulerUtils

import io.reactivex.Observable

import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

object ConfigTool {
    /**
     * Compared against the system's default NFC payment component setting, which has the form
     * package name, a slash, then the full service class name.
     */
    private val WALLET_APDU_SERVICE = "cn.ixlalor.wallet/" + "cn.ixlalor.wallet.activity.WalletHostApduService"

    /**
     * Looked up lazily and kept for later calls; it stays null on devices without an NFC adapter,
     * so the lookup is repeated on each call there.
     */
    private var adapter: NfcAdapter? = null
    private var TAG = "ConfigTool"

    /**
     * Persisted flag that is cleared by recheckPermission and set by needCheckPermission.
     */
    private var permissionChecked by  Preference("permissionChecked", false)

    /**
     * Returns true only on the first call after the flag is cleared, setting it in the same step,
     * so later calls return false until recheckPermission runs.
     */
    fun needCheckPermission(): Boolean {
        if (!permissionChecked) {
            permissionChecked = true
            return true
        } else return false
    }

    fun recheckPermission() {
        permissionChecked = false
    }

    fun isDefaultPaymentApp(context: Context): Boolean {
        // The constant is on the left of the comparison, so a missing setting (no default chosen)
        // simply yields false.
        return WALLET_APDU_SERVICE == Settings.Secure.getString(context.contentResolver, "nfc_payment_default_component")
    }

    fun isNFCEnable(context: Context): Boolean {
        if (adapter == null) {
            adapter = NfcAdapter.getDefaultAdapter(context)
        }
        return if (adapter != null) {
            adapter!!.isEnabled
        } else {
            false
        }
    }

    fun getImei(): String {
        // Reads ANDROID_ID only while the cached value is empty; after that the cached value is
        // returned without touching settings.
        if (Constants.imei == "") {
            Constants.imei = Settings.System.getString(WalletApplication.context.contentResolver, Settings.Secure.ANDROID_ID)
        }

        return Constants.imei
    }

    fun getCplc(): String {
        // A value of exactly 84 characters counts as already loaded; any other length triggers a
        // fresh read through OmaService.
        if (Constants.cplc.length != 84) {
            val semp = Semaphore(1, true)
            // The permit is taken up front, so the tryAcquire below waits until the subscriber
            // releases it on success or error, or until 3 seconds pass.
            semp.acquire()
            val cplc = OmaService.getInstance().getCplc()!!
            cplc.subscribe({
                Constants.cplc = it
                semp.release()
            })
            { e ->
                LogUtils.e("cplc init fail : " + e.localizedMessage)
                semp.release()
            }
            try {
                // On timeout the method goes on and returns whatever Constants.cplc held before.
                semp.tryAcquire(3, TimeUnit.SECONDS)
            } catch (e: Exception) {
                LogUtils.e("getCplc exception: "+e.localizedMessage)
            }
        }
        LogUtils.e("cplc: " + Constants.cplc)
        return Constants.cplc
    }

    fun getPhoneJson(): String {
        // Builds a one-field JSON object by concatenation; for example, phone 12345 gives
        // {"mob_num":"12345" }.
        return "{\"mob_num\":\"" + Constants.phone + "\" }"
    }

    fun setPhoneNumber(phoneNumber: String) {
        Constants.phone = phoneNumber
    }

    fun isPhoneVerify(): Boolean {
        // Any non-empty stored phone number counts as verified.
        return Constants.phone.length > 0
    }

    fun getFailOrder(instanceId: String): String {
        // The key uses the app code resolved from the instance id, so instance ids that resolve to
        // the same app code share one entry; returns an empty string when nothing is stored.
        val orderNo by Preference("failOrderNo$" + ResTool.getAppCodeByInstanceId(instanceId), "")
        return orderNo
    }

    fun setFailOrder(no: String,instanceId: String) {
        var orderNo by Preference("failOrderNo$" + ResTool.getAppCodeByInstanceId(instanceId), "")
        orderNo = no
    }

    fun getCacheBalance(instanceId: String): String {
        // The key is "balance" plus the instance id; for example, instance A0 reads "balanceA0".
        val balance by Preference("balance"+instanceId,"")
        return balance
    }

    fun setCacheBalance(num: String,instanceId: String) {
        var balance by Preference("balance" + instanceId,"")
        balance = num
    }

    fun checkWalletEnv(activity: BaseActivity): Observable<Int> {

        // Emits the activity once and maps it to a code: network unavailable gives 1, NFC off or
        // wallet not the default payment app gives 3, otherwise 0; the network check wins when
        // several fail.
        return Observable.create<BaseActivity> { it.onNext(activity) }
                .map {

                    if (!NetworkUtil.isNetworkAvailable(it)) return@map 1

                    if (!isNFCEnable(it)) return@map 3
                    if (!isDefaultPaymentApp(it)) return@map 3

                    return@map 0
                }
                .compose(SchedulerUtils.ioToMain())

    }

    fun checkWalletEnv(): Observable<BaseActivity> {
        return Observable.create<BaseActivity> { }
                .compose(SchedulerUtils.ioToMain())

    }

    fun isBJCard(instanceId: String): Boolean {
        return instanceId == SeConstants.BJ_AID
    }

    fun isBJMotCard(instanceId: String): Boolean {
        return instanceId == SeConstants.BJ_MOT_AID
    }

    /**
     * Accepts either of the two app codes or either of the two BJ AIDs.
     */
    fun isBJApp(appCodeOrInstanceId: String): Boolean {
        return (appCodeOrInstanceId == "9005" || appCodeOrInstanceId == "0010" || appCodeOrInstanceId == SeConstants.BJ_AID || appCodeOrInstanceId == SeConstants.BJ_MOT_AID)
    }

    fun isLNTCard(instanceId: String): Boolean {
        return instanceId == SeConstants.LNT_AID || instanceId == SeConstants.LNT_2in1_AID
    }

    fun getCacheCardStatus(instanceId: String): String {
        // Returns "-1" when no status has been cached; setCacheCardStatus writes "2" unless told
        // otherwise.
        val status by Preference("card" + instanceId, "-1")
        return status
    }

    fun getCityAid(name: String): String {
        // An unknown city name yields an empty string.
        when (name) {
            "oneplus_jilin" -> {
                return SeConstants.JLIN_AID
            }
            "oneplus_shijiazhuang" -> {
                return SeConstants.SJZ_AID
            }
            "oneplus_guangxi" -> {
                return SeConstants.GXGM_AID
            }
            "oneplus_xian" -> {
                return SeConstants.XAHZ_AID
            }
            "oneplus_hainan" -> {
                return SeConstants.HAINAN_AID
            }
            else -> return ""
        }
    }

    fun setCacheCardStatus(instanceId: String, state: String = "2") {
        var status by Preference("card" + instanceId, "-1")
        status = state
    }

    /*
    *缓存已拥有卡的卡号
    *
     */
    fun cacheLocalCardList(localCards: ArrayList<String>) {
        // Starts from every supported card and removes each card the device holds, so what remains
        // is marked absent below; for example, supported A, B, C with local A leaves A true and B,
        // C false.
        val allList = ArrayList<String>()
        allList.addAll(ResTool.allSupportCard)
        localCards.forEach {
            var exist by Preference(it, false)
            exist = true
            allList.remove(it)
            //对旧卡缓存信息进行初始化
            if (CommonUtils.isBusOrMifare(it) == 0) {
                setCacheCardStatus(it, "2")
            }

            LogUtils.d(TAG, ResTool.getCardNameById(it, WalletApplication.context) + ": " + it + " exist , " + isLocalCardExist(it))
        }
        //去删除SharedPreferences中原持有的，但已经注销了的卡
        allList.forEach {
            var exist by Preference(it, false)
            exist = false
        }

    }


    /*
    * 针对新发行的卡，如果手机没有卡号缓存，设置已含有标志，使之可以进入卡详情进行开卡
    */
    fun cacheNewIssueCard(instanceId: String) {
        var exist by Preference(instanceId, false)
        exist = true
    }

    /*
    * 卡片注销时，对sp中的缓存记录删除
    */
    fun deleteCardCache(instanceId: String) {
        var exist by Preference(instanceId, false)
        exist = false
    }

    fun isLocalCardExist(instanceId: String): Boolean {
        val exist by Preference(instanceId, false)
        return exist
    }

    fun getLNT2in1AppCode(): String {
        // Falls back to "9008" when no code has been cached.
        return if (Constants.lntAppCode.length > 0) Constants.lntAppCode else "9008"
    }

    fun getIsLogin(name: String): Boolean {
        // The login flag is keyed directly by the given name and defaults to false.
        val isLogins by Preference(name,false)
        return isLogins
    }

    fun setIsLogin(name: String, isLogin: Boolean) {
        var isLogins by Preference(name,false)
        isLogins = isLogin
    }

    /**
     * 获取门禁卡详情
     * @param appCode 需要查找的门禁卡的appCode
     * @return String 返回门禁卡备注信息和位置信息的字符串
     */
    fun getMifareDetail(appCode: String): String {

        // The key is DoorControlManager.prefix plus the app code.
        var value by Preference(DoorControlManager.prefix+appCode,"")

        if(value == ""){
            // When nothing is stored, a default of name, space, "-1", space, "-1" is built and
            // persisted through the delegate, so later calls read it back.
            value = ResTool.getDefaultNameByAppCode(appCode) +
                    DoorControlManager.space + "-1" + DoorControlManager.space + "-1"
        }
        LogUtils.e(TAG, "access card cover no: " + value )
        return value

    }
}
