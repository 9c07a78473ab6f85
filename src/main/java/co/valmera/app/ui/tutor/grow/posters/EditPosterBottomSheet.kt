/*
 * Lets the user edit a poster's heading, three titles and four tips, plus an organisation name and
 * a WhatsApp number. onViewCreated fills every field from the constructor values and shows or
 * hides each one by its flag. It then sets length limits and live counters, wires the save button
 * and fully expands the sheet after the first layout. On save, the trimmed heading, title and tip
 * texts are written into the given PosterItemModel in place, the sheet is dismissed, and the
 * listener gets that same model with the trimmed organisation and WhatsApp texts.
 */
package co.valmera.app.ui.tutor.grow.posters

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.data.model.grow.posters.PosterItemModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import co.valmera.app.ui.base.BaseBottomSheet
import databinding.EditPosterBinding

class EditPosterBottomSheet(
    val posterItemModel: PosterItemModel,
    val orgName: String,
    val phone: String,
    val editableFields: EditPosterActivity.EmptyFieldFlags
) : BaseBottomSheet() {

    /**
     * The poster passed here is the same instance given to the constructor, already updated with
     * the edited texts.
     */
    interface OnSaveListener {
        fun onSave(posterItem: PosterItemModel, orgName: String, whatsapp: String)
    }

    private var listener: OnSaveListener? = null
    /**
     * Must be called before save is tapped: without a listener, save still updates the model and
     * dismisses but reports nothing.
     */
    fun setListener(listener: OnSaveListener?) {
        this.listener = listener
    }

    /**
     * Assigned in onCreateView; every bind method reads it, so they may only run from
     * onViewCreated onward.
     */
    private lateinit var binding: EditPosterBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = EditPosterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindFields()
        bindSaveClick()
        expandSheetOnLayout(view)
    }

    /**
     * Each flag is true when that field is to be shown; hidden fields still hold the poster's
     * text, which save writes back.
     */
    private fun bindFields() = with(binding) {
        bindField(
            posterItemModel.heading,
            enterHeading, headingLayout, tvHeadingCharCount,
            editableFields.isHeadingEmpty
        )
        bindField(
            posterItemModel.title1,
            enterTitle1, title1Layout, tvText1,
            editableFields.isTitle1Empty
        )
        bindField(
            posterItemModel.title2,
            enterTitle2, title2Layout, tvText2,
            editableFields.isTitle2Empty
        )
        bindField(
            posterItemModel.title3,
            enterTitle3, title3Layout, tvText3,
            editableFields.isTitle3Empty
        )
        bindField(
            posterItemModel.tip_1,
            enterTip1, tips1Layout, tipText1,
            editableFields.isTip1Empty
        )
        bindField(
            posterItemModel.tip_2,
            enterTip2, tips2Layout, tipText2,
            editableFields.isTip2Empty
        )
        bindField(
            posterItemModel.tip_3,
            enterTip3, tips3Layout, tipText3,
            editableFields.isTip3Empty
        )
        bindField(
            posterItemModel.tip_4,
            enterTip4, tips4Layout, tipText4,
            editableFields.isTip4Empty
        )
        bindOptionalField(
            orgName,
            enterOrg, orgLayout,
            editableFields.isOrgNameEmpty
        )
        bindOptionalField(
            phone,
            enterWhatsapp, whatsAppLayout,
            editableFields.isWhatsappEmpty
        )
        // Runs after the fields are filled, so each counter starts from the loaded text, e.g. a
        // 12-character heading shows 12/40. Loaded text longer than its limit is kept, because the
        // filter only acts on later edits.
        setupCharacterLimit(enterHeading, tvHeadingCharCount, 40)
        setupCharacterLimit(enterTitle1, tvText1, 50)
        setupCharacterLimit(enterTitle2, tvText2, 50)
        setupCharacterLimit(enterTitle3, tvText3, 50)
        setupCharacterLimit(enterTip1, tipText1, 50)
        setupCharacterLimit(enterTip2, tipText2, 50)
        setupCharacterLimit(enterTip3, tipText3, 50)
        setupCharacterLimit(enterTip4, tipText4, 50)
        setupCharacterLimit(enterOrg, tvOrgName, 35)
        setupCharacterLimit(enterWhatsapp, tvWhatsAppNo, 23)
    }

    /**
     * Applies the limit, shows the current count, then keeps the counter in step with every edit.
     */
    private fun setupCharacterLimit(text: EditText, counter: TextView, maxLength: Int) {
        applyLengthFilter(text, maxLength)
        updateCharCount(counter, maxLength, text.text.length)
        text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                // The sequence is the whole text after the change, so its length is the new count,
                // e.g. typing into a 49-character tip shows 50/50 and the filter blocks the next
                // character.
                sequence?.length?.let { updateCharCount(counter, maxLength, it) }
            }
            override fun afterTextChanged(editable: Editable?) = Unit
        })
    }

    private fun applyLengthFilter(text: EditText, maxLength: Int) {
        val lengthFilter = InputFilter.LengthFilter(maxLength)
        // Replaces any filters the EditText already had with this single length filter.
        text.filters = arrayOf(lengthFilter)
    }

    private fun updateCharCount(view: TextView, maxLength: Int, length: Int) {
        view.text = "$length/$maxLength"
    }

    private fun bindField(
        value: String?,
        text: EditText,
        layout: View,
        counter: TextView,
        visible: Boolean
    ) {
        // Hidden fields are given their value as well, so save keeps the poster's own texts.
        when (visible) {
            true -> {
                text.visibility = View.VISIBLE
                layout.visibility = View.VISIBLE
                counter.visibility = View.VISIBLE
                text.setText(value)
            }
            false -> {
                layout.visibility = View.GONE
                text.visibility = View.GONE
                counter.visibility = View.GONE
                text.setText(value)
            }
        }
    }

    /**
     * Like bindField but takes no counter, so the counters for these two fields keep the
     * visibility from the layout.
     */
    private fun bindOptionalField(
        value: String?,
        text: EditText,
        layout: View,
        visible: Boolean
    ) {
        when (visible) {
            true -> {
                text.visibility = View.VISIBLE
                layout.visibility = View.VISIBLE
                text.setText(value)
            }
            false -> {
                layout.visibility = View.GONE
                text.visibility = View.GONE
                text.setText(value)
            }
        }
    }

    private fun bindSaveClick() {
        binding.saveButton.setOnClickListener {
            // Texts from hidden fields are written back too; because they were loaded from the
            // model, they stay unchanged apart from trimming.
            posterItemModel.heading = binding.enterHeading.text.toString().trim()
            posterItemModel.title1 = binding.enterTitle1.text.toString().trim()
            posterItemModel.title2 = binding.enterTitle2.text.toString().trim()
            posterItemModel.title3 = binding.enterTitle3.text.toString().trim()
            posterItemModel.tip_1 = binding.enterTip1.text.toString().trim()
            posterItemModel.tip_2 = binding.enterTip2.text.toString().trim()
            posterItemModel.tip_3 = binding.enterTip3.text.toString().trim()
            posterItemModel.tip_4 = binding.enterTip4.text.toString().trim()
            // The organisation name and WhatsApp number are not stored on the model; they reach
            // the listener only as arguments.
            val whatsapp = binding.enterWhatsapp.text.toString().trim()
            posterItemModel.id
            posterItemModel.type
            dismiss()
            listener?.onSave(posterItemModel, binding.enterOrg.text.toString().trim(), whatsapp)
        }
    }

    /** Expands sheet after layout inflates */
    private fun expandSheetOnLayout(view: View) {
        view.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The layout callback fires on every layout pass, so it removes itself first
                    // and expands the sheet just once.
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // The !! throws if the fragment has no dialog when the first layout happens.
                    val dialog = dialog as BottomSheetDialog?
                    val bottomSheet =
                        dialog!!.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
                    BottomSheetBehavior.from<View>(bottomSheet).apply {
                        state = BottomSheetBehavior.STATE_EXPANDED
                        // A peek height of 0 leaves no partly visible collapsed state, so the
                        // sheet is either fully open or out of view.
                        peekHeight = 0
                    }
                }
            }
        )
    }

    /**
     * Passes its arguments straight to the constructor; the listener is set separately through
     * setListener.
     */
    companion object Factory {
        fun create(
            posterItemModel: PosterItemModel,
            orgName: String,
            phone: String,
            editableFields: EditPosterActivity.EmptyFieldFlags
            ): EditPosterBottomSheet {
            return EditPosterBottomSheet(posterItemModel, orgName, phone, editableFields)
        }
    }

}
