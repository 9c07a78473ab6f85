package courses

import co.valmera.app.data.model.videostore.course.CourseListModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import genericfilter.GenericFiltersResponse
import mvp.BaseView

/** The coupon course step (CouponCourseDetails) as its presenter sees it. */
interface CouponCoursesView : BaseView {
    /** A page of courses; [updateAdapter] for a new list (a search or new filters), else the next page. */
    fun onCoursesLoaded(updateAdapter: Boolean, response: CourseListModel)

    fun onFiltersLoaded(genericFiltersModel: GenericFiltersResponse)

    /** The coupon was created or edited; null when that failed. */
    fun onCouponCreated(model: CouponBaseModel?)

    /** An existing coupon's courses were changed; null when that failed. */
    fun onCouponCoursesUpdated(model: CouponBaseModel?)
}
