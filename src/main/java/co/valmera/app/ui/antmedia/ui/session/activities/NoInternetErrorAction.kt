package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.R

/**
 * NoInternetErrorAction - Action handler for no internet error
 */
class NoInternetErrorAction(
    private val activity: LiveSessionActivity
) : () -> Unit {

    override fun invoke() {
        // The message comes from resources, so it follows the device locale.
        activity.showErrorMessage(activity.getString(R.string.no_internet_error))
    }
}
