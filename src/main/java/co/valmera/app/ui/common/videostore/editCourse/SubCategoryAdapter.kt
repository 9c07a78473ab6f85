/*
 * Displays one category's subcategories as rows that show a name and an optional delete icon. It
 * works on its own list, filled by copying through replaceSubCategories. A delete removes the item
 * from that list, redraws, and then reports the owning row `position` and the removed index to
 * DeleteItemListener, so the owner can update its data too. The delete icon is hidden when
 * `showDelete` is false or when the list size equals `minCount`.
 */
package co.valmera.app.ui.common.videostore.editCourse

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.NameId
import databinding.SubCategoryItemBinding

class SubCategoryAdapter(
    val position: Int,
    val subCategories: ArrayList<NameId>,
    val showDelete: Boolean,
    val minCount: Int,
    val listener: DeleteItemListener
) :
    RecyclerView.Adapter<SubCategoryAdapter.SubCategoryViewHolder>() {

    override fun getItemCount(): Int {
        return subCategories.size
    }

    /**
     * Clears and refills the adapter's list, so later deletes change only this adapter's list.
     */
    fun replaceSubCategories(selectedSubCat: ArrayList<NameId>) {
        subCategories.clear()
        subCategories.addAll(selectedSubCat)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SubCategoryViewHolder, indexPos: Int) {
        with(holder.binding) {
            tvName.text = subCategories[indexPos].name
            deleteIcon.setOnClickListener {
                // The index is the one captured at bind time and is passed to the listener after
                // this adapter's own removal.
                subCategories.remove(subCategories[indexPos])
                notifyDataSetChanged()
                listener.onSubCategoryDeleted(it.context, position, indexPos)
            }
            if (showDelete) {
                // With minCount 2 and two items, both icons are hidden, so no delete can bring the
                // list below that count.
                if (subCategories.size == minCount)
                    deleteIcon.visibility = View.GONE
                else
                    deleteIcon.visibility = View.VISIBLE
            }
            else deleteIcon.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubCategoryViewHolder =
        SubCategoryViewHolder(
            SubCategoryItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    inner class SubCategoryViewHolder(val binding: SubCategoryItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    interface DeleteItemListener {
        fun onSubCategoryDeleted(context: Context,position : Int,subPosition:Int)
    }
}
