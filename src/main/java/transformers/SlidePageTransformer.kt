package transformers

// Slides the login landing screen's images: the page leaving fades while the next one slides in.

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

class SlidePageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.alpha = if (position <= -1f || position >= 1f) 0f else 1f - abs(position)
    }
}
