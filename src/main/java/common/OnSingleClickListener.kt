package common

import android.os.SystemClock
import android.view.View

/** A click listener that takes one click per second: taps that follow sooner are dropped. */
abstract class OnSingleClickListener : View.OnClickListener {
    private var lastClick: Long? = null

    abstract fun onSingleClick(p0: View?)

    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        lastClick?.let { if (now - it < MIN_INTERVAL_MS) return }
        lastClick = now
        onSingleClick(v)
    }

    companion object {
        private const val MIN_INTERVAL_MS = 1000L
    }
}
