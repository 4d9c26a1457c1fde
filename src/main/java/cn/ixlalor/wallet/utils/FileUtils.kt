/*
 * Loads a whole asset file into memory as a string by copying it through a 1 KB buffer into a byte
 * stream.
 */
package cn.ixlalor.wallet.utils

import android.content.Context
import android.text.TextUtils
import java.io.ByteArrayOutputStream
import java.io.IOException

object FileUtils {

    /**
     * 从assets，读取assets中的字符
     */
    @Throws(IOException::class, IllegalArgumentException::class)
    fun readFileFromAssets(context: Context?, fileName: String): String {
        // A null context or an empty name fails before any file is opened; a missing asset makes
        // open throw IOException instead.
        if (context == null || TextUtils.isEmpty(fileName)) {
            throw IllegalArgumentException("bad arguments!")
        }
        val inA = context.assets.open(fileName)
        val out = ByteArrayOutputStream()
        var len: Int
        val tmp = ByteArray(1024)
        while (true) {
            len = inA.read(tmp)
            if (len == -1) {
                break
            }
            out.write(tmp, 0, len)
        }
        out.close()
        inA.close()
        // The bytes are decoded with the platform default charset.
        return out.toString()
    }
}
