/*
 * Fills in the live session's user name, role and watermark, then starts the floating animation.
 * Every view access goes through the nullable binding, so a missing binding just skips those
 * updates. The watermark comes from the organization's URL when one is set, and otherwise from the
 * user's profile image.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import android.view.View
import androidx.lifecycle.lifecycleScope
import co.valmera.app.R
import com.bumptech.glide.Glide
import display.DisplayHelper
import utils.isNotEmpty
import utils.isTrue
import utils.visible

/**
 * FloatingAnimationSetup - Initializes floating animation for branding and user info
 */
class FloatingAnimationSetup(
    private val activity: LiveSessionActivity
) {

    fun run() {
        // Name, role and both containers are set only when initiateSession reports true.
        if (activity.mLiveSessionViewModel.initiateSession().isTrue()) {
            activity.binding?.userNameView?.text = activity.getUserName()
            activity.binding?.userRoleView?.text =
                activity.getDataManager().getDisplayName() ?: activity.getDataManager().getFallbackName()
            activity.binding?.infoContainer?.visibility = View.VISIBLE
            activity.binding?.watermarkContainer?.visibility = View.VISIBLE
        }

        val watermarkDetails = activity.mLiveSessionViewModel.getOrganizationDetails()
        if (watermarkDetails?.isWatermarkImg.isTrue()) {
            val watermarkUrl = activity.mLiveSessionViewModel.getOrganizationDetails()?.waterMarkUrl
            if (watermarkUrl.isNotEmpty()) {
                activity.binding?.watermarkImage?.let {
                    Glide.with(activity).load(watermarkUrl).into(it)
                }
            } else {
                // Without an organization URL, the profile image is shown at alpha 130 of 255, so
                // it is partly transparent, with the launcher icon as its placeholder.
                val imageView = activity.binding?.watermarkImage
                imageView?.let {
                    it.visible()
                    it.imageAlpha = 130
                    Glide.with(activity)
                        .load(activity.getDataManager().getProfileImageUrl())
                        .placeholder(R.mipmap.ic_launcher)
                        .into(it)
                }
            }
        }

        // Called after both branches, so the animation starts even when the containers were not
        // made visible above.
        DisplayHelper.startFloatingAnimation(
            activity,
            activity.binding?.floatingContainer,
            activity.binding?.watermarkContainer,
            activity.lifecycleScope
        )
    }
}
