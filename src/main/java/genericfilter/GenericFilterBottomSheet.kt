/*
 * Builds the filter form at runtime from the given GenericFilter list: a title for each filter,
 * then either two number fields for a range filter or one checkbox per option for the others.
 * Checkbox changes are written into the filter's selectedItems straight away, while range fields
 * are read only when Apply is pressed. Apply and Clear both hand the list to the FilterListener
 * and dismiss the sheet; Clear first resets every selection. The list is read in onViewCreated.
 */
package genericfilter

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The filter sheet of a course listing: each filter's options as ticks, a range as two numbers.
 * Ticks change the filters at once; Apply hands the list back to the listener, Clear unticks all.
 */
class GenericFilterBottomSheet : BottomSheetDialogFragment() {

    interface FilterListener {
        fun onFiltersApplied(filters: ArrayList<GenericFilter>)
    }

    /**
     * A shallow copy made by setFilters; the GenericFilter objects in it are the caller's own, so
     * ticks change the caller's filters too.
     */
    private var filters = ArrayList<GenericFilter>()
    private var listener: FilterListener? = null
    /**
     * Maps each range filter to its from and to fields so Apply can read them. GenericFilter does
     * not override equals, so keys match by identity.
     */
    private val rangeInputs = HashMap<GenericFilter, Pair<EditText, EditText>>()

    /** The sheet keeps its own list of the given filters, so the caller may clear its list when they come back. */
    fun setFilters(filters: ArrayList<GenericFilter>) {
        this.filters = ArrayList(filters)
    }

    fun setFilterListener(listener: FilterListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.layout_bottom_sheet_generic_filter, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val box = view.findViewById<LinearLayout>(R.id.filters_container)!!
        // Cleared because onViewCreated runs again when the view is recreated, and Apply must not
        // read fields from an old view.
        rangeInputs.clear()
        for (filter in filters) {
            box.addView(TextView(requireContext()).apply { text = filter.title })
            // The type is compared ignoring case, and a null or unknown type falls to the checkbox
            // branch.
            if (filter.type.equals("range", true)) {
                // A selectedMax of 0 means no range was chosen, so the fields show the filter's
                // full range; e.g. min 0 and max 5000 with nothing chosen shows 0 and 5000.
                val from = numberInput(if (filter.selectedMax != 0) filter.selectedMin else filter.min)
                val to = numberInput(if (filter.selectedMax != 0) filter.selectedMax else filter.max)
                box.addView(from)
                box.addView(to)
                rangeInputs[filter] = Pair(from, to)
            } else {
                // Collects every checkbox of this filter, so a radio tick can untick its siblings.
                val boxes = ArrayList<CheckBox>()
                filter.options?.forEach { option ->
                    box.addView(CheckBox(requireContext()).apply {
                        boxes.add(this)
                        text = option.name
                        // The checked state is set before the listener is attached, so restoring
                        // ticks does not write to selectedItems.
                        isChecked = filter.selectedItems.containsKey(option.id)
                        setOnCheckedChangeListener { button, checked ->
                            // A radio filter keeps one option at a time.
                            if (checked && filter.type.equals("radio", true)) {
                                // Unticking the siblings fires their listeners, which remove their
                                // ids; clear then empties the map before this option's id is put
                                // back.
                                boxes.forEach { if (it !== button) it.isChecked = false }
                                filter.selectedItems.clear()
                            }
                            if (checked) filter.selectedItems[option.id] = option else filter.selectedItems.remove(option.id)
                        }
                    })
                }
            }
        }
        // Clear resets every filter, including range ones, and applies the result at once instead
        // of only clearing the form.
        view.findViewById<View>(R.id.btn_clear)!!.setOnClickListener {
            filters.forEach {
                it.selectedItems.clear()
                it.selectedMin = 0
                it.selectedMax = 0
            }
            listener?.onFiltersApplied(filters)
            dismiss()
        }
        view.findViewById<View>(R.id.btn_apply)!!.setOnClickListener {
            // A blank or non-numeric field falls back to the filter's min or max. An untouched
            // range is saved as well, so after Apply its selectedMax equals the filter's max, e.g.
            // 5000, and is no longer 0.
            for ((filter, inputs) in rangeInputs) {
                filter.selectedMin = inputs.first.text.toString().toIntOrNull() ?: filter.min
                filter.selectedMax = inputs.second.text.toString().toIntOrNull() ?: filter.max
            }
            listener?.onFiltersApplied(filters)
            dismiss()
        }
    }

    /**
     * Gives a number-only keyboard, and the field starts with the given value as text.
     */
    private fun numberInput(value: Int) = EditText(requireContext()).apply {
        inputType = InputType.TYPE_CLASS_NUMBER
        setText(value.toString())
    }
}
