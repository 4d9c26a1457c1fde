/*
 * Pairs the city list view with its presenter: the presenter fetches a location and a city list
 * for a type, and the view shows City items or opens location settings.
 */
package cn.ixlalor.wallet.activity.mvp

import cn.ixlalor.wallet.api.beam.City
import cn.ixlalor.wallet.base.IBasePresenter
import cn.ixlalor.wallet.base.IBaseView

interface CityListContract {
    interface View : IBaseView {
        fun updateList(list: List<City>)

        /**
         * 跳转至定位设置
         */
        fun toLocationSetting()
    }

    interface Presenter : IBasePresenter<View> {
        fun getLocation(type: String)

        /**
         * 获取城市列表
         */
        fun getCityList(type: String, longitude: String, latitude: String)
    }
}
