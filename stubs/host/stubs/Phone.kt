/*
 * The host's part under Robolectric: stands in for the phone around the app (NFC switch and default
 * payment setting, the activity stack moving on to what the app starts, the screen). Used by the
 * start (AppStart) and by the tests.
 */
package stubs

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.nfc.NfcAdapter
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.base.BaseActivity
import io.reactivex.disposables.Disposable
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.ServerStandIn
import java.io.File
import java.io.FileOutputStream

object Phone {
    /** The servers' stand-in, one per run: the app's Retrofit clients keep the first address they see. */
    val server: ServerStandIn = ServerStandIn.start()

    const val ANDROID_ID = "5f0c2a7e91d34b68"
    const val PAYMENT_SERVICE = "cn.ixlalor.wallet/cn.ixlalor.wallet.activity.WalletHostApduService"

    val app: Application get() = RuntimeEnvironment.getApplication()
    private val screens = ArrayList<ActivityController<out Activity>>()
    private var screensOf: Application? = null

    /** NFC switched on or off, and this app chosen (or not) as the default payment service. */
    fun nfc(on: Boolean, defaultPayment: Boolean) {
        // ConfigTool keeps the first NfcAdapter it sees: one per process on a phone, but each test
        // brings a new application with its own
        ConfigTool::class.java.getDeclaredField("adapter").apply { isAccessible = true }.set(ConfigTool, null)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(on)
        Settings.Secure.putString(app.contentResolver, "nfc_payment_default_component",
                if (defaultPayment) PAYMENT_SERVICE else null)
    }

    /** Runs the main looper while [millis] of the wall clock pass (taps closer than 500 ms apart are ignored). */
    fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Runs the main looper while background threads (SE, network) work, until [check] passes, and
     * returns what it returns; after a minute its failure stands.
     */
    fun <T> waitFor(check: () -> T): T {
        val end = System.currentTimeMillis() + 60_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            try {
                return check()
            } catch (e: Throwable) { // an assertion, or a view or screen not there yet
                if (System.currentTimeMillis() > end) throw e
            }
            Thread.sleep(20)
        }
    }

    /** Starts an activity as the system would for this intent; its background work goes on. */
    fun start(intent: Intent): Activity {
        // a phone always has its ANDROID_ID, and Settings.System reads it from Settings.Secure
        // (Robolectric's settings start empty and keep the two apart)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, ANDROID_ID)
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, ANDROID_ID)
        // a new test brings a new application: the screens of the last one are closed, as a phone
        // would have closed them (their RxBus subscriptions end with them)
        if (screensOf !== app) {
            screens.forEach {
                runCatching { it.pause().stop() }
                runCatching { it.destroy() }
                // an onDestroy that failed on the last test's state (unregisterReceiver) before
                // reaching BaseActivity's leaves the screen on RxBus: end that subscription here
                runCatching {
                    val field = BaseActivity::class.java.getDeclaredField("rxDisposable").apply { isAccessible = true }
                    (field.get(it.get()) as Disposable?)?.dispose()
                }
            }
            screens.clear()
            screensOf = app
        }
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(cls, intent).setup()
        screens.add(controller)
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    /** Makes a started screen anew, as a rotation does: its state saved, then restored into the new one. */
    fun recreate(activity: Activity): Activity {
        val controller = screens.first { it.get() === activity }.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    /** The next activity the app starts, once its work has started one. */
    fun nextStarted(): Intent = waitFor { shadowOf(app).nextStartedActivity!! }

    /** The manifest's launcher, started as from the home screen. */
    fun launch(): Activity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /** Follows the activities the app starts from [activity] on, and returns the last one. */
    fun follow(activity: Activity): Activity {
        var top = activity
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: return top
            if (next.component?.packageName != app.packageName) return top
            top = start(next)
        }
    }

    /** Follows the activities the app starts from [activity] on, as its work goes on, until [screen] is on top. */
    fun follow(activity: Activity, screen: Class<out Activity>): Activity {
        var top = activity
        return waitFor { top = follow(top); assertEquals(screen, top.javaClass); top }
    }

    val dialog: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The texts a person sees: the screen's, then an open dialog's. */
    fun describe(activity: Activity): String {
        val sb = StringBuilder("screen: ${activity.javaClass.simpleName} \"${activity.title}\"\n")
        texts(activity.window.decorView).forEach { sb.append("  ").append(it).append('\n') }
        dialog?.let { d ->
            sb.append("dialog:\n")
            texts(d.window!!.decorView).forEach { sb.append("  ").append(it).append('\n') }
        }
        return sb.toString()
    }

    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** Draws the screen, with an open dialog on top, into a PNG file. */
    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        root.draw(canvas)
        dialog?.window?.decorView?.let { d ->
            canvas.drawColor(0x66000000)
            canvas.save()
            canvas.translate((bitmap.width - d.width) / 2f, (bitmap.height - d.height) / 2f)
            d.draw(canvas)
            canvas.restore()
        }
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
