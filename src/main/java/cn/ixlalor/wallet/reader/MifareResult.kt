/*
 * Pairs a MifareCardReader state code with the tag details read.
 */
package cn.ixlalor.wallet.reader

import cn.ixlalor.wallet.api.beam.ExtraInfo

data class MifareResult(var state: Int, var info: ExtraInfo)
