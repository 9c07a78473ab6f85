package utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/** Drawables by resource id. */
object DrawableUtils {
    @JvmStatic
    fun getDrawable(resId: Int, context: Context): Drawable? = ContextCompat.getDrawable(context, resId)
}
