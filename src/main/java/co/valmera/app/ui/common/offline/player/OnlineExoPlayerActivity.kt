package co.valmera.app.ui.common.offline.player

import androidx.media3.common.Player
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import co.valmera.app.R
import com.google.firebase.analytics.FirebaseAnalytics
import dialoglisteners.ConfirmDialogListener
import dialogs.ConfirmDialog
import dialogs.ConfirmDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.math.max
import reflection.TypeReference
import utils.HarmfulAppChecker
import utils.UiHandler
import utils.ViewUtils

class WatermarkPositionCoroutine(
    private val showWatermark: Boolean,
    private val activity: OnlineExoPlayerActivity,
    private val resources: Resources,
    private val viewWidth: Int,
    private val viewHeight: Int
) {
    suspend fun call() {
        // Hidden while it is moved, so it does not flash at its old position.
        if (showWatermark){
            ViewUtils.hide(activity.binding.ivExoWatermark)
        }
        // give the player time to report its surface size
        delay(1000)
        var horizontalMargin: Int
        var verticalMargin: Int
        // With no surface size yet, width and height count as 0, so the margins use half the whole
        // view.
        val videoWidth = activity.player?.surfaceSize?.width?: 0
        val videoHeight = activity.player?.surfaceSize?.height?: 0
        // Example: view 1080, video 1000 gives 16 + 40 = 56. A video wider than the view makes the
        // half negative, so max keeps it at 16.
        UiHandler.getMarginPx(resources).div(2).apply {
            // 16 is margin in view
            horizontalMargin = max(16.plus(((viewWidth - videoWidth) / 2)), 16)
            verticalMargin = max(16.plus(((viewHeight - videoHeight) / 2)), 16)
            // Half of the extra margin goes to the horizontal margin in landscape and to the
            // vertical one otherwise.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                horizontalMargin += this
            } else {
                verticalMargin += this
            }
        }
        ConstraintSet().apply constraintSet@{
            activity.binding.ivExoWatermark?.apply {
                ViewUtils.show(this)
                // Cloning the parent keeps its existing constraints; only start and top are
                // replaced.
                this@constraintSet.clone(parent as? ConstraintLayout)
                connect(id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, horizontalMargin)
                connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, verticalMargin)
                this@constraintSet.applyTo(parent as? ConstraintLayout)
            }
        }
    }
}

class OnlineHarmfulPackagesCallback(private val scope: CoroutineScope, private val activity: OnlineExoPlayerActivity) : HarmfulAppChecker.HarmfulPackagesListener {
    override fun onHarmfulPackagesFound(harmfulPackageNames: List<String>) {
        // Skips the dialog once the scope is cancelled or the list is empty.
        if (scope.isActive && harmfulPackageNames.isNotEmpty()) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            val bundle = Bundle()
            bundle.putString("app_name", harmfulPackageNames.joinToString())
            firebaseAnalytics.logEvent("recording", bundle)
            // Playback is paused before the dialog is shown.
            activity.pauseForLimit()
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.warning)
                .setMessage(activity.getString(R.string.please_uninstall_following_apps) + harmfulPackageNames.joinToString("\n"))
                .setCancelable(false)
                .setPositiveButton(R.string.okay) { di, i -> finishAfterDismiss(activity, di, i) }
                .show()
        } else {
            Log.v(OnlineExoPlayerActivity::class.java.simpleName, "No harmful Package Found!")
        }
    }
    companion object {
        fun finishAfterDismiss(activity: OnlineExoPlayerActivity, di: DialogInterface?, i: Int) {
            di?.dismiss()
            activity.finish()
        }
    }
}
class OnlineNoOpPlayerListener(): Player.Listener{
    override fun onRepeatModeChanged(repeatMode: Int) {
    }
    override fun onPlaybackStateChanged(state: Int) {
    }
}

class OnlineDismissAndExitCallback(private val dialog: ConfirmDialogFragment, private val activity: OnlineExoPlayerActivity) : ConfirmDialogListener {
    override fun onPositiveClick() {
        dialog.dismiss()
        activity.exitActivity()
    }

    /**
     * Leaves the dialog open.
     */
    override fun onNegativeClick() {
    }

}
/**
 * The subclass keeps the ArrayList<String> type argument available at runtime.
 */
class OnlineStringListTypeToken: TypeReference<ArrayList<String>>()
