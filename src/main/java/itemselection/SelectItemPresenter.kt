package itemselection

import co.valmera.app.data.model.base.NameIdResponse
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * Presenter of the option picker: the org's fee structures, and new courses and subjects the tutor
 * adds (saved, then selected).
 */
class SelectItemPresenter<V : SelectItemView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider) :
    BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    /** The key new subjects are filed under ("courseId", or the screen's own key). */
    private var subjectParentKey = "courseId"

    /** The fee structures asked for are the org's. */
    fun getFeeStructureRequest(): Int = getDataManager().getOrgId()

    fun loadFeeStructures(orgId: Int) {
        mvpView.showLoading()
        getCompositeDisposable().add(getDataManager().fetchFeeStructures(orgId)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({
                mvpView.hideLoading()
                mvpView.onFeeStructuresAdded(it.structures ?: ArrayList())
            }, { onFailure(it) }))
    }

    /** Names the key new subjects are filed under. */
    fun loadSubjects(parentKey: String) {
        subjectParentKey = parentKey
    }

    /** Tutors add options; others only pick. */
    fun canManage(): Boolean = isTutor()

    fun refreshData(any: Any?) = loadFeeStructures(getFeeStructureRequest())

    fun addCourse(name: String, categoryId: Int) {
        val body = JsonObject().apply {
            addProperty("name", name.trim())
            if (categoryId > 0) addProperty("categoryId", categoryId)
        }
        add(getDataManager().addCourse(body))
    }

    fun addSubject(name: String, courseId: Int, batchId: Int, courseKey: Int) {
        val body = JsonObject().apply {
            addProperty("name", name.trim())
            if (courseId > 0) addProperty(subjectParentKey, courseId)
            if (batchId > 0) addProperty("batchId", batchId)
            if (courseKey > 0) addProperty("courseKey", courseKey)
        }
        add(getDataManager().addSubject(body))
    }

    private fun add(call: Observable<NameIdResponse>) {
        mvpView.showLoading()
        getCompositeDisposable().add(call.subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                mvpView.hideLoading()
                response.data?.let { mvpView.onNameIdSelected(it) }
            }, { onFailure(it) }))
    }

    private fun onFailure(error: Throwable) {
        mvpView.hideLoading()
        if (error is RetrofitException) handleApiError(error, null, null) else mvpView.onError(error.message)
    }
}
