package recommendbundle

import co.valmera.app.data.model.bundlerecommendation.BaseBundleModel
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import mvp.BaseView

/** The bundle screen (RecommendBundleCourseActivity) as its presenter answers it. */
interface RecommendBundleView : BaseView {

    /** The state kept as default (GST), before the state sheet is built. */
    fun onStateSelected(states: GetOverviewModel.States?)

    /** The courses recommended with the course. */
    fun onBundleSelected(bundleDataModel: BaseBundleModel)

    /** The price of the course with the chosen add-ons, and the coupon applied. */
    fun onCouponsLoaded(coursesCouponsModel: CourseCouponsModel?)

    /** The bundle's order: its id and the whole answer. */
    fun onOrderCreated(orderId: String, response: String)

    fun onBundleRefresh()

    /** The bundle is bought. */
    fun finishWithResult()
}
