/*
 * Shows the tag strip and keeps exactly one tag selected after each tap. The selection is stored
 * in each tag's isSelected: a tap clears all of them, sets the tapped one, redraws and then calls
 * onTagSelected. A null tag list shows no items.
 */
package co.valmera.app.ui.tutor.grow.common

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.grow.common.MarketingFilterTag

/** The posters' tag strip: one tag is selected (drawn in selectedTagColor); a tap selects it and reports it. */
class TagsAdapter(
    private val tags: ArrayList<MarketingFilterTag>?,
    private val selectedTagColor: Int,
    private val onTagSelected: OnTagSelectedListener
) : RecyclerView.Adapter<TagsAdapter.TagViewHolder>() {

    interface OnTagSelectedListener {
        fun onTagSelected(tag: MarketingFilterTag, position: Int)
    }

    class TagViewHolder(val text: TextView) : RecyclerView.ViewHolder(text) {
        /**
         * Captured when the holder is created, before any selected colour is applied, so binds can
         * restore the layout's own colour on recycled rows.
         */
        val defaultColor = text.currentTextColor
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TagViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_marketing_tag, parent, false) as TextView
    )

    /**
     * A null list gives zero items, so onBindViewHolder is never reached with a null list.
     */
    override fun getItemCount() = tags?.size ?: 0

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        // tags is non-null here because getItemCount returns 0 when it is null.
        val tag = tags!![position]
        holder.text.text = tag.displayName
        holder.text.setTextColor(if (tag.isSelected) selectedTagColor else holder.defaultColor)
        holder.text.setOnClickListener {
            // The holder's position at tap time, not the position captured at bind, which may be
            // out of date.
            val index = holder.adapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            // Every flag is cleared first so only one tag stays selected: tapping index 2 while 0
            // is selected leaves only 2 set.
            tags.forEach { it.isSelected = false }
            tags[index].isSelected = true
            // A full redraw is needed because the previously selected row, wherever it is, must
            // lose its colour.
            notifyDataSetChanged()
            onTagSelected.onTagSelected(tags[index], index)
        }
    }
}
