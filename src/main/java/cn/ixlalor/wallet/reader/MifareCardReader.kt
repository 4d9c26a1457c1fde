/*
 * Reads an NFC tag from a discovery intent, sorts it into one of four state codes and returns that
 * code with the tag's hex ID in a MifareResult. For MIFARE Classic tags it authenticates each
 * sector with key A, trying three well-known keys in turn, and joins the hex of every block. That
 * hex dump becomes Base64 and an MD5 digest in the result's ExtraInfo. ISO-DEP tags and other tags
 * are reported by state and ID only. The shared Constants.allowEncryption flag decides how a
 * sector that refuses all keys is reported, and that case clears the flag.
 */
package cn.ixlalor.wallet.reader

import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.nfc.tech.MifareClassic
import android.os.Parcelable

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.api.beam.ExtraInfo
import cn.ixlalor.wallet.utils.ByteHelperUtil
import cn.ixlalor.wallet.utils.LogUtils

import java.util.Base64

object MifareCardReader {

    /**
     * State codes carried in MifareResult.state; callers compare against these values.
     */
    const val STATE_TAG_UNKNOWN : Int   = 0
    const val STATE_ISO_TAG : Int       = 1
    const val STATE_MIFARE_TAG : Int    = 2
    const val STATE_MIFARE_TAG_ENCRYPTED : Int    = 3


    // 0: para err, 1:ISO-DEP Tag, 2:Mifare Tag, 3: Mifare Tag encrypted
    fun processIntent(intent: Intent) : MifareResult{
        // Defaults used by the early return when no ID string is produced.
        var id : String? = null
        var content : String = ""
        var state : Int = STATE_TAG_UNKNOWN

        val tag : Tag = intent.getParcelableExtra<Parcelable>(NfcAdapter.EXTRA_TAG) as Tag
        id = ByteHelperUtil.toHexString(tag.id)

        if(id == null){
            return MifareResult(state, ExtraInfo("", ""))
        }

        // MifareClassic.get returns null for tags without MIFARE Classic support, which sends
        // control to the ISO-DEP and unknown branches.
        val mifare = MifareClassic.get(tag)
        if (mifare != null) {
            try {
                // The connection must be open before any authenticate or read call below.
                mifare.connect()
                var typeStr =""
                when (mifare.type) {
                    MifareClassic.TYPE_CLASSIC -> typeStr = "TYPE_CLASSIC"
                    MifareClassic.TYPE_PLUS -> typeStr = "TYPE_PLUS"
                    MifareClassic.TYPE_PRO -> typeStr = "TYPE_PRO"
                    MifareClassic.TYPE_UNKNOWN -> typeStr = "TYPE_UNKNOWN"
                }
                val info : String = "\n卡片类型：" + typeStr + "\n共" + mifare.sectorCount + "个扇区\n共" + mifare.blockCount + "个块\n存储空间: " + mifare.size + "B\n"
                LogUtils.d(info)

                var auth: Boolean
                // Sectors are read in order, and the first sector that rejects all three keys ends
                // the read, discarding the blocks gathered so far.
                for(i in 0 until mifare.sectorCount){
                    // Key order is the default key, then the NFC Forum key, then the application
                    // directory key, all tried as key A.
                    auth = mifare.authenticateSectorWithKeyA(i, MifareClassic.KEY_DEFAULT)
                    if(!auth){
                        LogUtils.d("KEY_DEFAULT failed")
                        auth = mifare.authenticateSectorWithKeyA(i, MifareClassic.KEY_NFC_FORUM)
                    }
                    if(!auth){
                        LogUtils.d("KEY_MIFARE_APPLICATION_DIRECTORY failed")
                        auth = mifare.authenticateSectorWithKeyA(i, MifareClassic.KEY_MIFARE_APPLICATION_DIRECTORY)
                    }
                    if(auth){
                        val blockCount = mifare.getBlockCountInSector(i)
                        // sectorToBlock gives the sector's first block, and its blocks are
                        // contiguous, so incrementing walks the whole sector.
                        var blockIndex = mifare.sectorToBlock(i)
                        for(ii in 0 until blockCount){
                            // Each 16-byte block adds 32 hex characters; a 1K card (16 sectors of
                            // 4 blocks) gives 2048 characters.
                            content += ByteHelperUtil.toHexString(
                                mifare.readBlock(blockIndex)
                            )
                            blockIndex++
                        }
                    }else{
                        LogUtils.d("mifare auth failed")
                        // With the flag set, a locked card is reported once as a plain MIFARE tag
                        // with no content, and the flag is cleared so the next locked card is
                        // reported as encrypted.
                        if(Constants.allowEncryption){
                            Constants.allowEncryption = false
                            return MifareResult(STATE_MIFARE_TAG, ExtraInfo(id))
                        }else{
                            return MifareResult(STATE_MIFARE_TAG_ENCRYPTED, ExtraInfo(id))
                        }
                    }
                }
            } catch(e: Exception){
                // A failure in connect, authenticate or read yields the unknown state, still
                // carrying the ID.
                e.printStackTrace()
                return MifareResult(STATE_TAG_UNKNOWN, ExtraInfo(id, ""))
            }
            var keywords: String = generateBase64(content)
            // Base64 pads with "==" when the byte count leaves remainder 1 mod 3, as 1024 bytes
            // do; only that padding is removed.
            keywords = keywords.removeSuffix("==")
            val digest: String = generateMD5(content)
            return MifareResult(STATE_MIFARE_TAG, ExtraInfo(id, keywords, digest))
        } else if (IsoDep.get(tag) != null) {
            LogUtils.d("is CPU card")
            return MifareResult(STATE_ISO_TAG, ExtraInfo(id))
        }else{
            LogUtils.d("is unknown card")
            return MifareResult(STATE_TAG_UNKNOWN, ExtraInfo(id, ""))
        }
    }

    private fun generateBase64(data : String): String {
        // A null conversion result yields an empty string instead of encoding.
        var bytes : ByteArray = ByteHelperUtil.hexStringToByteArray(data)?: return ""

        return Base64.getEncoder().encodeToString(bytes)
    }

    private fun generateMD5(data : String): String {
        // Empty content, as from a card with no sectors, gives an empty digest rather than a hash.
        if(data.equals("")){
            return ""
        }
        return ByteHelperUtil.md5Decode(data)
    }
}
