/*
 * Gets the device position once and then asks the server for the cities available for a given
 * type. getLocation checks that location is switched on; if it is off it sends the view to the
 * location settings. Otherwise it registers a listener. That listener saves the first fix in
 * Constants, passes it to getCityList and then unregisters itself. getCityList shows the reply on
 * the view, and its subscription joins the presenter's own subscriptions.
 */
package cn.ixlalor.wallet.activity.mvp

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.WalletApplication
import cn.ixlalor.wallet.activity.common.DialogTool
import cn.ixlalor.wallet.api.ApiModel
import cn.ixlalor.wallet.base.BasePresenter
import cn.ixlalor.wallet.utils.LogUtils

import io.reactivex.functions.Consumer

class CityListPresenter : BasePresenter<CityListContract.View>(), CityListContract.Presenter {

    override fun getLocation(type: String) {
        LogUtils.d("getLocation")
        val locationManager = WalletApplication.getContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val hasValidLocationService: Boolean
        // On Android P and later the overall location switch decides. On older releases only the
        // network provider counts, so a device with only GPS enabled is sent to settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            hasValidLocationService = locationManager.isLocationEnabled
        } else {
            hasValidLocationService = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
        if (!hasValidLocationService) {
            mRootView?.toLocationSetting()
        } else {
            // The "fused" provider, or the network provider where a release has none, with zero
            // time and distance thresholds reports the first fix as soon as one is available.
            locationManager.requestLocationUpdates(if (locationManager.allProviders.contains("fused")) "fused" else LocationManager.NETWORK_PROVIDER, 0L, 0f,
                    object : LocationListener {
                        // The listener runs once per getLocation call, because it removes itself
                        // at the end. With a null location, Constants keep their earlier values
                        // and both coordinates reach getCityList as the text "null".
                        override fun onLocationChanged(location: Location?) {
                            LogUtils.d("onLocationChanged" + location)
                            if (location != null) {
                                Constants.longitude = location.longitude.toString()
                                Constants.latitude = location.latitude.toString()
                            }
                            getCityList(type, location?.longitude.toString(), location?.latitude.toString())
                            locationManager.removeUpdates(this)
                        }

                        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                        }

                        override fun onProviderEnabled(provider: String) {}

                        override fun onProviderDisabled(provider: String) {}
                    })
        }
    }

    override fun getCityList(type: String, longitude: String, latitude: String) {
        val disposable = ApiModel.getCityListForLNT(type, longitude, latitude)
                .subscribe(
                        Consumer {
                            // Only the code "0000" counts as success; any other code shows the
                            // server's message as an error.
                            if (it.resp_code == "0000") {
                                mRootView?.updateList(it.resp_data.available_city)
                            } else {
                                mRootView?.showError(it.resp_msg)
                            }
                        },
                        Consumer {
                            // On a stream error, showError(null) runs first, and then the shared
                            // network error dialog is shown.
                            mRootView?.showError(null)
                            DialogTool.showNetError()
                        }
                )
        addSubscription(disposable)
    }
}
