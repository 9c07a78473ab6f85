/*
 * Shows each LocaleModel as one row with its language text and reports a tapped row's model
 * through the constructor callback. Lists go in through submitList, and DIFF lets ListAdapter work
 * out which rows were added, removed, moved or changed.
 */
package eb

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.LocaleModel
import databinding.ItemLanguageBinding

/** The languages of the change-language screen; tapping one hands it to [onSelected]. */
class LocaleAdapter(private val onSelected: (LocaleModel) -> Unit) :
    ListAdapter<LocaleModel, LocaleAdapter.LocaleViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LocaleViewHolder(ItemLanguageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: LocaleViewHolder, position: Int) {
        val locale = getItem(position)
        holder.binding.tvLanguage.text = locale.language
        // The listener is set again on every bind, so a recycled row reports the locale it shows
        // now, not one it showed before.
        holder.binding.root.setOnClickListener { onSelected(locale) }
    }

    class LocaleViewHolder(val binding: ItemLanguageBinding) : RecyclerView.ViewHolder(binding.root)

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<LocaleModel>() {
            // Rows count as the same item when the language code matches; a changed language text
            // on the same code is then redrawn as a content change.
            override fun areItemsTheSame(old: LocaleModel, new: LocaleModel) = old.languageCode == new.languageCode

            override fun areContentsTheSame(old: LocaleModel, new: LocaleModel) = old == new
        }
    }
}
