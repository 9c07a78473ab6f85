/*
 * Deletes a batch by its code through DataManager and reports the outcome to the view through one
 * callback.
 */
package nc

import co.valmera.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/** Deletes a bought course's batch for OnlineBatchSettingsActivity. */
class BatchSettingsPresenter<V : BatchSettingsView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider) :
    BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    fun deleteBatch(batchCode: String?) {
        // A success reports null and a failure reports the error's message, or "" when it has
        // none; neither path checks whether the view is attached.
        getCompositeDisposable().add(getDataManager().deleteBatch(batchCode)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ mvpView.onDeleteResult(null) }, { mvpView.onDeleteResult(it.message ?: "") }))
    }
}
