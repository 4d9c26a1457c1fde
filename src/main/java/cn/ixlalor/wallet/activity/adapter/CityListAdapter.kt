/*
 * Binds each City row by writing its city_name into tvName, while the list, layout and click
 * handling come from CommonAdapter.
 */
package cn.ixlalor.wallet.activity.adapter

import android.content.Context
import android.widget.TextView

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.api.beam.City
import cn.ixlalor.wallet.base.adapter.CommonAdapter
import cn.ixlalor.wallet.base.adapter.ViewHolder

class CityListAdapter(mContext: Context, mData: List<City>, layoutId: Int) :
    CommonAdapter<City>(mContext, mData, layoutId) {

    override
    fun bindData(holder: ViewHolder, data: City, position: Int) {
        holder.findView<TextView>(R.id.tvName).text = data.city_name
    }
}
