/*
 * Fetches the chat contacts on each loadContacts call and hands them to a ChatContactsView,
 * showing loading until the answer arrives. getPermissions passes a permission string through to
 * the inherited permissionEnums2.
 */
package chatcontacts

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import permissions.AppPermission
import scheduler.SchedulerProvider
import javax.inject.Inject

/** Loads the people the user can start a chat with from the chat server. */
class ChatContactsPresenter<V : ChatContactsView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    fun loadContacts() {
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.getChatContacts()
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // If the view has gone, nothing is shown.
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onContactsLoaded(it.contacts)
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                // A failure also ends in onContactsLoaded, with null instead of a list; only a
                // RetrofitException also goes to handleApiError.
                mvpView.onContactsLoaded(null)
                if (it is RetrofitException) handleApiError(it, null, "API_CHAT_CONTACTS")
            }))
    }

    fun getPermissions(permission: String): Array<AppPermission> = permissionEnums2(permission)
}
