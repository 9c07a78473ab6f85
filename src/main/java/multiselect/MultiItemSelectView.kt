package multiselect

import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import mvp.BaseView

/** What the sub-category picker of a course (MultiItemSelectActivity) is told. */
interface MultiItemSelectView : BaseView {
    fun onError2(errorMessage: String)
    fun onCategoriesLoaded(list: ArrayList<CategoryResponseModel.CategoryResponse>?)
    fun onSubCategoryCreated(list: ArrayList<NameId>)
}
