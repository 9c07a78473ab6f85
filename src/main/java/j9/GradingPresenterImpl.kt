/*
 * Reads and saves the org's grade bands through DataManager, keyed by getOrgId, on the io
 * scheduler with results delivered on the ui scheduler. Each call shows loading first and hides it
 * on either outcome while the view is still attached. A successful save shows the server's message
 * and leaves the screen, and a failure goes to handleApiError tagged with its API name.
 */
package j9

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/** The org's custom grade bands through DataManager. */
class GradingPresenterImpl<V : CustomGradingView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), GradingPresenter<V> {

    override fun fetchGrades() {
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.getGradingSettings(dataManager.getOrgId())
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // A result that arrives after the view has detached is dropped, hideLoading
                // included, so the view is never touched once it is gone.
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                // A response without grades hides the loader but shows nothing.
                it.grades?.let { grades -> mvpView.showGrades(grades) }
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                // Errors that are not RetrofitException reach handleApiError as null.
                handleApiError(it as? RetrofitException, null, "API_GRADES")
            }))
    }

    override fun saveGrades(payload: JsonObject) {
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.saveGradingSettings(dataManager.getOrgId(), payload)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                it.message?.let { message -> mvpView.showToast(message) }
                // Runs even when the response carries no message.
                mvpView.navigateBack()
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                handleApiError(it as? RetrofitException, null, "API_SAVE_GRADES")
            }))
    }
}
