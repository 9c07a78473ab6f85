package ag

import co.valmera.app.data.model.base.TutorBaseModel
import co.valmera.app.data.model.coupon.CouponCreateModel
import com.google.gson.JsonArray
import coupon.CouponPagesPresenter
import data.DataManager
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * The coupon student step through DataManager: the students a private coupon may be given to, page
 * by page, with the search and chosen filters; their filters; saving the coupon; and changing an
 * existing coupon's students.
 */
class MvpPresenter<V : CouponStudentSelectionView> @Inject constructor(
    private val dataManager: DataManager,
    schedulerProvider: SchedulerProvider
) : CouponPagesPresenter<V>(dataManager, schedulerProvider) {

    fun hasNextPage() = more

    fun isTutorLoggedIn() = isTutor()

    /** The signed-in tutor. */
    fun getUser() = TutorBaseModel().apply { tutorId = dataManager.getTutorId() }

    fun fetchStudents(isRefresh: Boolean, search: String?, filters: HashMap<String, String>) = fetchPage(isRefresh, "API_COUPON_STUDENTS",
        { page ->
            val params = HashMap<String, String>(filters)
            params["page"] = page.toString()
            if (!search.isNullOrEmpty()) params["search"] = search
            dataManager.getCouponStudents(params)
        }, { it.data?.students?.size ?: 0 }) { mvpView.onStudentsFetched(isRefresh, it) }

    fun loadFilters() = fetchCouponFilters(2) { mvpView.onFiltersLoaded(it) }

    fun saveCoupon(model: CouponCreateModel?, isEdit: Boolean) = save(model, isEdit) { mvpView.onCouponSaved(it) }

    fun updateCouponStudents(events: JsonArray, code: String) = sendEvents("appliedFiltersUsers", events, code) { mvpView.onStudentsUpdated(it) }
}
