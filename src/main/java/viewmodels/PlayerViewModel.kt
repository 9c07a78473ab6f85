package viewmodels

import android.app.Application
import android.content.Context
import android.content.Intent
import android.hardware.display.DisplayManager
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.ui.tutor.batchdetails.resources.playvideo.youtubeanalytics.YoutubeAnalyticsService
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import data.DataManager
import javax.inject.Inject

/**
 * The YouTube player's (YTPlayerActivity) state: the org's share settings, the iframe options, a
 * second display, and the watched time, which YoutubeAnalyticsService posts.
 */
class PlayerViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val application: Application
) : ViewModel() {

    private var organization: OrganizationDetails? = dataManager.getOrganization()

    /** The iframe player under the screen's own controls: no YouTube controls, related videos or annotations. */
    fun getPlayerOptions(): IFramePlayerOptions =
        IFramePlayerOptions.Builder().controls(0).rel(0).ivLoadPolicy(3).build()

    fun getOrganizationDetails(): OrganizationDetails? = organization

    /** Reads the org's settings again (they may have changed while the screen was away). */
    fun refreshState() {
        organization = dataManager.getOrganization()
    }

    /** A presentation display (cast, mirroring) is attached. */
    fun isSecondScreenConnected(): Boolean {
        val displayManager = application.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        return displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).isNotEmpty()
    }

    /**
     * Hands the watched seconds to YoutubeAnalyticsService, which posts them after the screen is
     * gone; nothing watched, nothing sent.
     */
    fun updateWatchedDuration(seconds: Long, videoId: String?, source: String?, sourceId: String?) {
        if (seconds <= 0 || videoId.isNullOrEmpty()) return
        application.startService(Intent(application, YoutubeAnalyticsService::class.java)
            .putExtra("PARAM_VIDEO_ID", videoId)
            .putExtra("PARAM_SOURCE", source)
            .putExtra("PARAM_SOURCE_ID", sourceId)
            .putExtra("PARAM_DURATION", seconds.toString()))
    }
}
