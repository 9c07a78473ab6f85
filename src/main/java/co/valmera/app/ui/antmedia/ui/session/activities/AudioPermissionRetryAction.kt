/*
 * Callback that asks the activity for the given permission again, with its request code, only if
 * hasPermissions() returns false.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

internal class AudioPermissionRetryAction(
    private val activity: LiveSessionActivity,
    private val permission: String,
    private val requestCode: Int
) : () -> Unit {
    override fun invoke() {
        if (!activity.hasPermissions()) {
            activity.requestPermission(permission, requestCode, 108)
        }
    }
}
