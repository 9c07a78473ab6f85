package feerecord

import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.payments.structure.FeeStructure
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.AppConstants
import java.util.Calendar
import javax.inject.Inject

/**
 * What a new fee record is made of while the screen builds it (students, structure, joining
 * date), and the fee settings it depends on (EzCredit EMI), through DataManager. The record itself
 * is sent by the instalments screen.
 */
class FeeRecordPresenter<V : FeeRecordView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    private var selectedDate: Calendar = Calendar.getInstance()
    private var feeStructure: FeeStructure? = null
    private var selectedStudents: ArrayList<StudentBaseModel>? = ArrayList()
    private var unselectedStudents: ArrayList<StudentBaseModel>? = ArrayList()
    private var allSelected = 0
    private var selectedFilters: String? = null
    private var selectableList: ArrayList<out android.os.Parcelable>? = null

    fun getOrgDetails(): OrganizationDetails? = getOrganizationDetails()


    /** Help videos are for tutors. */
    fun shouldShowHelpVideo(): Boolean = dataManager.getUserType() == AppConstants.UserType.TUTOR.value

    fun getSelectedDate(): Calendar = selectedDate
    fun setSelectedDate(calendar: Calendar) { selectedDate = calendar }

    fun getFeeStructure(): FeeStructure? = feeStructure
    fun setFeeStructure(structure: FeeStructure?) { feeStructure = structure }

    fun getSelectedStudents() = selectedStudents
    fun setSelectedStudents(list: ArrayList<StudentBaseModel>?) { selectedStudents = list }
    fun getUnselectedStudents() = unselectedStudents
    fun setUnselectedStudents(list: ArrayList<StudentBaseModel>?) { unselectedStudents = list }
    fun isAllSelected(): Int = allSelected
    fun setAllSelected(value: Int) { allSelected = value }
    fun getFilterString(): String? = selectedFilters
    fun setSelectedFilters(filters: String?) { selectedFilters = filters }

    /** The structures the picker loaded, kept when it is left without a choice. */
    fun setSelectableList(list: ArrayList<out android.os.Parcelable>?) { selectableList = list }

    /** The tutor whose fees are worked on: -1 for one's own, else the tutor a caretaker acts for. */
    fun getCurrentUserId(): Int = dataManager.getCaretakerTutorId()

    /** The fee settings (EzCredit EMI) are read again each time the screen shows. */
    fun onResumed(tutorId: Int) = fetchFeeSettings(tutorId)

    fun onDestroy() = detachView()

    fun updateEzEmiStatus(settingsId: Int, status: Int, tutorId: Int) {
        val body = JsonObject()
        body.addProperty("ezEMIAvailable", status)
        if (tutorId != -1) body.addProperty("tutorId", tutorId)
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.updateFeeSettings(dataManager.getOrgId(), settingsId, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onFeeSettingsLoaded(it)
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                if (it is RetrofitException) handleApiError(it, null, "API_UPDATE_FEE_SETTINGS")
            }))
    }

    /** The EzCredit info note: a lead is made and its link opened (FeeRecordView.onLeadCreated). */
    fun openEzEmiInfo(instalmentId: Int?) = createEzCreditLead(instalmentId)
}
