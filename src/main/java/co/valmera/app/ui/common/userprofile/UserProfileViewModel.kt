/*
 * Holds one profile LiveData. fetchProfile publishes loading, runs the request on the io scheduler
 * and publishes success or error on the ui scheduler. Every subscription goes into one
 * CompositeDisposable, which is cleared with the view model, so no result is published after that.
 */
package co.valmera.app.ui.common.userprofile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.ui.base.Resource
import common.ApiError
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.createRetrofitException
import javax.inject.Inject

/** View model of UserProfileActivity: a user's profile (who they are, and the sections of their profile). */
class UserProfileViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val profileData = MutableLiveData<Resource<TabsResponseModel>>()

    /**
     * Exposed read-only; only fetchProfile writes the value.
     */
    val profile: LiveData<Resource<TabsResponseModel>> get() = profileData

    fun fetchProfile(userId: String, batchCode: String?) {
        profileData.value = Resource.loading()
        disposables.add(dataManager.getUserProfile(userId, batchCode)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ profileData.value = Resource.success(it) },
                { profileData.value = Resource.error(ApiError(createRetrofitException(it, null))) }))
    }

    override fun onCleared() {
        disposables.clear()
    }
}
