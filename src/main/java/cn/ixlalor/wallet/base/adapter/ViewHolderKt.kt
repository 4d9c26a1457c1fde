@file:JvmName("ViewHolderKt")

package cn.ixlalor.wallet.base.adapter

import android.util.SparseArray
import android.view.View

// Caches looked-up child views in a SparseArray stored as the view's tag
fun <T : View> View.findViewOften(viewId: Int): T {
    var viewHolder = tag as? SparseArray<View> ?: SparseArray()
    tag = viewHolder
    var childView = viewHolder.get(viewId)
    if (childView == null) {
        childView = findViewById(viewId)
        viewHolder.put(viewId, childView)
    }
    return childView as T
}
