package scroller

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

/**
 * A Scroller whose scroll durations are stretched by a factor (1.0 keeps them as asked).
 */
class DurationScroller(context: Context, interpolator: Interpolator?) : Scroller(context, interpolator) {

    private var durationFactor = 1.0

    fun setDurationFactor(factor: Double) {
        durationFactor = factor
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, (duration * durationFactor).toInt())
    }
}
