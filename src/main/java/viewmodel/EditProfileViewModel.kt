/*
 * Serves the signed-in user's stored profile fields from DataManager, loads the tutor's bank
 * details, and saves profile changes. Each request is reported as a Resource through read-only
 * LiveData. updateProfile sends one JSON body, adding bank fields only for a tutor. Only once the
 * server accepts it does it write the name, role and picture back into DataManager, so a failed
 * save leaves the stored profile as it was.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.payments.TutorBankDetailsModel
import co.valmera.app.ui.base.Resource
import com.google.gson.JsonObject
import common.ApiError
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import permissions.AppPermission
import scheduler.SchedulerProvider
import utils.AppConstants
import utils.PermissionConverter
import utils.createRetrofitException
import javax.inject.Inject

/**
 * View model of EditProfileActivity: the signed-in user's name, contact, role and picture (kept in
 * DataManager), the tutor's bank account (fetched) and saving them to the server.
 */
class EditProfileViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()
    /**
     * Mutable here but handed out as LiveData, so only this view model posts to it.
     */
    private val bankDetails = MutableLiveData<Resource<TutorBankDetailsModel.TutorBankDetails>>()
    private val profileUpdate = MutableLiveData<Resource<BaseResponseModel>>()

    fun getBankDetailsLiveData(): LiveData<Resource<TutorBankDetailsModel.TutorBankDetails>> = bankDetails

    fun getProfileUpdateLiveData(): LiveData<Resource<BaseResponseModel>> = profileUpdate

    fun getDataManager() = dataManager

    fun isTutor() = dataManager.getUserType() == AppConstants.UserType.TUTOR.value

    fun isStudent() = dataManager.getUserType() == AppConstants.UserType.STUDENT.value

    fun getName(): String? = dataManager.getUserName()

    fun getMobile(): String? = dataManager.getMobile()

    fun getEmail(): String? = dataManager.getEmail()

    fun getRole(): String? = dataManager.getProfileRole()

    fun getImageUrl(): String? = dataManager.getUserImageUrl()

    fun buildPermissionRequests(vararg permissions: String): Array<AppPermission> = PermissionConverter.getPermissionEnums(*permissions)

    fun fetchBankDetails() {
        bankDetails.value = Resource.loading()
        // Posts loading first, then either the inner TutorBankDetails or an ApiError.
        disposables.add(dataManager.getTutorBankDetails()
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ bankDetails.value = Resource.success(it.getTutorBankDetails()) },
                { bankDetails.value = Resource.error(ApiError(createRetrofitException(it, null))) }))
    }

    /** Saves the profile; [imageUrl] is the new picture's URL, null when the picture stays. */
    fun updateProfile(name: String, role: String, imageUrl: String?, beneficiaryName: String, accountNumber: String, ifscCode: String) {
        val body = JsonObject().apply {
            addProperty("name", name)
            addProperty("role", role)
            // The key is left out when imageUrl is null, the unchanged-picture case.
            if (imageUrl != null) addProperty("imageUrl", imageUrl)
            // Bank fields go only for a tutor; for any other user type the three bank arguments
            // are ignored.
            if (isTutor()) {
                addProperty("beneficiaryName", beneficiaryName)
                addProperty("accountNumber", accountNumber)
                addProperty("ifscCode", ifscCode)
            }
        }
        profileUpdate.value = Resource.loading()
        disposables.add(dataManager.updateProfile(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // Re-passes the stored mobile and email so only the name changes.
                dataManager.setUserDetails(name, dataManager.getMobile(), dataManager.getEmail())
                dataManager.setProfileRole(role)
                // The stored picture URL changes only when a new one was sent.
                if (imageUrl != null) dataManager.setUserImageUrl(imageUrl)
                profileUpdate.value = Resource.success(it)
            }, { profileUpdate.value = Resource.error(ApiError(createRetrofitException(it, null))) }))
    }

    /**
     * clear cancels running requests but, unlike dispose, leaves the container usable.
     */
    override fun onCleared() {
        disposables.clear()
    }
}
