/*
 * Shows one checkable chip per category and keeps the ticked ones as string ids in selectedIds. A
 * tap flips that id and then notifies the optional listener, so the listener sees the new
 * selection.
 */
package co.valmera.app.ui.common.videostore.courseListing

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel

/** The sub-category chips over a course listing; a tap toggles a chip (selectedIds holds the ticked ids). */
class CategoryAdapter(private val categories: ArrayList<CategoryResponseModel.CategoryResponse>) :
    RecyclerView.Adapter<CategoryAdapter.ChipHolder>() {

    interface OnCategoryClickListener {
        fun onCategoryClick(subCategory: CategoryResponseModel.CategoryResponse)
    }

    /**
     * Ids are stored as category.id.toString(). addCategories does not clear this set, so ticks
     * carry over to a new list whose ids match.
     */
    val selectedIds = HashSet<String>()
    private var listener: OnCategoryClickListener? = null

    fun setListener(listener: OnCategoryClickListener) {
        this.listener = listener
    }

    fun addCategories(list: ArrayList<CategoryResponseModel.CategoryResponse>) {
        categories.clear()
        categories.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ChipHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_course_category_chip, parent, false) as CheckedTextView)

    override fun onBindViewHolder(holder: ChipHolder, position: Int) {
        val category = categories[position]
        holder.chip.text = category.name
        // The checked state is read from selectedIds on every bind, so a recycled chip never keeps
        // another category's tick.
        holder.chip.isChecked = selectedIds.contains(category.id.toString())
        holder.chip.setOnClickListener {
            val id = category.id.toString()
            // remove returns false when the id was absent, so one line toggles it: a ticked id is
            // removed, an unticked one is added.
            if (!selectedIds.remove(id)) selectedIds.add(id)
            listener?.onCategoryClick(category)
        }
    }

    class ChipHolder(val chip: CheckedTextView) : RecyclerView.ViewHolder(chip)
}
