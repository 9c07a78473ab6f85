package display

import android.app.Activity
import android.content.res.Configuration
import android.content.res.Resources
import android.view.View
import android.view.Window
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.random.Random

/** Screen facts (tablet, split screen) and the live session's moving watermark. */
object DisplayHelper {

    fun isTablet(resources: Resources): Boolean = resources.configuration.smallestScreenWidthDp >= 600

    fun isSplitScreen(window: Window, activity: Activity): Boolean = activity.isInMultiWindowMode

    /** Moves the floating views to a new place within their parents every few seconds, while [scope] lives. */
    fun startFloatingAnimation(activity: Activity, floating: View?, watermark: View?, scope: CoroutineScope) {
        scope.launch {
            while (isActive) {
                listOfNotNull(floating, watermark).forEach { move(it) }
                delay(FLOAT_INTERVAL_MILLIS)
            }
        }
    }

    private fun move(view: View) {
        val parent = view.parent as? View ?: return
        val freeX = (parent.width - view.width).coerceAtLeast(0)
        val freeY = (parent.height - view.height).coerceAtLeast(0)
        view.animate().translationX(Random.nextInt(freeX + 1).toFloat()).translationY(Random.nextInt(freeY + 1).toFloat())
            .setDuration(1000L).start()
    }

    private const val FLOAT_INTERVAL_MILLIS = 5000L
}
