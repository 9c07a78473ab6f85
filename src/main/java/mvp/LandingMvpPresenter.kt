package mvp

/** The push landing-screen picker's presenter: the screens a push may open. */
interface LandingMvpPresenter<V : LandingView> : BasePresenter2<V> {
    fun fetchLandingScreens()
}
