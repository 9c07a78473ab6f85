package co.valmera.app.ui.common.offline.player

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.media3.common.Player
import androidx.lifecycle.Observer
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import co.valmera.app.R
import com.google.firebase.analytics.FirebaseAnalytics
import dialoglisteners.ConfirmDialogListener
import dialogs.ConfirmDialog
import dialogs.ConfirmDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlin.jvm.internal.FunctionAdapter
import reflection.TypeReference
import utils.HarmfulAppChecker

// Observer that forwards to a function and compares equal by that function
class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>,
    FunctionAdapter {
    override fun onChanged(t: T) {
        function(t)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Two wrappers around the same function compare equal, so one built later still matches the
     * one that was registered.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*> || other !is FunctionAdapter) {
            return false
        }

        return getFunctionDelegate() == other.getFunctionDelegate()
    }

    /**
     * Hashes the delegate to stay consistent with equals.
     */
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
class WithDrmCapabilitiesCoroutine(
    private val withDrmCapabilities: Boolean,
    private val activity: ExoPlayerActivity
) {

    fun call() {
        // A DRM license URL can only be fetched online, so offline playback of protected content
        // shows the expired dialog instead.
        if (withDrmCapabilities) {
            if (activity.isNetworkConnected()) {
                activity.viewModel.fetchDrmLicenseUrl(
                    activity.getContent()?.drmUrl,
                    activity.getContent()?.drmToken
                )
            } else {
                activity.showExpiredDialog()
            }
        } else {
            activity.initPlayerDrm()
        }
    }
}
class DrmSetupCoroutine(private val activity: ExoPlayerActivity, private val manager: DrmSessionManager, private val factory: ExoTrackSelection.Factory) {

    fun call() {
        activity.initPlayerWithDrmSessions(manager, factory)
    }
}
class HarmfulPackagesCallback(
    private val scope: CoroutineScope,
    private val activity: ExoPlayerActivity
) :
    HarmfulAppChecker.HarmfulPackagesListener {
    override fun onHarmfulPackagesFound(harmfulPackageNames: List<String>) {
        // Skips everything once the scope is cancelled, so no dialog opens over a closing screen.
        // An empty list does nothing.
        if (scope.isActive && harmfulPackageNames.isNotEmpty()) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            val bundle = Bundle()
            bundle.putString("app_name", harmfulPackageNames.joinToString())
            firebaseAnalytics.logEvent("recording", bundle)
            // Pauses first so playback does not go on behind the warning.
            activity.pausePlayer()
            val builder = AlertDialog.Builder(activity)
            // The dialog cannot be cancelled, so its only exit is the button, which closes the
            // player.
            builder.setTitle(R.string.warning)
                .setMessage(activity.getString(R.string.please_uninstall_following_apps) + harmfulPackageNames.joinToString("\n"))
                .setCancelable(false)
                .setPositiveButton(R.string.okay)
                    { di, i -> finishAfterDismiss(activity, di, i)}
                .show()
        }
    }
    companion object {
        /**
         * The button index is ignored; any press dismisses and finishes.
         */
        fun finishAfterDismiss(activity: ExoPlayerActivity, di: DialogInterface?, i: Int) {
            di?.dismiss()
            activity.finish()
        }
    }
}
/**
 * Listener whose callbacks do nothing, for when no reaction is needed.
 */
class NoOpPlayerListener(): Player.Listener {
    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onPlaybackStateChanged(state: Int) {
    }
}
class DismissAndExitCallback(private val dialog: ConfirmDialogFragment, private val activity: ExoPlayerActivity): ConfirmDialogListener {
    override fun onPositiveClick() {
        dialog.dismiss()
        activity.exitPlayer()
    }
    /**
     * Leaves the dialog open.
     */
    override fun onNegativeClick() {

    }
}
class NetworkRetryCallback(private val dialog: ConfirmDialogFragment, private val activity: ExoPlayerActivity) : ConfirmDialogListener {
    override fun onPositiveClick() {
        // Offline, the dialog stays up and only a message is shown, so the user can retry.
        if (activity.isNetworkConnected()) {
            dialog.dismiss()
            activity.viewModel.fetchDrmLicenseUrl(
                activity.getContent()?.drmUrl,
                activity.getContent()?.drmToken
            )
        } else {
            activity.showMessage(activity.getString(R.string.no_network_connectivity))
        }
    }

    override fun onNegativeClick() {
        dialog.dismiss()
        activity.exitPlayer()
    }

}
/**
 * The subclass keeps the full ArrayList<String> type available at runtime.
 */
class StringListTypeToken: TypeReference<ArrayList<String>>()
