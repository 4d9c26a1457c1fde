/*
 * Shows each amount string as a formatted price on a button and remembers one highlighted button.
 * updateCheckedAmount moves the highlight to the tapped button, and getCheckedItemAmount reads the
 * highlighted button's text.
 */
package cn.ixlalor.wallet.activity.adapter

import android.content.Context
import android.widget.Button

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.WalletApplication
import cn.ixlalor.wallet.base.adapter.CommonAdapter
import cn.ixlalor.wallet.base.adapter.ViewHolder
import cn.ixlalor.wallet.utils.MathUtils
import cn.ixlalor.wallet.utils.ext.end2

class AmountListAdapter(context: Context, mData: List<String>, layoutId: Int) :
    CommonAdapter<String>(context, mData, layoutId) {

    private var preButton: Button? = null

    override
    fun bindData(holder: ViewHolder, data: String, position: Int) {
        // Each item must parse as a Long, or toLong throws. The value goes through
        // MathUtils.longFToY and end2 before it fills the priceformat string.
        val yuan = MathUtils.longFToY(mData[position].toLong())
        val button = holder.findView<Button>(R.id.btn)
        button.text = String.format(
            WalletApplication.context.getString(R.string.priceformat),
            end2(yuan.toDouble())
        )
    }

    public fun updateCheckedAmount(holder: ViewHolder) {
        val button = holder.findView<Button>(R.id.btn)
        if (preButton != null) {
            preButton!!.setTextAppearance(android.R.style.TextAppearance_Material_Widget_Button)
            // The new button's background is taken before it is replaced below, so the old button
            // gets the plain look back.
            preButton!!.background = button.background
        }
        button.setTextAppearance(android.R.style.TextAppearance_Material_Widget_Button_Colored)
        button.background = mContext.getDrawable(R.drawable.abc_btn_colored_material)

        preButton = button
    }

    public fun getCheckedItemAmount():String? {
        // Returns the formatted text shown on the button, not the raw item, or null before any
        // button is highlighted.
        return preButton?.text?.toString()
    }

}
