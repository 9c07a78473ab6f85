package updatebatch

import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/** Saves the batch form: a new batch, or the edit of the batch of a code. */
class UpdateBatchPresenter<V : UpdateBatchView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider) :
    BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    private fun body(batch: BatchBaseModel) = JsonObject().apply {
        addProperty("name", batch.name)
        batch.batchCode?.let { addProperty("batchCode", it) }
        batch.courseName?.let { addProperty("courseName", it) }
        batch.subjectName?.let { addProperty("subjectName", it) }
    }

    /** Saves [batch] as the new state of the batch of [batchCode] (the code it had before the edit). */
    fun updateBatch(batchCode: String?, batch: BatchBaseModel) {
        mvpView.showLoading()
        getCompositeDisposable().add(getDataManager().updateBatch(batchCode, body(batch))
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                mvpView.hideLoading()
                mvpView.onBatchEdited(response.data ?: batch)
            }, { onFailure(it) }))
    }

    fun createBatch(batch: BatchBaseModel) {
        mvpView.showLoading()
        getCompositeDisposable().add(getDataManager().createBatch(body(batch))
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                mvpView.hideLoading()
                val created = response.data
                if (created?.batchCode != null) mvpView.onBatchCreated(created) else mvpView.onError(response.message)
            }, { onFailure(it) }))
    }

    private fun onFailure(error: Throwable) {
        mvpView.hideLoading()
        if (error is RetrofitException) handleApiError(error, null, null) else mvpView.onError(error.message)
    }
}
