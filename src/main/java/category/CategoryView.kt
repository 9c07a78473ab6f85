package category

import co.valmera.app.data.model.chatV2.CategoryResponseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import mvp.BaseView

/**
 * The view contract of the chat category picker (CategoryActivity) and of the feedback survey
 * (FeedbackActivity): each screen overrides the callbacks of its own flow.
 */
interface CategoryView : BaseView {

    /** The categories (or the sub-categories of the chosen ones) arrived. */
    fun onCategoriesFetched(response: CategoryResponseModel.CategoryResponse?) {}

    fun onCategorySelected(response: CategoryResponseModel.CategoryResponse) {}

    /** A fetch or a save started. */
    fun onLoadingStarted() {}

    /** The server took the chosen categories. */
    fun onCategoriesSaved() {}

    fun showSuccessDialog(message: String?, model: DeeplinkModel?) {}

    fun showThankYou(message: String?, deeplinkModel: DeeplinkModel?) {}
}
