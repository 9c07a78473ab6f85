/*
 * Binds each saved delivery address to a row with a name, a single joined address line, a mobile
 * number and a default radio. Nothing is decided here: each tap is passed up through
 * AddressFormListener, and the screen changes its list and hands it back through updateList.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import databinding.ItemShipmentAddressBinding
import utils.ViewUtils

/** The user's delivery addresses: pick the default (radio), edit or delete each. */
class AddressAdapter(
    private val addresses: ArrayList<ShipmentAddressModel>,
    private val listener: AddressFormListener
) : RecyclerView.Adapter<AddressAdapter.AddressViewHolder>() {

    interface AddressFormListener {
        fun onEditAddress(address: ShipmentAddressModel)
        fun onDefaultAddressSelected(position: Int)
        fun onDeleteClick(addressId: Int)
    }

    class AddressViewHolder(val binding: ItemShipmentAddressBinding) : RecyclerView.ViewHolder(binding.root)

    /** Shows the list the screen holds (the default flags change in it). */
    fun updateList(list: ArrayList<ShipmentAddressModel>) {
        addresses.clear()
        addresses.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AddressViewHolder(ItemShipmentAddressBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        val address = addresses[position]
        holder.binding.tvName.text = address.name
        // Only non-blank parts are joined, and a null or zero pin code is dropped, so address1
        // "A", address2 null, city "B", pin 0 shows "A, B".
        holder.binding.tvAddress.text = listOf(address.address1, address.address2, address.landmark, address.city,
            address.state, address.pinCode?.takeIf { it > 0 }?.toString())
            .filter { !it.isNullOrBlank() }.joinToString(", ")
        holder.binding.tvMobile.text = address.mobile
        holder.binding.rbDefault.isChecked = ViewUtils.isTrue(address.isDefault)
        // The position is read when the click happens, not when the row was bound, so it stays
        // correct after rows move; it can be RecyclerView.NO_POSITION if the row was removed
        // first.
        holder.binding.rbDefault.setOnClickListener { listener.onDefaultAddressSelected(holder.bindingAdapterPosition) }
        // Edit receives the whole model and delete receives only the id, while the default radio
        // receives a list index.
        holder.binding.ivEdit.setOnClickListener { listener.onEditAddress(address) }
        holder.binding.ivDelete.setOnClickListener { listener.onDeleteClick(address.addressId) }
    }

    override fun getItemCount() = addresses.size
}
