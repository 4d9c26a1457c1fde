/*
 * Clears View references that the input method manager keeps in its hidden fields when those views
 * belong to the given context, so that context can be garbage collected. The fields are read by
 * reflection in a fixed order. A view from a different context ends the loop early.
 */
package cn.ixlalor.wallet.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.lang.reflect.Field

object CleanLeakUtils {
    fun fixInputMethodManagerLeak(destContext: Context?) {
        destContext ?: return
        val imm: InputMethodManager = destContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The fields are checked in this order. If a field name is missing or cannot be read, the
        // error is printed and the next name is still tried.
        val arr = arrayOf("mCurRootView", "mServedView", "mNextServedView")
        var f: Field? = null
        var obj_get: Any?
        for (i in arr.indices) {
            val param = arr[i]
            try {
                f = imm.javaClass.getDeclaredField(param)
                if (f.isAccessible == false) {
                    f.isAccessible = true
                }
                obj_get = f.get(imm)
                if (obj_get != null && obj_get is View) {
                    val v_get = obj_get
                    if (v_get.context === destContext) { // 被InputMethodManager持有引用的context是想要目标销毁的
                        f.set(imm, null) // 置空，破坏掉path to gc节点
                    } else {
                        // 不是想要目标销毁的，即为又进了另一层界面了，不要处理，避免影响原逻辑,也就不用继续for循环了
                        break
                    }
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

}
