/*
 * Both public methods build a JSON body and hand DataManager's call to save. save shows loading
 * and runs the call on the io scheduler, then on the ui scheduler either reports onParentSaved or
 * passes the error on.
 */
package mvp

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/** Saves a student's parent: a new one for the student, or the edit of a parent's profile. */
class AddEditParentPresenter<V : AddEditParentView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider) :
    BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    private fun contact(name: String, mobile: String, email: String) = JsonObject().apply {
        addProperty("name", name.trim())
        if (mobile.isNotBlank()) addProperty("mobile", mobile.trim())
        if (email.isNotBlank()) addProperty("email", email.trim())
    }

    fun updateParent(name: String, mobile: String, email: String, parentId: Int, userType: Int) =
        save(getDataManager().updateParentProfile(parentId, contact(name, mobile, email).apply { addProperty("type", userType) }))

    /**
     * The add body wraps the single contact in a "contacts" array beside "source": 2, while the
     * update body adds "type" to the contact itself.
     */
    fun addParent(name: String, mobile: String, email: String, studentId: Int) =
        save(getDataManager().addStudentParents(studentId, JsonObject().apply {
            add("contacts", JsonArray().apply { add(contact(name, mobile, email)) })
            addProperty("source", 2)
        }))

    private fun <T : BaseResponseModel> save(call: Observable<T>) {
        mvpView.showLoading()
        getCompositeDisposable().add(call.subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({
                mvpView.hideLoading()
                mvpView.onParentSaved()
            }, { error ->
                mvpView.hideLoading()
                // Only a RetrofitException goes to handleApiError, with no params or API name; any
                // other error shows its message through onError.
                if (error is RetrofitException) handleApiError(error, null, null) else mvpView.onError(error.message)
            }))
    }
}
