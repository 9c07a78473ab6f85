package utils

import android.content.res.Resources

/** Sizes the players lay their overlays out with. */
object UiHandler {
    /** The margin kept around the online player's watermark, in dp. */
    const val WATERMARK_MARGIN_DP = 24

    @JvmStatic
    fun getMarginPx(resources: Resources): Int = (WATERMARK_MARGIN_DP * resources.displayMetrics.density).toInt()
}
