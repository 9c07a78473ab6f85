package co.valmera.app.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A row of dots for a level meter: the dots up to currentProgressDot (counting from 0) are lit,
 * the rest dim; -1 lights none. The pre-join screen shows the microphone's level with it.
 */
class AudioLevelDotsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val dotCount = 10
    private val lit = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#08BD80") }
    private val dim = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#DDDDDD") }

    var currentProgressDot: Int = -1
        set(value) {
            field = value.coerceIn(-1, dotCount - 1)
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width == 0) return
        val step = width.toFloat() / dotCount
        val radius = minOf(step, height.toFloat()) / 3f
        for (i in 0 until dotCount) {
            canvas.drawCircle(step * i + step / 2, height / 2f, radius, if (i <= currentProgressDot) lit else dim)
        }
    }
}
