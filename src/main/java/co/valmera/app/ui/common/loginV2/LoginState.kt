/*
 * Closed set of login outcomes: an optional message, an access token, or registration data.
 */
package co.valmera.app.ui.common.loginV2

sealed class LoginState {
    class MessageState(val message: String?) : LoginState()
    class AccessTokenState(val accessToken: String) : LoginState()
    class RegistrationState(val registrationData: RegistrationData) : LoginState()
}
