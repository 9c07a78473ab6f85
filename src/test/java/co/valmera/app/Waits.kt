package co.valmera.app

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend

/** Runs the main looper until [done] holds (10 s at most); a timeout names what the app sent [backend]. */
fun waitFor(backend: Backend, done: () -> Boolean) {
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(25)
    }
    throw AssertionError("timed out; sent ${backend.requests()}")
}
