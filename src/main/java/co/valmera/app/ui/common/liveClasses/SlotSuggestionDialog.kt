/*
 * Builds a bottom sheet that opens fully expanded and cannot be closed by touching outside it or
 * by dragging. It then fills the sheet from the suggestion data model passed to the constructor.
 * Back and the cross button close it through dismissDialog. The next-day button closes it and then
 * calls the optional SuggestionCallback.
 */
package co.valmera.app.ui.common.liveClasses

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.ui.base.BaseBottomSheetDialogFragment
import co.valmera.app.data.model.liveClasses.SlotsLiveClassSuggestionDataModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import databinding.FragmentSlotSuggestionBinding
import co.valmera.app.ui.common.liveClasses.SlotSuggestionsAdapter
import utils.isTrue
import utils.orFalse
import utils.show

/**
 * Bottom sheet listing suggested slots. When the list is empty, it shows the empty-state text and,
 * if allowed, a button to move to the next day. The defaults let the fragment manager re-create it;
 * the re-created sheet has no suggestions to list.
 */
class SlotSuggestionDialog(private val suggestionDataModel: SlotsLiveClassSuggestionDataModel = SlotsLiveClassSuggestionDataModel(),
                           private val callback: SuggestionCallback? = null) : BaseBottomSheetDialogFragment() {

    companion object {
        const val COLUMN_COUNT = 8
    }

    private lateinit var binding: FragmentSlotSuggestionBinding
    /**
     * Stays null when the data model has no suggestion list, and the RecyclerView then has no
     * adapter.
     */
    private var suggestionsAdapter: SlotSuggestionsAdapter? = null

    interface SuggestionCallback {
        fun onShowNextDay()
    }

    private fun dismissDialog() {
        dismiss()
    }

    private fun setupViews() {
        with(binding) {
            rvSuggestions.setHasFixedSize(true)
            rvSuggestions.layoutManager = LinearLayoutManager(requireContext())

            suggestionDataModel.suggestionsList?.let {
                suggestionsAdapter = SlotSuggestionsAdapter(it)
                rvSuggestions.adapter = suggestionsAdapter
            }

            // The empty-state text and the optional next-day button are set up only when the
            // suggestion list is empty; otherwise only the list is shown.
            if (suggestionDataModel.suggestionsList?.isEmpty().orFalse()) {
                llSlotsAvailable.show()
                tvNoSlot.text = suggestionDataModel.emptyStateText
                tvNoSlot.show()

                if (suggestionDataModel.showNextButton.isTrue()) {
                    tvTomorrowSlots.text = suggestionDataModel.buttonText
                    tvTomorrowSlots.show()

                    tvTomorrowSlots.setOnClickListener {
                        // The sheet is dismissed before the host is told to move to the next day.
                        dismissDialog()
                        callback?.onShowNextDay()
                    }
                }
            }

            clCross.setOnClickListener {
                dismissDialog()
            }

        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = BottomSheetDialog(requireContext(), theme)
        // Because the dialog is not cancelable, back would not close it. The key listener below
        // closes the sheet on back and returns true to consume the key.
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.setOnKeyListener { _, keyCode, _ ->
            return@setOnKeyListener if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissDialog()
                true
            } else
                false
        }
        bottomSheetDialog.setCanceledOnTouchOutside(false)

        // isHideable set to false keeps the sheet from being dragged away, and STATE_EXPANDED
        // opens it at full height.
        bottomSheetDialog.behavior.apply {
            isHideable = false
            state = BottomSheetBehavior.STATE_EXPANDED
        }

        return bottomSheetDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // setupViews reads the binding, so it runs right after inflation.
        binding = FragmentSlotSuggestionBinding.inflate(inflater, container, false)
        setupViews()
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
