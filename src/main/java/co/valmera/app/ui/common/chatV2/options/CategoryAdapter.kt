/*
 * Shows categories as toggleable chips and tracks the chosen ones in selectedCategories, which
 * other classes can read but not reassign. Tapping a name flips its membership, reports the new
 * state to the listener and redraws every row so the styling matches. setCategories swaps the rows
 * but keeps the selection, and membership depends on Category's equals and hashCode.
 */
package co.valmera.app.ui.common.chatV2.options

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.chatV2.Category
import java.util.ArrayList
import java.util.HashSet
import utils.ImageLoader
import databinding.CategoryItemBinding

class CategoryAdapter(private var context: Context, private var listener: OnCategoryClickListener) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {
    class CategoryViewHolder(val binding: CategoryItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val nameView: TextView = binding.tvName
        val optionsLayout: LinearLayout = binding.llOptions
    }

    private var categories = ArrayList<Category>(0)

    override fun getItemCount(): Int = categories.size

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category: Category = categories[position]
        holder.nameView.text = category.getName()

        // Selected items get the filled background and unselected ones the outline; both branches
        // run on every bind so reused holders lose the old styling.
        if (selectedCategories.contains(category)) {
            ImageLoader.setTextColor(holder.nameView, "#FFFFFF", "#FFFFFF")
            holder.optionsLayout.background = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.shape_rectangle_filled_dark_blue_solid_r4)
        } else {
            ImageLoader.setTextColor(holder.nameView, "#00688F", "#00688F")
            holder.optionsLayout.background = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.shape_rectangle_filled_dark_blue_outline_r4)
        }

        // For example, tapping an unselected category adds it, so contains() then returns true and
        // the listener receives isSelected = true.
        holder.nameView.setOnClickListener {
            if (selectedCategories.contains(category)) {
                selectedCategories.remove(category)
            } else {
                selectedCategories.add(category)
            }
            listener.onCategoryToggled(category, selectedCategories.contains(category))
            // Redraws every row, not just this one.
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val itemBinding = CategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CategoryViewHolder(itemBinding)
    }

    /**
     * A null list is ignored and the current rows stay.
     */
    fun setCategories(list: ArrayList<Category>?) {
        list?.let {
            this.categories.clear()
            this.categories.addAll(it)
            notifyDataSetChanged()
        }
    }

    /**
     * private set blocks only reassignment; callers holding the set can still add or remove items.
     */
    var selectedCategories = HashSet<Category>()
        private set

    interface OnCategoryClickListener {
        fun onCategoryToggled(category: Category, isSelected: Boolean)
    }
}
