/*
 * The start (README): the app run under Robolectric as a phone would run it. Not a test; surefire
 * runs it only when named (-Dtest=AppStart).
 */
package stubs

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        if (System.getProperty("start.log") != null) org.robolectric.shadows.ShadowLog.stream = System.out
        Phone.nfc(on = true, defaultPayment = true)
        // the launcher reads the SE and asks the servers, then opens the next screen and closes
        val loading = Phone.launch()
        Phone.waitFor { check(loading.isFinishing) }
        val top = Phone.follow(loading)
        println(Phone.describe(top))
        val png = File("target/start/screen.png")
        Phone.screenshot(top, png)
        println("picture: ${png.absolutePath}")
    }
}
