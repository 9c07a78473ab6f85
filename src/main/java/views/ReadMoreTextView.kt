package views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text shown cut to its first [trimLength] characters until toggled open (a course's description).
 * originalLength is the full text's length: shorter texts are never cut.
 */
class ReadMoreTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    var trimLength = 200
        private set
    var originalLength = 0
        private set
    private var fullText: CharSequence? = null
    private var collapsed = true

    override fun setText(text: CharSequence?, type: BufferType?) {
        // The cut text passes through here too: only a new text resets the full one.
        if (!updating) {
            fullText = text
            originalLength = text?.length ?: 0
        }
        super.setText(shown(), type)
    }

    private var updating = false

    private fun shown(): CharSequence? {
        val text = fullText ?: return null
        return if (collapsed && text.length > trimLength) "${text.subSequence(0, trimLength)}…" else text
    }

    fun isCollapsed() = collapsed

    fun toggle() {
        collapsed = !collapsed
        updating = true
        text = shown()
        updating = false
    }
}
