/*
 * Binds category names to a RecyclerView list and narrows that list by name. It keeps two lists:
 * categories is what the rows show, and categoriesSearch is the full set the filter searches.
 * replaceData loads both from the same input. The filter then swaps categories for a new list of
 * matches and reports the match count to the listener, which can react to an empty result.
 */
package co.valmera.app.ui.common.videostore.categoryListing

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.categories.GetCategoryResponseModel
import java.util.ArrayList
import utils.DateUtils2
import databinding.ItemCategoryBinding

/**
 * Both lists come from the caller. After filtering, categories points to a separate list of
 * matches, so the full set in categoriesSearch is never shrunk by a search.
 */
class CategoryAdapter(
    private var categories: ArrayList<GetCategoryResponseModel.Category>,
    private var categoriesSearch: ArrayList<GetCategoryResponseModel.Category>,
    private var categoryItemListener: CategoryItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    override fun getFilter(): Filter = object : Filter() {
        // Keeps each category for which DateUtils2.containsIgnoreCase(name, constraint) is true,
        // in source order. For example, with three categories where only the first and third
        // match, filteredList holds those two.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val masterFilterResults = FilterResults()
            val filteredList: ArrayList<GetCategoryResponseModel.Category> = arrayListOf()

            if (categoriesSearch == null) {
                categoriesSearch = categories
            }

            // With a null constraint the results carry no values, so publishResults leaves the
            // shown list as it is.
            if (constraint == null) return masterFilterResults

            if (categoriesSearch.size > 0) {
                categoriesSearch.forEachIndexed { _, category ->
                    if (DateUtils2.containsIgnoreCase(category.name, constraint.toString())) {
                        filteredList.add(category)
                    }
                }
            }

            masterFilterResults.values = filteredList
            return masterFilterResults
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults) {

            // Replaces the shown list with the matches instead of copying into it, then reports
            // the new size before redrawing, so the empty-state view can be toggled.
            results.values?.let {
                categories = it as ArrayList<GetCategoryResponseModel.Category>
                categoryItemListener.onResultCountChanged(categories.size)
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        CategoryViewHolder(
            ItemCategoryBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CategoryViewHolder).apply {
            titleView.text = categories[position].name
            titleView.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_chevron_right_gray,
                0
            )
            // The click handler captures the position at bind time and looks up the category from
            // the current shown list when tapped.
            titleView.setOnClickListener {
                categoryItemListener.onCategoryClick(categories[position])
            }
        }
    }

    inner class CategoryViewHolder(private val view: ItemCategoryBinding) :
        RecyclerView.ViewHolder(view.root) {
        val titleView = view.tvTitleCategory
    }

    interface CategoryItemListener {
        fun onCategoryClick(category: GetCategoryResponseModel.Category)
        fun onResultCountChanged(size: Int)
    }

    /**
     * Refills both lists with the same items, so any earlier filter result is dropped and the full
     * list is shown. The two lists stay separate objects, so the filter's source is not affected
     * by later filtering.
     */
    fun replaceData(list: ArrayList<GetCategoryResponseModel.Category>) {
        categories.clear()
        categoriesSearch.clear()
        categories.addAll(list)
        categoriesSearch.addAll(list)
        notifyDataSetChanged()
    }

}
