package oc

import co.valmera.app.data.model.videostore.categories.GetCategoryResponseModel
import mvp.BaseView

/** What the store's category list (CategoryListingActivity) shows: the sub-categories of one category. */
interface CategoryListingView : BaseView {
    fun onCategoriesFetched(categories: GetCategoryResponseModel.CategoryList?)
}
