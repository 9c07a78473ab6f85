package co.valmera.app.ui.common.videostore.editCourse

import co.valmera.app.data.model.videostore.course.MultipleValidityModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.ViewUtils
import javax.inject.Inject

/**
 * The course editor's logic: loads the course, keeps its validity plans while they are edited,
 * and saves a change. A course with an active instalment plan is saved only after the tutor
 * confirms (the change is kept until then and sent with that plan's id).
 */
class EditCoursePresenter<V : EditCourseView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    private val validityList = ArrayList<MultipleValidityModel>()
    private var pendingBody: JsonObject? = null

    fun getValidityList(): ArrayList<MultipleValidityModel> = validityList

    fun loadCourse(courseId: Int) {
        if (isViewAttached()) mvpView.showLoading()
        getCompositeDisposable().add(dataManager.getCourseOverview(courseId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                validityList.clear()
                it.overviewModel?.overViewCourseModel?.multipleValidity?.let { plans -> validityList.addAll(plans) }
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onCourseLoaded(it.overviewModel)
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                handleApiError(it as? RetrofitException, null, "API_COURSE_OVERVIEW")
            }))
    }

    /** A plan from the plan editor: an edited one replaces the plan with its id, a new one is added. */
    fun addValidity(model: MultipleValidityModel, isEdit: Boolean) {
        val index = validityList.indexOfFirst { it.id == model.id }
        if (isEdit && index >= 0) validityList[index] = model else validityList.add(model)
    }

    fun removeValidity(model: MultipleValidityModel) {
        validityList.remove(model)
    }

    /** Saves [body]; with an active instalment plan the tutor confirms first (confirmCourseAction). */
    fun updateCourse(body: JsonObject, courseId: Int, activeInstallmentId: Int?) {
        if (ViewUtils.isValid(activeInstallmentId)) {
            pendingBody = body
            if (isViewAttached()) mvpView.onActiveInstallmentConfirmNeeded()
            return
        }
        send(body, courseId)
    }

    /** The tutor confirmed: the kept change goes with the active instalment plan's id. */
    fun confirmCourseAction(courseId: Int, activeInstallmentId: Int?) {
        val body = pendingBody ?: return
        pendingBody = null
        body.addProperty("activeInstallmentId", activeInstallmentId)
        send(body, courseId)
    }

    private fun send(body: JsonObject, courseId: Int) {
        if (isViewAttached()) mvpView.showLoading()
        getCompositeDisposable().add(dataManager.updateCourse(courseId, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onCourseUpdated(it.message)
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                (it as? RetrofitException)?.errorMessage?.let { message -> mvpView.showToast(message) }
            }))
    }
}
