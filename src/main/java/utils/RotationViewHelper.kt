package utils

import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.random.Random

/**
 * The players' moving watermark: while playing, the watermark view jumps to a new random place
 * inside the player every few seconds, so it cannot be cropped out of a recording.
 */
object RotationViewHelper {
    const val MOVE_INTERVAL_MS = 5000L

    private var job: Job? = null

    @JvmStatic
    fun start(activity: android.app.Activity, container: View, watermark: View, scope: LifecycleCoroutineScope) {
        stop()
        job = scope.launch {
            while (isActive) {
                moveInside(container, watermark)
                delay(MOVE_INTERVAL_MS)
            }
        }
    }

    @JvmStatic
    fun stop() {
        job?.cancel()
        job = null
    }

    /** Places [watermark] at a random spot that keeps it wholly inside [container]. */
    @JvmStatic
    fun moveInside(container: View, watermark: View) {
        val maxX = (container.width - watermark.width).coerceAtLeast(0)
        val maxY = (container.height - watermark.height).coerceAtLeast(0)
        watermark.x = container.x + Random.nextInt(maxX + 1)
        watermark.y = container.y + Random.nextInt(maxY + 1)
    }
}
