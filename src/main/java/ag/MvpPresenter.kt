package ag

import co.valmera.app.data.model.base.TutorBaseModel
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import coupon.CouponQueries
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * The coupon student step through DataManager: the students a private coupon may be given to, page
 * by page, with the search and chosen filters; their filters; saving the coupon; and changing an
 * existing coupon's students.
 */
class MvpPresenter<V : CouponStudentSelectionView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    private var page = 1
    private var loading = false
    private var more = true

    fun isLoading() = loading

    fun hasNextPage() = more

    fun isTutorLoggedIn() = isTutor()

    /** The signed-in tutor. */
    fun getUser() = TutorBaseModel().apply { tutorId = dataManager.getTutorId() }

    fun fetchStudents(isRefresh: Boolean, search: String?, filters: HashMap<String, String>) {
        if (isRefresh) {
            page = 1
            more = true
        }
        val params = HashMap<String, String>(filters)
        params["page"] = page.toString()
        if (!search.isNullOrEmpty()) params["search"] = search
        loading = true
        getCompositeDisposable().add(dataManager.getCouponStudents(params)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                loading = false
                more = (it.data?.students?.size ?: 0) >= CouponQueries.PAGE_SIZE
                page++
                if (isViewAttached()) mvpView.onStudentsFetched(isRefresh, it)
            }, {
                loading = false
                if (it !is RetrofitException) it.printStackTrace()
                if (isViewAttached() && it is RetrofitException) handleApiError(it, null, "API_COUPON_STUDENTS")
            }))
    }

    fun loadFilters() {
        getCompositeDisposable().add(dataManager.getCouponFilters(2)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ if (isViewAttached()) mvpView.onFiltersLoaded(it) }, { it.printStackTrace() }))
    }

    fun saveCoupon(model: CouponCreateModel?, isEdit: Boolean) {
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.saveCoupon(CouponQueries.saveBody(model, isEdit))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onCouponSaved(if (it.errors.isNullOrEmpty()) it else null)
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onCouponSaved(null)
            }))
    }

    fun updateCouponStudents(events: JsonArray, code: String) {
        getCompositeDisposable().add(dataManager.saveCoupon(CouponQueries.eventsBody("appliedFiltersUsers", events, code))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ if (isViewAttached()) mvpView.onStudentsUpdated(if (it.errors.isNullOrEmpty()) it else null) },
                { if (isViewAttached()) mvpView.onStudentsUpdated(null) }))
    }
}
