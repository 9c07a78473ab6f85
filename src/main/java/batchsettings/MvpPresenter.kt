/*
 * Loads a batch's settings and applies changes to them, reporting each result to BatchSettingsView
 * on the UI scheduler. The batch code given to fetchBatchSettings is remembered, so removing a
 * faculty member reloads that batch afterwards. Archiving is done in two calls, a check with
 * confirm 0 and the change with confirm 1, and the view tells them apart by the status it
 * receives. The organization settings are read from the DataManager once and then cached.
 */
package batchsettings

import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * Presenter of a batch's settings: its owner, faculty and their permissions; removing faculty;
 * archiving (after the server's count of what the batch still holds), unarchiving, deleting.
 * Duplicating a batch is for tutors, and for premium ones only.
 */
class MvpPresenter<V : BatchSettingsView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider) :
    BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    /**
     * This caches the organization read from the DataManager; it is filled by loadData or on the
     * first getOrgSettings call.
     */
    private var orgSettings: OrganizationDetails? = null
    private var batchCode: String? = null

    /** The org's settings the screen reads (restricted batches). */
    fun loadData() {
        orgSettings = getDataManager().getOrganization()
    }

    /**
     * If loadData was never called, this reads the organization and keeps it, so later checks
     * reuse the same object.
     */
    fun getOrgSettings(): OrganizationDetails? = orgSettings ?: getDataManager().getOrganization().also { orgSettings = it }

    fun isCurrentUser(userId: Int): Boolean = getDataManager().getUserId() == userId

    /** An org with restricted batches manages faculty outside the batch. */
    fun isFacultyManagementDisabled(): Boolean = getOrgSettings()?.isRestrictedBatchEnabled == 1

    /**
     * Both the hide and enable checks come from isTutor alone; subscription is checked separately
     * by canDuplicateBatch.
     */
    fun shouldHideDuplicateOption(): Boolean = !isTutor()

    fun isDuplicateBatchEnabled(): Boolean = isTutor()

    /** Duplicating a batch is a premium feature. */
    fun canDuplicateBatch(): Boolean = getDataManager().isSubscribed()

    fun fetchBatchSettings(batchCode: String?) {
        // The code is stored before the call, so a later removeCoowner reloads this batch even if
        // the fetch fails.
        this.batchCode = batchCode
        mvpView.showLoading()
        getCompositeDisposable().add(getDataManager().getBatchSettings(batchCode)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                mvpView.hideLoading()
                // A response without settings only hides the loader and leaves the screen
                // unchanged.
                response.batchSettings?.let { mvpView.onBatchSettingsLoaded(it) }
            }, { onFailure(it) }))
    }

    fun updateCoownerPermission(batchCode: String?, permission: BatchCoownerSettings.PERMISSIONS, enabled: Boolean) {
        // The permission's value is the JSON key and the switch state is sent as 1 or 0, giving
        // for example {"<value>": 1} when enabling.
        val body = JsonObject().apply { addProperty(permission.value, if (enabled) 1 else 0) }
        // No loader is shown here. Success and failure both name the permission, so the view knows
        // which switch the result belongs to.
        getCompositeDisposable().add(getDataManager().updateBatchSettings(batchCode, body)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ mvpView.onPermissionUpdated(permission) }, { mvpView.onPermissionUpdateFailed(permission) }))
    }

    fun removeCoowner(batchId: Int, tutorId: Int) {
        mvpView.showLoading()
        getCompositeDisposable().add(getDataManager().removeBatchFaculty(batchId, tutorId)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({
                mvpView.hideLoading()
                // This reloads using the code from the last fetchBatchSettings; if none ran, the
                // code passed is null.
                fetchBatchSettings(batchCode)
            }, { onFailure(it) }))
    }

    fun deleteBatch(batchCode: String?) {
        mvpView.showLoading()
        getCompositeDisposable().add(getDataManager().deleteBatch(batchCode)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({
                mvpView.hideLoading()
                mvpView.onBatchDeleted()
            }, { onFailure(it) }))
    }

    /**
     * [isArchive] 1 archives, 0 unarchives; [confirm] 0 only asks the server what the batch still
     * holds, 1 makes the change.
     */
    fun updateArchiveStatus(batchCode: String?, isArchive: Int, confirm: Int) {
        mvpView.showLoading()
        val body = JsonObject().apply {
            addProperty("isArchive", isArchive)
            addProperty("confirm", confirm)
        }
        getCompositeDisposable().add(getDataManager().updateBatchArchive(batchCode, body)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                mvpView.hideLoading()
                // A missing data object is replaced by an empty ArchiveData so the view always
                // receives one. Passing confirm as the status means a check, such as (1, 0),
                // arrives as 0, and the change that follows, (1, 1), arrives as 1.
                mvpView.onArchiveCheckResult(response.data ?: response.ArchiveData(), confirm)
            }, { onFailure(it) }))
    }

    private fun onFailure(error: Throwable) {
        mvpView.hideLoading()
        // API errors go to onBatchError; any other throwable goes to the generic onError.
        if (error is RetrofitException) mvpView.onBatchError(error.message) else mvpView.onError(error.message)
    }
}
