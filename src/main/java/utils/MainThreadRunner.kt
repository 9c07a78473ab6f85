package utils

import android.os.Handler
import android.os.Looper

/**
 * Hands work back to the main thread, as presenters do after a background call that then touches
 * the screen.
 */
object MainThreadRunner {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun runOnUi(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }
}
