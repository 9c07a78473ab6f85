package ag

import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import genericfilter.GenericFiltersResponse
import mvp.BaseView

/** The coupon student step (CouponStudentSelection) as its presenter sees it. */
interface CouponStudentSelectionView : BaseView {
    /** A page of students; [isRefresh] for a new list. */
    fun onStudentsFetched(isRefresh: Boolean, couponSelectionModel: CouponStudentSelectionModel)

    fun onFiltersLoaded(genericFiltersModel: GenericFiltersResponse)

    /** The coupon was created or edited; null when that failed. */
    fun onCouponSaved(model: CouponBaseModel?)

    /** An existing coupon's students were changed; null when that failed. */
    fun onStudentsUpdated(model: CouponBaseModel?)
}
