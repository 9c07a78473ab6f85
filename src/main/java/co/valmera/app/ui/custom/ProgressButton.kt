package co.valmera.app.ui.custom

// The login forms' action button: a label with an icon, which shows a spinner and a waiting text
// while its request runs, and can be switched off until the form is filled.

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat

class ProgressButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val progress = ProgressBar(context).apply { visibility = GONE }
    private val label = TextView(context).apply { gravity = Gravity.CENTER; compoundDrawablePadding = 8 }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        isClickable = true
        addView(progress, LayoutParams(48, 48))
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /** The text the button shows. */
    val text: CharSequence get() = label.text

    fun setButtonEnabled(enabled: Boolean) {
        isEnabled = enabled
        alpha = if (enabled) 1f else 0.5f
    }

    /** Shows the spinner with [text] while loading; otherwise [text] with the icon [drawableResId]. */
    @JvmOverloads
    fun setLoadingState(show: Boolean, text: String, drawableResId: Int = 0) {
        progress.visibility = if (show) VISIBLE else GONE
        label.text = text
        val icon = if (!show && drawableResId != 0) ContextCompat.getDrawable(context, drawableResId) else null
        label.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        isClickable = !show
    }

    fun setState(loading: Boolean, text: String, drawableResId: Int) = setLoadingState(loading, text, drawableResId)
}
