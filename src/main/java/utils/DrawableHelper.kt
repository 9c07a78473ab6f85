package utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/** The app's drawables by resource id. */
object DrawableHelper {
    @JvmStatic
    fun getDrawable(drawableRes: Int, context: Context): Drawable? = ContextCompat.getDrawable(context, drawableRes)
}
