/*
 * Binds a list of items to RecyclerView rows, inflating either one fixed layout or, when a
 * MultipleType is given, a layout chosen per item. In the multi-type case getItemViewType returns
 * that layout resource id as the view type, and onCreateViewHolder inflates whatever id arrives as
 * viewType. Subclasses fill each row in bindData. onBindViewHolder calls it before attaching any
 * registered click and long-click listeners, so listeners must be set before rows are bound.
 */
package cn.ixlalor.wallet.base.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class CommonAdapter<T> : RecyclerView.Adapter<ViewHolder> {

    var mContext: Context
    private var mLayoutId: Int
    /**
     * Read directly for the item count and for binding; replacing it shows nothing new until the
     * adapter is notified.
     */
    var mData: List<T>
    private var mInflater: LayoutInflater? = null
    private var mTypeSupport: MultipleType<in T>? = null
    private var mItemClickListener: OnItemClickListener? = null
    private var mItemLongClickListener: OnItemLongClickListener? = null

    constructor(mContext: Context, mData: List<T>, mLayoutId: Int) {
        this.mContext = mContext
        this.mLayoutId = mLayoutId
        this.mData = mData
        mInflater = LayoutInflater.from(this.mContext)
    }


    constructor(context: Context, data: List<T>,
                typeSupport: MultipleType<in T>) {
        mContext = context
        mData = data
        // -1 is never inflated here, because with a type support set onCreateViewHolder first
        // overwrites mLayoutId with the incoming viewType.
        mLayoutId = -1
        mInflater = LayoutInflater.from(mContext)
        mTypeSupport = typeSupport
    }

    protected abstract fun bindData(holder: ViewHolder, data: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (mTypeSupport != null) {
            mLayoutId = viewType
        }
        val view: View = mInflater?.inflate(mLayoutId, parent, false)!!  //强行抛出异常,灰常危险,慎用
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return if (mTypeSupport != null) {
            // The item's layout id doubles as the view type, so items that return the same layout
            // share recycled holders.
            mTypeSupport!!.getLayoutId(mData[position], position)
        } else {
            // The base adapter returns 0 for every position, which gives a single view type.
            super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindData(holder, mData[position], position)
        // Checked at bind time, so a listener set after rows are bound reaches those rows only
        // once they are rebound.
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener {
                // The row's position now, which range notifications change without a rebind.
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    mItemClickListener!!.onItemClick(holder, mData[position], position) //强行抛出异常,灰常危险,慎用
                }
            }
        }
        if (mItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener {
                 // Returns false, leaving the long press unconsumed, when the holder no longer has
                 // an adapter position.
                 val position = holder.adapterPosition
                 //强行抛出异常,灰常危险,慎用
                 position != RecyclerView.NO_POSITION && mItemLongClickListener!!.onItemLongClick(holder, mData[position], position)
            }
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    fun setOnItemClickListener(itemClickListener: OnItemClickListener ) {
        mItemClickListener = itemClickListener
    }

    fun setOnItemLongClickListener(itemLongClickListener: OnItemLongClickListener ) {
        mItemLongClickListener = itemLongClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(holder: ViewHolder,data:Any?,position: Int)
    }
    interface OnItemLongClickListener {
        fun onItemLongClick(holder: ViewHolder, data: Any?, position: Int) : Boolean
    }

}
