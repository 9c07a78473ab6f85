package toast

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import co.valmera.app.R
import com.airbnb.lottie.LottieAnimationView

/**
 * A toast with a Lottie animation beside its message (a success tick, for instance); [duration]
 * 1 is long, else short; [center] puts it in the middle of the screen.
 */
class AnimatedToast(
    private val context: Context,
    private val duration: Int,
    private val message: String,
    private val center: Boolean,
    private val animationRes: Int
) {
    fun show() {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_animated_toast, null)
        view.findViewById<TextView>(R.id.tvToastMessage)!!.text = message
        view.findViewById<LottieAnimationView>(R.id.lottieToast)!!.apply {
            setAnimation(animationRes)
            playAnimation()
        }
        Toast(context).apply {
            this.duration = if (this@AnimatedToast.duration == 1) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            @Suppress("DEPRECATION")
            this.view = view
            if (center) setGravity(Gravity.CENTER, 0, 0)
        }.show()
    }
}
