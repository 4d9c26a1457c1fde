package cn.ixlalor.wallet.view

import android.view.View

/**
 * Single-method callback that receives the View a click happened on.
 */
interface OnDrawableClickListener {

    fun onClick(v: View)

}
