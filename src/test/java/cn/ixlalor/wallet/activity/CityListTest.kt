/*
 * Robolectric tests of CityListActivity, opened for the LNT_2in1 AID, through the application's
 * shadow LocationManager. One test grants the location permission after the screen asks, sends a
 * location, and checks the city list and the Intent a tap starts. The other turns location off,
 * dismisses the GPS dialog, and checks that the list still loads after five seconds of main-looper
 * time. cities measures and lays out the RecyclerView by hand so its children exist before their
 * names are read.
 */
package cn.ixlalor.wallet.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.omapi.SeConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Phone
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CityListTest {

    /**
     * A getter, so each use fetches the shadow of the application's current LocationManager.
     */
    private val locations get() = shadowOf(Phone.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    private fun open() = Phone.start(Intent(Phone.app, CityListActivity::class.java).putExtra("instanceId", SeConstants.LNT_2in1_AID))

    private fun cities(screen: android.app.Activity): List<String> {
        val list = screen.findViewById<RecyclerView>(R.id.rvCityList)
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        // Reads only the children laid out, which are the rows that fit in the list's height.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() }
    }

    @Test
    fun asksLocationPermissionLocatesAndATapOpensIssueWithTheCitysAppCode() {
        locations.setLocationEnabled(true)
        locations.setProviderEnabled("fused", true)
        val screen = open()
        // The screen asks for fine location when it starts; the test grants it and hands the
        // result back itself.
        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        shadowOf(Phone.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        // The longitude is expected back in Constants as the string "113.26".
        locations.simulateLocation(Location("fused").apply { longitude = 113.26; latitude = 23.13 })
        Phone.waitFor {
            assertEquals("113.26", Constants.longitude)
            // The displayed names must equal the server's cities in the same order.
            assertEquals(Phone.server.cities.map { it.city_name }, cities(screen))
        }

        val list = screen.findViewById<RecyclerView>(R.id.rvCityList)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val issue = shadowOf(Phone.app).nextStartedActivity
        assertEquals(IssueCardActivity::class.java.name, issue.component!!.className)
        assertEquals(SeConstants.LNT_2in1_AID, issue.getStringExtra("instanceId"))
        // The tap on row 1 carries cities[1]'s app_code, and the city screen finishes.
        assertEquals(Phone.server.cities[1].app_code, issue.getStringExtra("appCode"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun locationOffShowsTheGpsDialogAndTheListLoadsWithoutLocationAfterFiveSeconds() {
        locations.setLocationEnabled(false)
        // The permission is granted before start, so only the GPS dialog appears.
        shadowOf(Phone.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val screen = open()
        assertTrue(Phone.describe(screen), Phone.describe(screen).contains(screen.getString(R.string.gps_disabled_msg)))
        Phone.dialog!!.dismiss()
        // Nothing is listed before the five seconds pass.
        assertEquals(emptyList<String>(), cities(screen))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        Phone.waitFor { assertEquals(Phone.server.cities.map { it.city_name }, cities(screen)) }
        // Without a location, the longitude stays empty.
        assertEquals("", Constants.longitude)
    }
}
