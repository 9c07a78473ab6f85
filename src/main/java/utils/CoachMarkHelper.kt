package utils

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import androidx.lifecycle.LifecycleOwner
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import data.DataManager
import databinding.LayoutCoachMarkBinding

/**
 * Coach marks (a balloon pointing at a view, with a text and a button). The caller decides when one
 * is shown and counts the showings (DataManager.getCoachMarkShownCount); pressing the button
 * closes it and counts it as fully seen, so it is not shown again.
 */
object CoachMarkHelper {

    @JvmStatic
    fun createBalloon(context: Context, text: String, ctaText: String, visibilityCount: Int, dataManager: DataManager): Balloon {
        val binding = LayoutCoachMarkBinding.inflate(LayoutInflater.from(context))
        binding.tvCoachMarkText.text = text
        binding.btnCoachMarkCta.text = ctaText
        val builder = Balloon.Builder(context)
            .setLayout(binding.root)
            .setArrowOrientation(ArrowOrientation.TOP)
            .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            .setBackgroundColor(Color.parseColor("#3C4852"))
            .setCornerRadius(8f)
        if (context is LifecycleOwner) builder.setLifecycleOwner(context)
        val balloon = builder.build()
        binding.btnCoachMarkCta.setOnClickListener {
            dataManager.setCoachMarkShownCount(visibilityCount)
            balloon.dismiss()
        }
        return balloon
    }
}
