/*
 * Backs the registered-users screen. loadUsers fetches the user list and deleteUser removes one
 * user by id. Both requests run on the io scheduler, deliver on the ui scheduler and are added to
 * BasePresenter's composite disposable. Each shows loading first; on success it hides loading and
 * reports to DeleteUserView only while a view is attached. Failures from either go through
 * onFailed, which tags them with an API name for handleApiError.
 */
package co.valmera.app.ui.tutor.deleteuser

import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import mvp.BaseView
import scheduler.SchedulerProvider
import javax.inject.Inject

/** The registered-users screen as its presenter sees it. */
interface DeleteUserView : BaseView {
    fun showUsers(users: List<ChatUser>)

    fun onUserDeleted(userId: Int)
}

/** Loads the org's registered users and deletes one, through DataManager. */
class DeleteUserPresenter @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<DeleteUserView>(dataManager, schedulerProvider, CompositeDisposable()) {

    fun loadUsers() {
        // No attachment check is made here, so a view must be attached when loadUsers is called.
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.getRegisteredUsers(1)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.showUsers(it.data.users)
            }, { onFailed(it, "API_REGISTERED_USERS") }))
    }

    fun deleteUser(userId: Int) {
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.deleteUser(userId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                // The id passed in is handed back to the view; nothing is read from the response.
                mvpView.onUserDeleted(userId)
            }, { onFailed(it, "API_DELETE_USER") }))
    }

    private fun onFailed(error: Throwable, apiName: String) {
        if (!isViewAttached()) return
        mvpView.hideLoading()
        // Only a RetrofitException reaches handleApiError; any other throwable ends with the
        // loading indicator hidden and nothing else shown.
        if (error is RetrofitException) handleApiError(error, null, apiName)
    }
}
