/*
 * Creates a new OptionsSheet fragment on each call and fills its fields before showing it. The
 * sheet's adapter reads those fields when its view is built. A tapped row calls the listener with
 * the option and the extra text. The helper keeps only the latest sheet so that dismiss can close
 * it.
 */
package bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.ItemBottomSheetOptionBinding
import databinding.LayoutBottomSheetOptionsBinding

/**
 * Shows a bottom sheet of options (icon and title) over the screen of [fragmentManager] and tells
 * [listener] which one was tapped, with the extra text the sheet was shown with. A tap leaves the
 * sheet open; the screen closes it with [dismiss].
 */
class BottomSheetHelper(private val fragmentManager: FragmentManager, private val listener: BottomSheetActionListener) {

    /**
     * Holds only the most recently shown sheet. A second showBottomSheet replaces this reference
     * without closing the first sheet.
     */
    private var sheet: OptionsSheet? = null

    fun showBottomSheet(options: ArrayList<MyBottomSheetDTO>, extra: String?) {
        // The fields are set before show so that onCreateView finds them. They are plain fields,
        // not arguments, so a sheet re-created by the fragment manager comes back with no options
        // and no listener.
        sheet = OptionsSheet().also {
            it.options = options
            it.extra = extra
            it.listener = listener
            it.show(fragmentManager, TAG)
        }
    }

    fun dismiss() {
        // Closes the sheet even after the host's state has been saved, and does nothing when no
        // sheet is held.
        sheet?.dismissAllowingStateLoss()
        sheet = null
    }

    class OptionsSheet : BottomSheetDialogFragment() {
        var options: List<MyBottomSheetDTO> = emptyList()
        var extra: String? = null
        var listener: BottomSheetActionListener? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val binding = LayoutBottomSheetOptionsBinding.inflate(inflater, container, false)
            binding.rvBottomSheetOptions.layoutManager = LinearLayoutManager(requireContext())
            binding.rvBottomSheetOptions.adapter = OptionsAdapter()
            // Cancel closes the sheet without calling the listener, and the helper's reference
            // stays set until dismiss is called.
            binding.tvCancel.setOnClickListener { dismiss() }
            return binding.root
        }

        private inner class OptionsAdapter : RecyclerView.Adapter<OptionsAdapter.Holder>() {
            inner class Holder(val binding: ItemBottomSheetOptionBinding) : RecyclerView.ViewHolder(binding.root)

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                Holder(ItemBottomSheetOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

            override fun getItemCount() = options.size

            override fun onBindViewHolder(holder: Holder, position: Int) {
                val option = options[position]
                holder.binding.tvOptionTitle.text = option.title
                // The icon is set only when the option carries a resource id.
                option.image?.let { holder.binding.ivOptionIcon.setImageResource(it) }
                // A tap reports the option but does not close the sheet.
                holder.itemView.setOnClickListener { listener?.onBottomSheetItemClick(option, extra) }
            }
        }
    }

    companion object {
        const val TAG = "BottomSheetHelper"
    }
}
