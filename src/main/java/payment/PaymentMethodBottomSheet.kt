/*
 * Shows the checkout's payment methods in a bottom sheet, one row each with the method's name and
 * image. The tapped method goes to the CheckoutListener given at construction, and then the sheet
 * closes. The list and the listener are held as constructor fields, so the adapter reads them
 * directly.
 */
package payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.bundlerecommendation.GatewayMethodModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import common.CheckoutListener
import databinding.BottomSheetPaymentMethodsBinding
import databinding.ItemPaymentMethodBinding
import utils.ImageLoader

/** Lists the checkout's payment methods; the one tapped goes to the listener and the sheet closes. */
class PaymentMethodBottomSheet(
    private val listener: CheckoutListener,
    private val methods: ArrayList<GatewayMethodModel>?
) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BottomSheetPaymentMethodsBinding.inflate(inflater, container, false)
        binding.rvMethods.layoutManager = LinearLayoutManager(requireContext())
        // A null method list shows an empty sheet rather than failing.
        binding.rvMethods.adapter = MethodAdapter(methods ?: ArrayList())
        return binding.root
    }

    /**
     * This is an inner class so that a row's click can reach the sheet's listener and its dismiss.
     */
    private inner class MethodAdapter(private val items: List<GatewayMethodModel>) :
        RecyclerView.Adapter<MethodAdapter.Holder>() {

        inner class Holder(val binding: ItemPaymentMethodBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemPaymentMethodBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val method = items[position]
            holder.binding.tvMethodName.text = method.methodName
            // The image is loaded again on every bind, because rows are recycled between methods
            // as the list scrolls.
            ImageLoader.loadImage(holder.binding.ivMethod, method.imageUrl)
            // The listener hears the method before dismiss, so it gets the choice even though the
            // sheet closes right after.
            holder.binding.root.setOnClickListener {
                listener.onPaymentMethodSelected(method)
                dismiss()
            }
        }
    }
}
