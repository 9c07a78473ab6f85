/*
 * Navigation callback for login screens. By default showLogin just requests a retry.
 */
package co.valmera.app.ui.common.loginV2

interface LoginNavigator {
    fun showLogin() {
        onRetryRequested()
    }

    fun onRetryRequested()
}
