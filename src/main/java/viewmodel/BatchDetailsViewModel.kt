package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.batch.list.ResourceStatusResponseModel
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.model.days.Day
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.ui.base.Resource
import common.ApiError
import data.DataManager
import utils.createRetrofitException
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import permissions.AppPermission
import scheduler.SchedulerProvider
import utils.PermissionConverter
import javax.inject.Inject

/**
 * View model of a tutor's batch screen (BatchDetailsActivity): the batch, then its tab order, and
 * the status of a video a link names; who the user is for the batch (owner, admin).
 */
class BatchDetailsViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()

    val batchLiveData = MutableLiveData<Resource<BatchList>>()
    val resourceStatusLiveData = MutableLiveData<Resource<ResourceStatusResponseModel>>()
    val tabsOrderLiveData = MutableLiveData<Resource<BatchTabsOrderSettings>>()

    /** The user, as the batch screen names it to the students tab. */
    class UserDetails(private val userId: Int) {
        fun getUserRole(): Int = userId
    }

    fun fetchBatchDetails(batchCode: String?, batchId: String?) =
        load(dataManager.getBatchDetails(batchCode, batchId).map { it.data ?: throw IllegalStateException("no batch") }, batchLiveData)

    fun fetchBatchTabsOrder(batchCode: String?) = load(dataManager.getBatchTabsOrder(batchCode), tabsOrderLiveData)

    fun fetchResourceStatus(videoKey: String?, batchCode: String?) =
        load(dataManager.getBatchVideoStatus(batchCode, videoKey), resourceStatusLiveData)

    private fun <T : Any> load(call: Observable<T>, target: MutableLiveData<Resource<T>>) {
        target.value = Resource.loading()
        disposables.add(call.subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ target.value = Resource.success(it) },
                { target.value = Resource.error(ApiError(createRetrofitException(it, null))) }))
    }

    /** The org offers batch videos (its "resources" feature). */
    fun hasResources(): Boolean = dataManager.getOrganization()?.isResourcesFeature == 1

    fun isOwner(ownerId: Int?): Boolean = ownerId != null && ownerId == dataManager.getUserId()

    fun getUserDetails() = UserDetails(dataManager.getUserId())

    fun checkPermissions(vararg permissions: String): Array<AppPermission> = PermissionConverter.getPermissionEnums(*permissions)

    fun getOrganization(): OrganizationDetails? = dataManager.getOrganization()

    /** The batch's class days as the overview shows them, e.g. "Mon, Wed, Fri". */
    fun getDaysForView(days: ArrayList<Day>): String = days.filter { it.isSelected }.joinToString(", ") { it.dayText }

    fun isAdmin(): Boolean = dataManager.getUser()?.isSubAdmin == 1

    fun canEditBatches(): Boolean = dataManager.getUser()?.batchFullPermission == 1

    fun isCalendarTimingsEnabled(): Boolean = dataManager.isCalendarTimingsEnabled()

    override fun onCleared() {
        disposables.dispose()
    }
}
