/*
 * Turns the form's name, mobile and email into contact JSON and sends it through DataManager to
 * add a batch faculty, a "payment" or "enquiry" caretaker, or to replace or remove one. Every
 * public method goes through call, which shows the loader, runs the request on the io scheduler,
 * and hides the loader on the ui scheduler before telling the view. Adds report the typed name
 * with id -1, because the response body is never read; updates and removals report only success.
 */
package cownerdetails

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * Presenter of the faculty / caretaker / enquiry-assignee form: adds a batch's faculty, the
 * tutor's fee caretaker or enquiry assignee, and removes them.
 */
class MvpPresenter<V : CownerDetailsView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider) :
    BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    /**
     * The name is always sent, trimmed. Mobile and email are sent only when not blank, so a value
     * of spaces is left out rather than sent as an empty field.
     */
    private fun contact(name: String, mobile: String, email: String) = JsonObject().apply {
        addProperty("name", name.trim())
        if (mobile.isNotBlank()) addProperty("mobile", mobile.trim())
        if (email.isNotBlank()) addProperty("email", email.trim())
    }

    /**
     * Wraps one contact in a "contacts" array with a fixed "source" of 2. updateCaretaker sends
     * the bare contact instead, without this wrapper.
     */
    private fun contacts(name: String, mobile: String, email: String) = JsonObject().apply {
        add("contacts", JsonArray().apply { add(contact(name, mobile, email)) })
        addProperty("source", 2)
    }

    /**
     * The view gets id -1 because the server's answer is not parsed for the new faculty's id.
     */
    fun addFaculty(batchCode: String?, name: String, mobile: String, email: String) =
        call(getDataManager().addBatchFaculty(batchCode, contacts(name, mobile, email))) { mvpView.onCownerAdded(NameId(name, -1)) }

    fun addCaretaker(name: String, mobile: String, email: String) =
        call(getDataManager().addCaretakers("payment", contacts(name, mobile, email))) { mvpView.onCownerAdded(NameId(name, -1)) }

    /** The fee caretaker is replaced by this one. */
    fun updateCaretaker(name: String, mobile: String, email: String) =
        call(getDataManager().updateCaretaker(contact(name, mobile, email))) { mvpView.onUpdateSuccess() }

    fun addAssignee(name: String, mobile: String, email: String) =
        call(getDataManager().addCaretakers("enquiry", contacts(name, mobile, email))) { mvpView.onCownerAdded(NameId(name, -1)) }

    fun removeFaculty(batchId: Int, tutorId: Int) =
        call(getDataManager().removeBatchFaculty(batchId, tutorId)) { mvpView.onUpdateSuccess() }

    /** The fee caretaker. */
    fun removeCaretaker(tutorId: Int) = call(getDataManager().removeCaretaker("payment", tutorId)) { mvpView.onUpdateSuccess() }

    /** The enquiry caretaker. */
    fun deleteCaretaker(tutorId: Int) = call(getDataManager().removeCaretaker("enquiry", tutorId)) { mvpView.onUpdateSuccess() }

    /**
     * Generic over the response type, so each caller's onDone gets the typed body. Both paths hide
     * the loader first. A RetrofitException goes to handleApiError; any other error goes to the
     * view as its message.
     */
    private fun <T : BaseResponseModel> call(call: Observable<T>, onDone: (T) -> Unit) {
        mvpView.showLoading()
        getCompositeDisposable().add(call.subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({
                mvpView.hideLoading()
                onDone(it)
            }, { error ->
                mvpView.hideLoading()
                if (error is RetrofitException) handleApiError(error, null, null) else mvpView.onError(error.message)
            }))
    }
}
