/*
 * Receives secure-element transaction broadcasts, in either a vendor-specific form or the platform
 * NfcAdapter form, and reacts only to those from the element named "eSE1". The AID and data bytes
 * are turned into hex and parsed by ConsumeParseUtil; a consume with a positive amount opens
 * MessageActivity with the amounts divided by 100 and posts "updateConsume" on RxBus. After
 * parsing, a data-changed broadcast is sent unless the amount check returned early.
 */
package cn.ixlalor.wallet.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.text.TextUtils

import cn.ixlalor.wallet.activity.MessageActivity
import cn.ixlalor.wallet.base.RxBus
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.omapi.common.ConsumeParseUtil
import cn.ixlalor.wallet.utils.ByteHelperUtil
import cn.ixlalor.wallet.utils.LogUtils

class ConsumeReceiver : BroadcastReceiver() {

    /**
     * Action and extra keys for the vendor broadcast, read in place of the NfcAdapter keys.
     */
    private val ACTION_NXP_TRANSACTION_DETECTED = "com.nxp.action.TRANSACTION_DETECTED"
    private val EXTRA_SE_NAME = "org.simalliance.openmobileapi.service.EXTRA_SE_NAME"
    private val EXTRA_AID = "com.nxp.extra.AID"
    private val EXTRA_DATA = "com.nxp.extra.DATA"


    override fun onReceive(context: Context, intent: Intent) {
        LogUtils.d("ConsumeReceiver : ${intent.action}")

        // Empty defaults mean an unmatched action leaves source empty and is ignored by the check
        // below.
        var source: String = ""
        var aid: ByteArray = ByteArray(0)
        var data: ByteArray = ByteArray(0)
        if(intent.action == ACTION_NXP_TRANSACTION_DETECTED){
            source = intent.getStringExtra(EXTRA_SE_NAME) ?: ""
            aid = intent.getByteArrayExtra(EXTRA_AID) ?: ByteArray(0)
            data = intent.getByteArrayExtra(EXTRA_DATA) ?: ByteArray(0)
        }else if(intent.action == NfcAdapter.ACTION_TRANSACTION_DETECTED){
            source = intent.getStringExtra(NfcAdapter.EXTRA_SECURE_ELEMENT_NAME) ?: ""
            aid = intent.getByteArrayExtra(NfcAdapter.EXTRA_AID) ?: ByteArray(0)
            data = intent.getByteArrayExtra(NfcAdapter.EXTRA_DATA) ?: ByteArray(0)
        }
        LogUtils.d("ConsumeReceiver source: $source")
        if(!TextUtils.isEmpty(source) && "eSE1" == source){
            try {
                val aidHex = ByteHelperUtil.toHexString(aid)
                LogUtils.d("ConsumeReceiver aid: $aidHex")
                val dataHex = ByteHelperUtil.toHexString(data)
                LogUtils.d("ConsumeReceiver data: $dataHex")

                // Both AID and data reach the parser as hex strings.
                val consume = ConsumeParseUtil.parseConsume(aidHex, dataHex)

                if(consume.type == SeConstants.TRANSACTION_CONSUME){
                    // A zero or negative amount returns here, so no activity opens and the
                    // data-changed broadcast is skipped.
                    if(consume.amount.toFloat() <= 0){
                        LogUtils.d("ConsumeReceiver: amount is 0. don't notify ")
                        return
                    }else{
                        var consumeIntent = Intent(context, MessageActivity::class.java)
                        consumeIntent.putExtra("type", consume.type)
                        // Amounts are in hundredths: an amount of 1250 gives cash 12.5.
                        consumeIntent.putExtra("cash", consume.amount.toFloat()/100)
                        consumeIntent.putExtra("balance", consume.balance.toFloat()/100)
                        consumeIntent.putExtra("instanceId", aidHex)
                        // Required because the activity is started from a receiver context, not
                        // from an activity.
                        consumeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(consumeIntent)

                        //notify main page
                        RxBus.post("updateConsume")
                    }
                }else{
                    LogUtils.d("ConsumeReceiver: not a consume ")
                }
                // Sent for consumes and for any other parsed transaction type.
                val dataIntent = Intent("com.oneplus.vipcard.DATA_CHANGED")
                context.sendBroadcast(dataIntent)

            }catch(e: Exception){
                // A parse or conversion failure skips both the activity and the broadcast.
                LogUtils.d("ConsumeReceiver: decode exception ")
                e.printStackTrace()
            }
        }
    }
}
