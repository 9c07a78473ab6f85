/*
 * Loads the screens a push may open and hands them to the view, managing the loading indicator on
 * both success and failure.
 */
package mvp

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/** Loads the landing screens a push may open through DataManager. */
class LandingPresenter<V : LandingView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), LandingMvpPresenter<V> {

    /**
     * Only a RetrofitException reaches handleApiError; other failures just hide loading.
     */
    override fun fetchLandingScreens() {
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.getLandingScreens()
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.showLandingScreens(it.data)
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                if (it is RetrofitException) handleApiError(it, null, "API_LANDING_SCREENS")
            }))
    }
}
