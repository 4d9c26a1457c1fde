/*
 * Checks BaseActivity's order of hooks and its RxBus delivery through a Screen subclass that
 * records each call it gets. It also checks that Preference delegates share stored values by key.
 */
package cn.ixlalor.wallet.base

import android.os.Looper
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.utils.Preference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BaseTest {
    class Screen : BaseActivity() {
        val calls = ArrayList<String>()
        override fun layoutId(): Int { calls.add("layoutId"); return R.layout.activity_all_cards }
        override fun initTitle(): CharSequence? { calls.add("initTitle"); return "title" }
        override fun initData() { calls.add("initData") }
        override fun initView() { calls.add("initView") }
        override fun start() { calls.add("start") }
        override fun handlerRxEvent(any: Any) { calls.add("event $any") }
    }

    @Test
    fun screenIsBuiltInOrderThenGetsEveryEventOnTheMainThread() {
        // setup() brings the screen to resumed, by which time the five hooks have each run once,
        // in this order.
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        assertEquals(listOf("layoutId", "initTitle", "initData", "initView", "start"), screen.calls)
        assertEquals("title", screen.supportActionBar!!.title)
        screen.calls.clear()

        RxBus.post("updateList")
        RxBus.postDelay("no_card", 10000)
        RxBus.postDelay("showComplete", 200)
        // 300 ms of virtual time delivers showComplete, posted for 200 ms, but not no_card, posted
        // for 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // clearData drops the pending no_card, so 20 more seconds deliver nothing.
        RxBus.clearData()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertEquals(listOf("event updateList", "event showComplete"), screen.calls)

        screen.finish()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun preferenceKeepsValuesByNameWhereverItIsDeclared() {
        var phone by Preference("phone", "")
        assertEquals("", phone)
        phone = "13800000000"
        // A new delegate on the same key reads the stored value, so its own default "none" is not
        // used.
        val again by Preference("phone", "none")
        assertEquals("13800000000", again)
        val flag = Preference("allowEncryption", false)
        var allow by flag
        assertEquals(false, allow)
        allow = true
        val allowAgain by Preference("allowEncryption", false)
        assertEquals(true, allowAgain)
    }
}
