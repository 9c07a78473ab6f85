/*
 * Declares the operations the category screen calls: fetch categories, optionally under a
 * selection; save a selection; and read the current user.
 */
package co.valmera.app.ui.common.chatV2.options

import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.chatV2.Category
import category.CategoryView
import java.util.HashSet
import mvp.BasePresenter2

interface CategoryPresenter<V : CategoryView> : BasePresenter2<V> {
    /**
     * Calling with no argument passes a new empty set.
     */
    fun fetchCategories(selectedCategories: HashSet<Category> = HashSet(0))
    fun saveCategories(categories: HashSet<Category>)
    fun getUser(): UserBaseModel
}
