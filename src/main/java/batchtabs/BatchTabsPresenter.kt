/*
 * Both requests run on the io scheduler and answer on the ui scheduler, and each is added to the
 * presenter's composite disposable. A request shows loading when it starts. On success it hides
 * loading and then gives the result to the view; on error it goes through onFailure. The loading
 * indicator is cleared on every outcome, because both paths hide it before anything else.
 */
package batchtabs

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/** Reads a batch's tabs (order, shown or hidden) and saves the tutor's new order. */
class BatchTabsPresenter<V : BatchTabsSettingsView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider) :
    BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    fun fetchBatchTabsSettings(batchCode: String) {
        mvpView.showLoading()
        getCompositeDisposable().add(getDataManager().getBatchTabsOrder(batchCode)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({
                mvpView.hideLoading()
                mvpView.onTabsSettingsFetched(it)
            }, { onFailure(it) }))
    }

    /** [body]: {tabsColl [{id, order, isActive}]}. */
    fun saveBatchTabsSettings(body: JsonObject, batchCode: String) {
        mvpView.showLoading()
        getCompositeDisposable().add(getDataManager().saveBatchTabsOrder(batchCode, body)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({
                mvpView.hideLoading()
                mvpView.onSaveSuccess()
            }, { onFailure(it) }))
    }

    /**
     * A RetrofitException goes to the base presenter's API error handling with no extra arguments.
     * Any other throwable only has its message passed to onError.
     */
    private fun onFailure(error: Throwable) {
        mvpView.hideLoading()
        if (error is RetrofitException) handleApiError(error, null, null) else mvpView.onError(error.message)
    }
}
