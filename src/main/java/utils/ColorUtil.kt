package utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

/** Colours given by the server ("#rrggbb"), with the app's colour when one can't be read. */
object ColorUtil {
    @JvmStatic
    fun setTextColor(view: TextView, color: String?, fallback: Int) = ImageLoader.setTextColor(view, color, fallback)

    @JvmStatic
    fun getColor(context: Context, colorRes: Int): Int = ImageLoader.getColor(context, colorRes)

    /** [drawable], tinted with [color], as the view's background. */
    @JvmStatic
    fun applyBackground(drawable: Drawable?, view: View, color: String?, fallback: Int) =
        ImageLoader.setBackgroundTint(drawable, view, color, fallback)
}
