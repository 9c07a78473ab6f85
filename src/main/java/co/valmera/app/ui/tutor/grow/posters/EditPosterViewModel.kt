package co.valmera.app.ui.tutor.grow.posters

import androidx.lifecycle.ViewModel
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import permissions.AppPermission
import scheduler.SchedulerProvider
import utils.AppConstants
import utils.ErrorLogger
import utils.PermissionConverter
import javax.inject.Inject

/** View model of EditPosterActivity: the user's phone and session for the poster, and the share report. */
class EditPosterViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()

    /** The phone drawn on the poster, as stored at login. */
    val userPhone: String
        get() = dataManager.getMobile() ?: ""

    fun getUserSession(): DataManager = dataManager

    fun hasTutor(): Boolean = dataManager.getUserType() == AppConstants.UserType.TUTOR.value

    fun getAppPermissions(vararg permissions: String): Array<AppPermission> = PermissionConverter.getPermissionEnums(*permissions)

    /** Tells the server the poster was shared; a failure is only logged. */
    fun markShared(posterId: Int) {
        disposables.add(dataManager.markPosterShared(dataManager.getOrgId(), posterId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({}, { ErrorLogger.logException(it) }))
    }

    override fun onCleared() {
        disposables.clear()
    }
}
