package selectedcourses

import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel
import mvp.BaseView

/** A coupon's courses screen (CouponSelectedCourses) as its presenter sees it. */
interface SelectedCoursesView : BaseView {
    fun onSelectedCoursesFetched(isRefresh: Boolean, model: CouponStudentBaseModel?)
}
