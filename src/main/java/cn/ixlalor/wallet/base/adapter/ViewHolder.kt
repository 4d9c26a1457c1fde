/*
 * Wraps a row's root view and finds its children through findViewOften, which caches each lookup
 * in the view's tag.
 */
package cn.ixlalor.wallet.base.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

class ViewHolder : RecyclerView.ViewHolder{

    val convertView: View


    constructor(convertView: View) : super(convertView) {
        this.convertView = convertView
    }

    fun <T : View > findView(viewId: Int): T {
        return convertView.findViewOften<T>(viewId)
    }

}
