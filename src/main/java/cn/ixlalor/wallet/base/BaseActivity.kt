/*
 * Base of the app's screens. onCreate inflates layoutId and installs an optional toolbar as action
 * bar. It applies the title, then runs initData, initView and start in that order, and last
 * subscribes to RxBus so that posted events reach handlerRxEvent on the main thread. onDestroy
 * ends that subscription and dismisses registered dialogs. Between a permission request and its
 * result the pending callback is kept in a field, and a timestamp supports click debouncing.
 */
package cn.ixlalor.wallet.base

import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import cn.ixlalor.wallet.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

abstract class BaseActivity : AppCompatActivity() {

    private var rxDisposable: Disposable? = null
    private val dialogs = ArrayList<Dialog>()
    private var permissionCallback: PermissionCallback? = null
    private var lastClickTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before findViewById can find R.id.toolbar; a layout without a
        // Toolbar there keeps whatever action bar the theme gives.
        setContentView(layoutId())
        (findViewById<View>(R.id.toolbar) as? Toolbar)?.let { setSupportActionBar(it) }
        // The arrow is shown before initTitle, which may hide it again (setToolbarBackHide).
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initTitle()?.let { supportActionBar?.title = it }
        initData()
        initView()
        start()
        // Subscribing after the init hooks means events posted while they run are not delivered to
        // this screen.
        rxDisposable = RxBus.toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { handlerRxEvent(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow closes the screen rather than navigating to a parent.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Disposing keeps handlerRxEvent from running on a destroyed screen.
        rxDisposable?.dispose()
        // Only dialogs still showing are dismissed; the list is then cleared so no dialog stays
        // referenced.
        dialogs.filter { it.isShowing }.forEach { it.dismiss() }
        dialogs.clear()
        super.onDestroy()
    }

    abstract fun layoutId(): Int

    /**
     * Called before initData; a null title keeps the label of the manifest.
     */
    abstract fun initTitle(): CharSequence?

    abstract fun initData()

    abstract fun initView()

    abstract fun start()

    abstract fun handlerRxEvent(any: Any)

    /**
     * True when called again within FAST_CLICK_INTERVAL ms of the previous call.
     */
    fun isFastClick(): Boolean {
        val now = System.currentTimeMillis()
        // Calls at 1000 ms and 1400 ms make the second fast (400 < 500); the timestamp moves even
        // on a fast call, so taps every 400 ms keep returning true.
        val fast = now - lastClickTime < FAST_CLICK_INTERVAL
        lastClickTime = now
        return fast
    }

    fun requestPermissionWithCallback(perms: Array<String>, cb: PermissionCallback) {
        // When all are already granted the callback runs at once and no system request is made; an
        // empty array counts as all granted.
        if (perms.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
            cb.allow()
            return
        }
        // Only one callback is held, so a second request before the result replaces the first,
        // which is then never called.
        permissionCallback = cb
        ActivityCompat.requestPermissions(this, perms, REQUEST_PERMISSION_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_PERMISSION_CODE) return
        val cb = permissionCallback ?: return
        // Cleared before use, so each callback runs at most once.
        permissionCallback = null
        // An empty result, as when the request is interrupted, counts as a refusal.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            cb.allow()
        } else {
            cb.refuse()
        }
    }

    /**
     * Dialogs added here are dismissed in onDestroy if still showing.
     */
    fun addDialog(dialog: Dialog) {
        dialogs.add(dialog)
    }

    fun setToolbarBackHide() {
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    interface PermissionCallback {
        fun allow()
        fun refuse()
    }

    companion object {
        private const val REQUEST_PERMISSION_CODE = 0x100
        private const val FAST_CLICK_INTERVAL = 500L
    }
}
