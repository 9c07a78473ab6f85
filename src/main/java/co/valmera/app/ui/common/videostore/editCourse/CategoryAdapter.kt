/*
 * Shows an editable list of course categories, each row with its own horizontal list of
 * subcategories drawn by a nested SubCategoryAdapter. The adapter owns the `categories` list and
 * changes it in place: it adds blank rows, removes rows and drops subcategories, then redraws
 * everything with notifyDataSetChanged. Choosing a category or editing subcategories is handed to
 * CategoryItemListener, and the host writes results back through replaceCategory and
 * replaceSubCategories. When `locked` is true, each edit action shows a toast and leaves the data
 * unchanged.
 */
package co.valmera.app.ui.common.videostore.editCourse

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import databinding.CategoryListBinding
import databinding.SubCategoryItemBinding

class CategoryAdapter(
    var categories: ArrayList<CategoryResponseModel.CategoryResponse>,
    var listener: CategoryItemListener
) :
    RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>(),
    SubCategoryAdapter.DeleteItemListener {

    /**
     * When true, every click handler and the subcategory delete callback show a toast and change
     * nothing, and the add button is hidden.
     */
    var locked=false
    /**
     * Called by the nested adapter after it has already removed the item from its own copy, so
     * this also removes it from the model list at row `position`, index `subPosition`. A null
     * subCat makes the removal a no-op.
     */
    override fun onSubCategoryDeleted(context: Context, position: Int, subPosition: Int) {
        if (!locked) {
            categories[position].subCat?.removeAt(subPosition)
            notifyDataSetChanged()
        } else {
            Toast.makeText(
                context,
                context.getString(R.string.you_cant_change_sub_categories),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Host callbacks: picking a category for a row, opening the subcategory editor with the row's
     * id, index and current list, and reporting a category that is already in the list.
     */
    interface CategoryItemListener {
        fun onCategorySelected(position: Int)
        fun onEditSubCategories(categoryId: Int, position: Int, subCategories: ArrayList<NameId>)
        fun onDuplicateCategory(name: String)
    }

    override fun getItemCount() = categories.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: CategoryViewHolder, displayPos: Int) {

        // Rows are numbered from 1, so index 0 is titled with the category string followed by 1.
        holder.tvTitle.text = "${holder.tvTitle.context.getString(R.string.category)} ${displayPos + 1}"
        // A fresh nested adapter is built on every bind with an empty list and filled from subCat.
        // The row index lets its delete callback find this row, and delete is shown with a minimum
        // count of 0.
        val subCategoryAdapter = SubCategoryAdapter(displayPos, ArrayList(), true, 0, this)
        categories[displayPos].subCat?.let { subCategoryAdapter.replaceSubCategories(it) }
        with(holder.subCategoryList) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = subCategoryAdapter
        }

        holder.categoryItem.deleteIcon.visibility = View.GONE
        holder.categoryItem.tvName.text = categories[displayPos].name
        // Every bound category is marked selected on each bind.
        categories[displayPos].setIsSelected(true)
        holder.categoriesLayout.setOnClickListener {

            if (!locked) {
                listener.onCategorySelected(displayPos)
            } else {
                Toast.makeText(holder.itemView.context, "You can't change categories", Toast.LENGTH_SHORT).show()
            }
        }
        with(holder.tvRemove) {
            // The first row never shows remove, and the size check below also keeps at least one
            // category.
            visibility = if (displayPos == 0) {
                View.GONE
            } else
                View.VISIBLE
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete, 0, 0, 0)
            compoundDrawablePadding = 5
            setOnClickListener {
                if (!locked) {
                    if (categories.size > 1) {
                        categories.remove(categories[displayPos])
                        notifyDataSetChanged()
                    } else {
                        Toast.makeText(
                            holder.itemView.context,
                            ValmeraApplication.appContext.getString(R.string.must_have_atlease_one_category),
                            Toast.LENGTH_SHORT
                        ).show()

                    }
                } else {
                    Toast.makeText(
                        holder.itemView.context,
                        ValmeraApplication.appContext.getString(R.string.you_cant_change_categories),
                        Toast.LENGTH_SHORT
                    ).show()
                }

            }
        }

        with(holder.addCategoryButton) {
            // Shown only on the last row, when unlocked and fewer than 3 categories exist. With 2
            // categories, row 1 gives 1+1 == 2 and 2 < 3, so it is visible. With 3 it is hidden
            // everywhere, so this button cannot add a fourth.
            visibility = if (!locked && displayPos + 1 == categories.size && categories.size < 3) {
                View.VISIBLE
            } else View.GONE

            setOnClickListener { view ->
                if (!locked) {

                    // A new row is a placeholder with an empty name, no subcategories and id -1,
                    // which the id check below shows as an empty category.
                    val lastItem = CategoryResponseModel.CategoryResponse().apply {
                        subCat = arrayListOf()
                        name = ""
                        id = -1
                    }
                    categories.add(lastItem)
                    notifyDataSetChanged()
                } else {
                    Toast.makeText(
                        holder.itemView.context,
                        view.context.getString(R.string.you_cant_change_categories),
                        Toast.LENGTH_SHORT
                    ).show()
                }

            }
        }


        // A local function so it captures this row's index. It notifies the listener only when
        // both subCat and id are non-null; otherwise the click does nothing.
        fun onEditSubCategoriesClick(view: View) {
            if (!locked) {
                categories[displayPos].subCat?.let { subCat ->
                    categories[displayPos].id?.let {
                        listener.onEditSubCategories(
                            it.toInt(),
                            displayPos,
                            subCat
                        )
                    }
                }
            } else {
                Toast.makeText(
                    holder.itemView.context,
                    ValmeraApplication.appContext.getString(R.string.you_cant_change_sub_categories),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        holder.emptySubCategoriesText.setOnClickListener { onEditSubCategoriesClick(it) }

        holder.addSubCategoriesIcon.setOnClickListener { onEditSubCategoriesClick(it) }


        with(holder) {
            // Reads the nested adapter's copy, so a null subCat counts as empty and shows the
            // empty-subcategories text.
            val noSubCategories = subCategoryAdapter.subCategories.isNullOrEmpty()
            if (noSubCategories) {
                emptySubCategoriesText.visibility = View.VISIBLE
                subCategoryList.visibility = View.GONE
            } else {
                emptySubCategoriesText.visibility = View.GONE
                subCategoryList.visibility = View.VISIBLE
            }
            val id = categories[displayPos].id
            //is category id = -1 , its custom category
            if (id?.toInt() != -1) {
                categoryItem.tvName.visibility = View.VISIBLE
                emptyCategoriesText.visibility = View.GONE
            } else {
                categoryItem.tvName.visibility = View.GONE
                emptyCategoriesText.visibility = View.VISIBLE
            }
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder =
        CategoryViewHolder(
            CategoryListBinding
                .inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
        )

    /**
     * Refills the adapter's own list rather than replacing the reference, then redraws all rows.
     */
    fun replaceCategories(categoryResponseList: ArrayList<CategoryResponseModel.CategoryResponse>) {
        categories.clear()
        categories.addAll(categoryResponseList)
        notifyDataSetChanged()
    }

    /**
     * Refills the row's existing subcategory list. If subCat is null, nothing changes except the
     * redraw.
     */
    fun replaceSubCategories(displayPos: Int, selectedSubCat: ArrayList<NameId>) {
        categories[displayPos].subCat?.clear()
        categories[displayPos].subCat?.addAll(selectedSubCat)
        notifyDataSetChanged()
    }

    /**
     * Fills row `displayPos` with the chosen category only if no row already has that id,
     * including this row. Its subcategories are reset to a new empty list. Otherwise the listener
     * is told the duplicate name, and only if the name is non-null.
     */
    fun replaceCategory(displayPos: Int, originalCat: CategoryResponseModel.CategoryResponse) {
        if (categories.none { it.id == originalCat.id }) {
            categories[displayPos].id = originalCat.id
            categories[displayPos].name = originalCat.name
            categories[displayPos].subCat = arrayListOf()
            notifyDataSetChanged()
        } else {
            originalCat.name?.let {
                listener.onDuplicateCategory(
                    it
                )
            }
        }
    }


    /**
     * Caches the row's binding views so onBindViewHolder can reach them directly.
     */
    inner class CategoryViewHolder(val binding: CategoryListBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val categoryItem: SubCategoryItemBinding = binding.tvCategory
        val tvTitle: TextView = binding.tvTitleCategory
        val tvRemove: TextView = binding.tvRemove
        val emptyCategoriesText: TextView = binding.tvEmptyCategories
        val categoriesLayout: RelativeLayout = binding.llCategories
        val subCategoryList: RecyclerView = binding.rvSubCategory
        val addSubCategoriesIcon: ImageView = binding.ivAddSubCategories
        val addCategoryButton: Button = binding.btnAddCategories
        val emptySubCategoriesText: TextView = binding.tvEmptySubcategories
    }
}
