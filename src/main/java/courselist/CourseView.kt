package courselist

import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.app.data.model.videostore.course.CourseListModel
import genericfilter.GenericFiltersResponse
import mvp.BaseView

/** What the store's course list (CourseListingActivity) shows: pages of courses, the category chips, the filters. */
interface CourseView : BaseView {
    fun showCourses(isFirstPage: Boolean, courseListModel: CourseListModel)
    fun showCategories(categories: ArrayList<CategoryResponseModel.CategoryResponse>?)
    fun onGenericFiltersLoaded(genericFiltersModel: GenericFiltersResponse)
}
