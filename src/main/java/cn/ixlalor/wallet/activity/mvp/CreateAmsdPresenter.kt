/*
 * Runs AMSD creation and unlocking, a manual eSE format request, and parsing of a hex TLV string
 * into a Consume record. createAmsd and unlockAmsd each build an operation object and give it the
 * presenter's compositeDisposable. They turn its progress, success and failure callbacks into the
 * fixed texts "Loading", "Success" and "Fail", so the step and the failure message never reach the
 * view. eseFormat only logs the server's reply. parseConsumeForVfc is plain string work and never
 * touches the view.
 */
package cn.ixlalor.wallet.activity.mvp

import cn.ixlalor.wallet.api.ApiModel
import cn.ixlalor.wallet.api.beam.EseFormatBody
import cn.ixlalor.wallet.base.BasePresenter
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.omapi.common.Consume
import cn.ixlalor.wallet.omapi.operations.AmsdCreator
import cn.ixlalor.wallet.omapi.operations.AmsdUnLock
import cn.ixlalor.wallet.utils.LogUtils

import io.reactivex.functions.Consumer

import java.math.BigInteger

class CreateAmsdPresenter : BasePresenter<CreateAmsdContract.View>() {
    private var TAG="CreateAmsdPresenter"

    fun createAmsd(){
        // The operation gets the presenter's compositeDisposable, so its subscriptions live in the
        // same set as the presenter's own.
        AmsdCreator().setCompositeDisposable(compositeDisposable)
                .registerListener(object :AmsdCreator.CreatorListener{
                    override fun onProgress(step: String) {
                        mRootView?.showResult("Loading")
                    }

                    override fun onSuccess() {
                        mRootView?.showResult("Success")
                    }

                    override fun onFail(msg: String) {
                        mRootView?.showResult("Fail")
                    }

                })
                .start()
    }

    fun unlockAmsd(){
        AmsdUnLock().setCompositeDisposable(compositeDisposable)
                .registerListener(object :AmsdUnLock.CreatorListener{
                    override fun onProgress(step: String) {
                        mRootView?.showResult("Loading")
                    }

                    override fun onSuccess() {
                        mRootView?.showResult("Success")
                    }

                    override fun onFail(msg: String) {
                        mRootView?.showResult("Fail")
                    }

                })
                .start()
    }

    /**
     * 手动重置（格式化）eSE
     */
    fun eseFormat() {
        // Both the reply and any error are only logged; the view is never told the outcome.
        val disposable = ApiModel.eseFormat(EseFormatBody())
                .subscribe(
                        Consumer {
                            LogUtils.e(TAG, "eseFormat resp_code: ${it.resp_code}")
                            LogUtils.e(TAG, "eseFormat resp_msg: ${it.resp_msg}")
                        },
                        Consumer {
                            LogUtils.e(TAG, "throwable: ${it.localizedMessage}")
                        }
                )
        addSubscription(disposable)
    }

    /**
     * 解析vfc指令
     */
    fun parseConsumeForVfc(tlvData: String):Consume {
        // Each field stays an empty string when its tag is missing from the input.
        var amount = ""
        var type = ""
        var beforeTrans = ""
        LogUtils.d("ComuseParseUtil tlvObj: $tlvData")
        // The tag is the first "D502" anywhere in the string, not only at a tag boundary. Its
        // value is the next two hex characters, and substring throws if fewer follow. "01" means
        // consume and "03" means top-up. Any other value except "02" is unknown.
        if (tlvData.contains("D502")) {
            val typeIndex = tlvData.indexOf("D502")
            val consumeStr = tlvData.substring(typeIndex + 4, typeIndex + 6)
            LogUtils.d(TAG, "ComuseParseUtil D5 value: $consumeStr")
            if (consumeStr == "01") {
                type = SeConstants.TRANSACTION_CONSUME
            } else if(consumeStr == "02"){
                // For type "02", the byte after the type byte decides the result. "D5020201"
                // becomes delete card, and any other byte becomes consume.
                val deleteIndex = tlvData.indexOf("D502")
                val deleteStr = tlvData.substring(deleteIndex + 6, deleteIndex + 8)
                if (deleteStr == "01") {
                    type = SeConstants.TRANSACTION_DELETECARD
                } else {
                    type = SeConstants.TRANSACTION_CONSUME
                }
            } else if(consumeStr == "03"){
                type = SeConstants.TRANSACTION_TOPUP
            } else {
                LogUtils.d(TAG, "ComuseParseUtil transType default consume ,because of " +
                        " $consumeStr is invalid ")
                type = SeConstants.TRANSACTION_UNKNOWN
            }
        }

        if (tlvData.contains("D404")) {
            val amountIndex = tlvData.indexOf("D404")
            // The four-byte value is read as unsigned hex, and toInt keeps the low 32 bits. For
            // example, "000003E8" gives "1000", while "FFFFFFFF" gives "-1".
            val amountStr = tlvData.substring(amountIndex + 4, amountIndex + 12)
            amount = BigInteger(amountStr, 16)
                .toInt()
                .toString()
        }

        if ( tlvData.contains("D304")) {
            //当前卡片余额
            val balanceIndex = tlvData.indexOf("D304")
            val balanceStr = tlvData.substring(balanceIndex + 4, balanceIndex + 12)
            val beforeBalance = BigInteger(balanceStr, 16)
            // Balances above 100000 are read as negative 32-bit two's complement. For "FFFFFF9C",
            // not().toInt() gives 99, and adding 1 makes "-100". Values up to 100000 ("000186A0")
            // are kept as they are.
            beforeTrans = if (beforeBalance > BigInteger.valueOf(100000)) {
                "-" + (BigInteger(balanceStr, 16)
                        .not()
                        .toInt() + 1).toString()

            } else {
                beforeBalance.toString()
            }
        }
        LogUtils.d(TAG, "amount: $amount, type: $type, balance: $beforeTrans")
        return Consume(amount,type,beforeTrans)
    }
}
