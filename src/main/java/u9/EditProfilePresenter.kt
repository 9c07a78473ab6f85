package u9

import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import permissions.AppPermission
import scheduler.SchedulerProvider
import javax.inject.Inject

/** The profile section editor's presenter: who the user is, e-mail checks, saving a section. */
class EditProfilePresenter<V : EditProfileView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    fun getMobileNumber(): String? = dataManager.getMobile()

    fun getRegisteredEmail(): String? = dataManager.getEmail()

    fun getPermissions(permission: String): Array<AppPermission> = permissionEnums2(permission)

    /** Asks whether [email] already belongs to an account; the answer goes to onEmailVerified. */
    fun verifyEmail(email: String?) {
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.verifyEmail(JsonObject().apply { addProperty("email", email) })
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onEmailVerified(email, it)
            }, { onFailed(it, "API_VERIFY_EMAIL") }))
    }

    /** Saves the section's fields (files already uploaded: their values are URLs). Called from SubmitProfileTask. */
    fun updateProfile(userId: Int, fields: List<InfoItemModel>) {
        val body = JsonObject().apply {
            addProperty("sectionId", fields.firstOrNull()?.sectionId ?: -1)
            add("subSections", JsonArray().apply {
                fields.forEach { field ->
                    add(JsonObject().apply {
                        addProperty("subSectionId", field.subSectionId)
                        addProperty("key", field.key)
                        addProperty("value", field.value)
                        if (!field.paymentMethodKey.isNullOrEmpty()) addProperty("paymentMethodKey", field.paymentMethodKey)
                    })
                }
            })
        }
        getCompositeDisposable().add(dataManager.updateProfileSection(userId, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onProfileUpdated(it)
            }, { onFailed(it, "API_UPDATE_PROFILE") }))
    }

    /** A file of the section could not be uploaded. */
    fun onUploadFailed() {
        if (!isViewAttached()) return
        mvpView.hideLoading()
        mvpView.showErrorMessage(co.valmera.app.R.string.error_uploading_attachments_try_again)
    }

    private fun onFailed(error: Throwable, apiName: String) {
        if (!isViewAttached()) return
        mvpView.hideLoading()
        if (error is RetrofitException) handleApiError(error, null, apiName)
    }
}
