/*
 * The view side of the landing-screen picker's MVP.
 */
package mvp

import co.valmera.app.data.model.notifications.landing.LandingScreenResponseModel

/** The push landing-screen picker. */
interface LandingView : BaseView {
    fun showLandingScreens(response: LandingScreenResponseModel?)
}
