/*
 * Reads its mode from the arguments, the host as listener in onAttach, and the contacts only once
 * READ_CONTACTS is granted, either already or through the permission prompt. loadContacts fills
 * the contacts list that the inner adapter reads from. A row tap either returns that one contact
 * at once or flips its isCheck flag. Done collects the flagged contacts at that moment and hands
 * them to the host; nothing is returned if the host does not implement ContactSelectionListener.
 */
package contacts

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.contact.ContactModel
import databinding.FragmentSelectContactsBinding
import databinding.ItemContactBinding

/**
 * The phone-contacts picker the contact screens host (PickContactActivity, AddStudentFromContacts,
 * AddParentFromContacts): lists the device's phone numbers by name; in single mode a tap returns that
 * contact, otherwise taps tick contacts and Done returns the ticked ones, through the host's
 * ContactSelectionListener.
 */
class SelectContactsFragment : Fragment() {

    /** The host, given the picked contacts. */
    interface ContactSelectionListener {
        fun onContactsSelected(selectedContacts: ArrayList<ContactModel>)
    }

    private var listener: ContactSelectionListener? = null
    private lateinit var binding: FragmentSelectContactsBinding
    private val contacts = ArrayList<ContactModel>()
    /**
     * Read from the arguments on each use; a fragment built without newInstance counts as
     * multi-select.
     */
    private val isSingleSelect get() = arguments?.getBoolean(ARG_SINGLE_SELECT, false) ?: false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the host does not implement the listener, and then taps and Done return
        // nothing.
        listener = context as? ContactSelectionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSelectContactsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rvContacts.layoutManager = LinearLayoutManager(requireContext())
        binding.rvContacts.adapter = adapter
        // Single mode returns on tap, so Done is hidden there.
        binding.btnDone.visibility = if (isSingleSelect) View.GONE else View.VISIBLE
        binding.btnDone.setOnClickListener {
            // A new list of the ticked contacts, so the host's list is separate from this one.
            listener?.onContactsSelected(ArrayList(contacts.filter { it.isCheck }))
        }
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts()
        } else {
            // The answer arrives in onRequestPermissionsResult under this request code.
            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), REQUEST_READ_CONTACTS)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Contacts load only when the first grant result is a grant; a denial, an empty result or
        // another request code shows the empty message instead.
        if (requestCode == REQUEST_READ_CONTACTS && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            loadContacts()
        } else {
            binding.tvEmpty.visibility = View.VISIBLE
        }
    }

    /** Every phone number on the device with its contact's name and photo, sorted by name. */
    private fun loadContacts() {
        // Cleared first so that a second load does not repeat rows.
        contacts.clear()
        // The projection's order fixes the column indexes read below: 0 name, 1 number, 2 photo.
        requireContext().contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI
            ),
            null, null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Rows without a display name are skipped; number and photo may still be null.
                val name = cursor.getString(0) ?: continue
                contacts.add(ContactModel(name, cursor.getString(1), cursor.getString(2), false, null))
            }
        }
        // The order comes from ContactModel's own comparison.
        contacts.sort()
        // The empty message also shows when permission was granted but the device has no numbers.
        binding.tvEmpty.visibility = if (contacts.isEmpty()) View.VISIBLE else View.GONE
        adapter.notifyDataSetChanged()
    }

    /**
     * Initialised when the fragment is constructed, so it exists before onViewCreated attaches it.
     */
    private val adapter = object : RecyclerView.Adapter<ContactHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ContactHolder(ItemContactBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = contacts.size

        override fun onBindViewHolder(holder: ContactHolder, position: Int) {
            val contact = contacts[position]
            holder.binding.tvName.text = contact.name
            holder.binding.tvMobile.text = contact.mobile
            // The checkbox only shows in multi-select mode.
            holder.binding.cbSelect.visibility = if (isSingleSelect) View.GONE else View.VISIBLE
            holder.binding.cbSelect.isChecked = contact.isCheck
            holder.binding.root.setOnClickListener {
                if (isSingleSelect) {
                    listener?.onContactsSelected(arrayListOf(contact))
                } else {
                    // Flips the contact's own flag, which Done reads later, then rebinds the row
                    // at its current adapter position.
                    contact.isCheck = !contact.isCheck
                    notifyItemChanged(holder.bindingAdapterPosition)
                }
            }
        }
    }

    class ContactHolder(val binding: ItemContactBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private const val ARG_SINGLE_SELECT = "ARG_SINGLE_SELECT"
        /**
         * Only used to match this fragment's permission answer.
         */
        private const val REQUEST_READ_CONTACTS = 4101

        /** [isSingleSelect]: a tap returns one contact at once; false lets several be ticked. */
        @JvmStatic
        fun newInstance(isSingleSelect: Boolean): SelectContactsFragment =
            SelectContactsFragment().apply { arguments = Bundle().apply { putBoolean(ARG_SINGLE_SELECT, isSingleSelect) } }
    }
}
