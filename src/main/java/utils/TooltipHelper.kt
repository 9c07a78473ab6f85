/*
 * Builds a Balloon tooltip with fixed styling: white size-14 text on a dark grey box 0.8 of the
 * screen wide, fading in and closed by a tap. Showing it and choosing its anchor are left to the
 * caller.
 */
package utils

import android.content.Context
import android.graphics.Color
import androidx.lifecycle.LifecycleOwner
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation

/** A plain text tooltip (Balloon) with an arrow on top; the caller shows it under its anchor. */
object TooltipHelper {
    @JvmStatic
    fun createBalloon(context: Context, text: String): Balloon {
        val builder = Balloon.Builder(context)
            .setText(text)
            .setTextSize(14f)
            .setTextColor(Color.WHITE)
            .setBackgroundColor(Color.parseColor("#3C4852"))
            .setPadding(12)
            .setCornerRadius(8f)
            .setWidthRatio(0.8f)
            .setArrowOrientation(ArrowOrientation.TOP)
            .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            .setBalloonAnimation(BalloonAnimation.FADE)
            .setDismissWhenClicked(true)
        // When the context has a lifecycle, the balloon is tied to it and dismissed with it rather
        // than left on a destroyed screen.
        if (context is LifecycleOwner) builder.setLifecycleOwner(context)
        return builder.build()
    }
}
