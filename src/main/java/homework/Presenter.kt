package homework

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import permissions.AppPermission
import scheduler.SchedulerProvider

/** Presenter of the create-homework screen: sends the new assignment of a batch. */
open class Presenter<V : HomeworkView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    /** The form's start date is sent with the assignment. */
    fun isStartDateEnabled(): Boolean = true

    fun checkPermissions(vararg permissions: String): Array<AppPermission> = permissionEnums2(*permissions)

    /** Creates the assignment; the answer may carry an app-sharing prompt, shown after the created dialog. */
    fun createAssignment(batchId: Int, body: JsonObject) {
        mvpView.showLoading()
        getCompositeDisposable().add(
            getDataManager().createAssignment(batchId, body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ response ->
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    mvpView.onAssignmentCreated()
                    response.homeWorkResponseData?.shareabilityData?.let { mvpView.showAppSharingDialog(it) }
                }, { error ->
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    if (error is RetrofitException) handleApiError(error, null, null)
                })
        )
    }
}
