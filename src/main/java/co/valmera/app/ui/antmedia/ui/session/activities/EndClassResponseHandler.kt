/*
 * Handles an end-class response by finishing the session with 1000L, without reading the
 * response's fields.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.data.model.liveClasses.EndLiveClassResponseModel

internal class EndClassResponseHandler(private val activity: LiveSessionActivity) :
    (EndLiveClassResponseModel) -> Unit {
    fun handleEndClassResponse(response: EndLiveClassResponseModel) {
        activity.finishSession(1000L)
    }

    /**
     * Lets the handler be passed as a plain function value.
     */
    override operator fun invoke(response: EndLiveClassResponseModel) {
        this.handleEndClassResponse(response = response)
    }
}
