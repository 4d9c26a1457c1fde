/*
 * Classifies card instance IDs and pulls entries out of TLV strings. An ID counts as a bank card
 * when it starts with a fixed prefix, and as a known non-bank card when it exactly matches one of
 * the SeConstants IDs. The three TLV lookups each decode the whole source string with
 * TlvDecodeUtil.buildTlvsForFull. They then filter the decoded list by tag and keep the decoded
 * order.
 */
package cn.ixlalor.wallet.omapi.common

import cn.ixlalor.wallet.omapi.SeConstants

object CardUtils {

    /**
     * A prefix match, so any ID that begins with this value counts, whatever follows it.
     */
    fun isBankCard(instanceId: String): Boolean {
        return instanceId.startsWith("A0000003330101")
    }

    // 是否属于已知的非银行卡AID
    fun isNoBank(instanceId: String): Boolean {
        // The list is rebuilt on every call. Lookup is by exact, case-sensitive equality, so a
        // longer ID that only starts with a listed one does not match.
        val blackList = ArrayList<String>()
        blackList.add(SeConstants.LNT_2in1_AID)
        blackList.add(SeConstants.LNT_MOT_AID)
        blackList.add(SeConstants.PSE_AID)
        blackList.add(SeConstants.CQ_PSE_AID)
        blackList.add(SeConstants.SZ_AID)
        blackList.add(SeConstants.TF_AID)
        blackList.add(SeConstants.WH_AID)
        blackList.add(SeConstants.SUZHOU_MOT_AID)
        blackList.add(SeConstants.SZT_AID)
        blackList.add(SeConstants.WH_SUBWAY_AID)
        blackList.add(SeConstants.BJ_AID)
        blackList.add(SeConstants.BJ_MOT_AID)
        blackList.add(SeConstants.MIFARE_VCM_INSTANCE_ID)
        blackList.add(SeConstants.MIFARE_VSM_INSTANCE_ID)
        blackList.add(SeConstants.LNT_AID)
        blackList.add(SeConstants.CS_AID)
        blackList.add(SeConstants.XJ_AID)
        blackList.add(SeConstants.HB_AID)
        blackList.add(SeConstants.MF_AID0)
        blackList.add(SeConstants.MF_AID1)
        blackList.add(SeConstants.MF_AID2)
        blackList.add(SeConstants.MF_AID3)
        blackList.add(SeConstants.MF_AID4)
        blackList.add(SeConstants.MF_AID5)
        blackList.add(SeConstants.MF_AID6)
        blackList.add(SeConstants.MF_AID7)
        blackList.add(SeConstants.MF_AID8)
        blackList.add(SeConstants.MF_AID9)
        blackList.add(SeConstants.GXGM_AID)
        blackList.add(SeConstants.CHA_AID)
        blackList.add(SeConstants.HF_AID)
        blackList.add(SeConstants.HEFEI_AID)
        blackList.add(SeConstants.QDT_AID)
        blackList.add(SeConstants.NB_AID)
        blackList.add(SeConstants.HN_AID)
        blackList.add(SeConstants.SJZ_AID)
        blackList.add(SeConstants.TZ_2in1_MOC_AID)
        blackList.add(SeConstants.TZ_2in1_MOT_AID)
        blackList.add(SeConstants.DL_AID)
        blackList.add(SeConstants.XM_MOT_AID)
        blackList.add(SeConstants.XM_AID)
        blackList.add(SeConstants.ZZ_AID)
        blackList.add(SeConstants.HRB_AID)
        blackList.add(SeConstants.HRB_MOT_AID)
        blackList.add(SeConstants.QDT_MOT_AID)

        return blackList.contains(instanceId)
    }


    /**
     * 获取tlv串中，指定TAG第一个值
     *
     * @param tag
     * tag标签名称
     * @param sourceTlv
     * 原始Tlv串
     * @return 得到指定tag的tlv,如果有多个，返回第一个，都没有取到，返回null
     */
    fun fetchTlvFirst(tag: String, sourceTlv: String): Tlv? {
        // An empty tag or source gives null rather than an empty result.
        if (ValueUtil.isEmpty(tag) || ValueUtil.isEmpty(sourceTlv))
            return null

        val fulltlvlist = TlvDecodeUtil().buildTlvsForFull(sourceTlv)

        if (fulltlvlist != null && fulltlvlist.size > 0)
            // Returns the first match in decoded order; tags are compared with ==, so the tag must
            // be written exactly as the decoder produces it.
            for (tlv in fulltlvlist) if (tlv.tag == tag) return tlv

        return null
    }

    /**
     * 获取Tlv串中，指定TAG的所有值
     *
     * @param tag
     * tag标签名称
     * @param sourceTlv
     * 原始Tlv串
     * @return 得到指定tag的所有tlv合集，都没有取到，返回空集合
     */
    fun fetchTlvs(tag: String, sourceTlv: String): List<Tlv> {
        val result = ArrayList<Tlv>()
        if (ValueUtil.isEmpty(tag) || ValueUtil.isEmpty(sourceTlv))
            // Unlike fetchTlvFirst, empty input or no match gives an empty list, never null.
            return result

        val fulltlvlist = TlvDecodeUtil().buildTlvsForFull(sourceTlv)

        if (fulltlvlist != null && fulltlvlist.size > 0)
            for (tlv in fulltlvlist)
                if (tlv.tag == tag)
                    result.add(tlv)

        return result
    }

    /**
     * 获取Tlv串中，所有TAG的值（排除指定的tag）
     *
     * @param sourceTlv
     * 原始Tlv串
     * @return 排除指定tag后的tlv合集
     */
    fun fetchTlvsExclude(sourceTlv: String, vararg tags: String): List<Tlv>? {
        val result = ArrayList<Tlv>()
        if (ValueUtil.isEmpty(sourceTlv))
            return result

        val fulltlvlist = TlvDecodeUtil().buildTlvsForFull(sourceTlv)

        // With no tags to exclude, or nothing decoded, the decoder's list is returned directly,
        // which may be null.
        if (tags.size <= 0 || fulltlvlist == null || fulltlvlist.size <= 0)
            return fulltlvlist

        // The labelled continue skips any entry whose tag equals one of the excluded tags; all
        // other entries are kept in order.
        loop@ for (tlv in fulltlvlist) {
            for (str in tags)
                if (tlv.tag == str)
                    continue@loop

            result.add(tlv)
        }


        return result
    }
}
