/*
 * Lists chat contacts with avatar, name and batch text, reports row taps through a
 * ContactClickListener and supports text filtering. Until the first search, contacts is the only
 * list. The first filtering pass saves it in filteredContacts as the base for every later search,
 * and each result then replaces contacts. updateContacts refills contacts, and also
 * filteredContacts once a search has happened, then redraws.
 */
package co.valmera.app.ui.common.chat.contacts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.chat.ChatContact
import databinding.ContactItemBinding
import utils.DateUtils2
import utils.ImageLoader

class ChatContactsAdapter(val context: Context, var contacts: ArrayList<ChatContact>) : RecyclerView.Adapter<ChatContactsAdapter.ContactViewHolder>(),
    Filterable {


    private var contactClickListener: ContactClickListener? = null
    private var filteredContacts: ArrayList<ChatContact>? = null
    override fun getItemCount(): Int {
        return contacts.size
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val contact = contacts[position]
        ImageLoader.loadAvatar(holder.binding.ivContact, contact.imageUrl, contact.name)
        holder.binding.tvName.text = contact.name
        holder.binding.tvBatch.text = contact.batchData

        // Both branches set visibility because holders are recycled, so a row that was once last
        // must show its divider again.
        if(position == contacts.size-1)
            holder.binding.viewDivider.visibility = View.GONE
        else
            holder.binding.viewDivider.visibility = View.VISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val binding: ContactItemBinding = ContactItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return ContactViewHolder(binding)
    }

    fun setContactClickListener(contactClickedListener: ContactClickListener) {
        contactClickListener = contactClickedListener
    }

    fun updateContacts(list: ArrayList<ChatContact>?) {
        contacts.clear()
        if (list != null) {
            contacts.addAll(list)
        }
        // Null until the first search, in which case only contacts is refilled.
        filteredContacts?.clear()
        if(list!=null)
            filteredContacts?.addAll(list)
        notifyDataSetChanged()
    }

    interface ContactClickListener {
        fun onContactClicked(contact: ChatContact)
    }

    inner class ContactViewHolder(val binding: ContactItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            itemView.setOnClickListener { onItemClick(it) }
        }

        private fun onItemClick(view: View) {
            // Taps do nothing until setContactClickListener has been called.
            contactClickListener?.let {
                if (absoluteAdapterPosition != RecyclerView.NO_POSITION) {
                    // Callback only for a valid adapter position
                    it.onContactClicked(contacts[absoluteAdapterPosition])
                }
            }
        }
    }

    override fun getFilter(): Filter {
        return object : Filter()
        {
            /**
             * Runs on the Filter's worker thread. A contact is kept when its name or batch data is
             * non-null and DateUtils2.matches accepts it against the query text.
             */
            override fun performFiltering(query: CharSequence): FilterResults {
                val filterResult = FilterResults()
                val filteredList: ArrayList<ChatContact> = ArrayList()

                // The first search keeps the full list as the source for later searches
                if(filteredContacts==null)
                    // This stores the list reference, not a copy. Once publishResults points
                    // contacts at a result list, this one keeps the earlier full set.
                    filteredContacts =contacts

                if(!filteredContacts.isNullOrEmpty()) {
                    for (chatContact in filteredContacts!!) {
                        if ((chatContact.name != null && DateUtils2.matches(chatContact.name, query.toString())) ||
                            (chatContact.batchData != null && DateUtils2.matches(chatContact.batchData, query.toString()))) {
                            filteredList.add(chatContact)
                        }

                    }
                }
                filterResult.values = filteredList
                return filterResult
            }

            /**
             * Runs on the main thread and replaces the displayed list with the result list instead
             * of copying into it.
             */
            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                if(results.values !=null)
                {
                    contacts = results.values as java.util.ArrayList<ChatContact>
                    notifyDataSetChanged()
                }
            }

        }
    }


}
