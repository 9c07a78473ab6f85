package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.base.ToolbarItem
import co.valmera.app.data.model.base.TutorBaseModel
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.common.InAppRoadblockResponseModel
import co.valmera.app.data.model.dynamiccards.CardResponseModel
import co.valmera.app.data.model.feedback.CustomerFeedbackResponseModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.tabs.BottomTabsResponse
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import com.google.gson.Gson
import data.DataManager
import events.Event
import io.reactivex.disposables.CompositeDisposable
import permissions.AppPermission
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * The homes' view model (tutor, student and parent): the tabs the server gives, the toolbar's
 * items, and what the home offers once open (roadblocks, terms to accept, the feedback survey, a
 * batch code's tab).
 */
class ParentHomeViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val base: BaseViewModel
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val bottomTabsLiveData = MutableLiveData<Resource<BottomTabsResponse>>()
    private val toolbarItemsLiveData = MutableLiveData<Event<ArrayList<ToolbarItem>>>()
    private val openCategoryLiveData = MutableLiveData<Boolean>()
    private val appSharingLiveData = MutableLiveData<Event<AppSharingData>>()
    private val tabIndexLiveData = MutableLiveData<Resource<String>>()
    private val customerFeedbackLiveData = MutableLiveData<Resource<CustomerFeedbackResponseModel>>()
    private val roadblockLiveData = MutableLiveData<Resource<InAppRoadblockResponseModel>>()
    private val termsAndConditionsLiveData = MutableLiveData<Resource<CardResponseModel>>()

    fun getDataManager(): DataManager = dataManager

    fun getBottomTabsLiveData(): LiveData<Resource<BottomTabsResponse>> = bottomTabsLiveData

    fun getToolbarItemsLiveData(): LiveData<Event<ArrayList<ToolbarItem>>> = toolbarItemsLiveData

    fun getOpenCategoryLiveData(): LiveData<Boolean> = openCategoryLiveData

    fun getAppSharingLiveData(): LiveData<Event<AppSharingData>> = appSharingLiveData

    fun getTabIndexLiveData(): LiveData<Resource<String>> = tabIndexLiveData

    fun getCustomerFeedbackLiveData(): LiveData<Resource<CustomerFeedbackResponseModel>> = customerFeedbackLiveData

    fun getRoadblockLiveData(): LiveData<Resource<InAppRoadblockResponseModel>> = roadblockLiveData

    fun getTermsAndConditionsLiveData(): LiveData<Resource<CardResponseModel>> = termsAndConditionsLiveData

    fun isTutor(): Boolean = base.isTutor()

    fun getCurrentUser(): UserBaseModel = base.buildUserModel() ?: UserBaseModel()

    fun getTutorDetails(): TutorBaseModel = TutorBaseModel().apply { tutorId = dataManager.getTutorId() }

    fun getOrganizationDetails(): OrganizationDetails? = base.getOrganizationDetails()

    fun checkPermissions(vararg permissions: String): Array<AppPermission> = base.getPermissionEnums2(*permissions)

    /** A caretaker acts for a tutor, with the permissions the tutor gave. */
    fun isLimitedPermission(): Boolean = dataManager.getCaretakerTutorId() != -1

    /** Faculty teach the org's batches; they do not add them. */
    fun shouldHideAddButton(): Boolean = base.isFaculty()

    /** The call button is offered when the tabs came with a number to call. */
    fun isCallHelpEnabled(): Boolean = bottomTabsLiveData.value?.data?.data?.callHelp != null

    /** The toolbar's items (from the org's details), then roadblocks, terms to accept and the survey. */
    fun fetchInitialData() {
        getOrganizationDetails()?.toolbarItems?.let { toolbarItemsLiveData.value = Event(true, it) }
        val orgId = dataManager.getOrgId()
        disposables.add(
            dataManager.fetchRoadblocks(orgId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ roadblockLiveData.value = Resource.success(it) }, { utils.ErrorLogger.logException(it) })
        )
        disposables.add(
            dataManager.fetchTermsAndConditions(orgId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ answer ->
                    answer.data?.let { termsAndConditionsLiveData.value = Resource.success(it) }
                }, { utils.ErrorLogger.logException(it) })
        )
        disposables.add(
            dataManager.getCustomerFeedback(orgId, null)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ answer ->
                    if (answer.customerFeedbackModel != null) customerFeedbackLiveData.value = Resource.success(answer)
                }, { utils.ErrorLogger.logException(it) })
        )
    }

    fun acceptTermsAndConditions() {
        disposables.add(
            dataManager.acceptTermsAndConditions(dataManager.getOrgId())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({}, { utils.ErrorLogger.logException(it) })
        )
    }

    /** Sends what was kept while offline. */
    fun syncCachedData() {
        disposables.add(
            dataManager.syncData()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({}, { utils.ErrorLogger.logException(it) })
        )
    }

    /** The tab a batch code opens (0: the batch's details). */
    fun fetchBatchDetails(batchCode: String?) {
        batchCode ?: return
        tabIndexLiveData.value = Resource.loading()
        disposables.add(
            dataManager.checkBatchCode(dataManager.getOrgId(), batchCode)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ tabIndexLiveData.value = Resource.success(it.data) },
                    { tabIndexLiveData.value = Resource.error(Error(it.message, it)) })
        )
    }

    /** The home tabs the server gives the user; kept for the next start. */
    fun fetchBottomTabs() {
        bottomTabsLiveData.value = Resource.loading()
        disposables.add(
            dataManager.fetchBottomTabs(dataManager.getOrgId())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    dataManager.setBottomTabsJson(Gson().toJson(it))
                    bottomTabsLiveData.value = Resource.success(it)
                }, {
                    bottomTabsLiveData.value = Resource.error(Error(it.message, it))
                })
        )
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
