/*
 * Binds one editable profile field row in a list, showing either a text/spinner/radio/date input
 * block or a document upload block. Each edit is reported through changeCallback with the row's
 * adapter position and flags for a date or "other" text. Spinner and radio options arrive as JSON
 * array strings and are rebuilt on every populate call. Reupload opens a bottom sheet built once
 * in init, and its document and image choices pass a storage permission check on API 29 and below
 * before the listener is asked to start a picker for this row.
 */
package co.valmera.app.ui.common.edituserprofile

import android.Manifest
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog

import co.valmera.app.ValmeraApplication
import co.valmera.app.R

import u9.EditProfileView

import utils.ViewUtils

import utils.AppConstants
import utils.DateUtils

import dialogs.DatePickerFragment

import java.util.Calendar

import org.json.JSONArray

/**
 * changeCallback gets isDate true only from the date picker and isOther true only from the
 * free-text "other" input; every other path passes false for both.
 */
class ProfileFieldViewHolder(
    root: View,
    val listener: EditProfileView,
    private val activity: EditUserProfile,
    val changeCallback: (position: Int, value: String, isDate: Boolean, isOther: Boolean) -> Unit
) : RecyclerView.ViewHolder(root), View.OnClickListener {

    /**
     * Each lookup uses !!, so the row layout must contain all of these ids or construction throws.
     */
    val listIcon = root.findViewById<AppCompatImageView>(R.id.list_icon)!!
    val titleView = root.findViewById<AppCompatTextView>(R.id.title)!!
    val valueInput = root.findViewById<AppCompatEditText>(R.id.value)!!
    val mandatoryTitleView = root.findViewById<AppCompatTextView>(R.id.mandatoryTitle)!!
    val documentUploadButton = root.findViewById<AppCompatButton>(R.id.documentUploadButton)!!
    val reuploadView = root.findViewById<AppCompatTextView>(R.id.reupload)!!
    val deleteView = root.findViewById<AppCompatTextView>(R.id.delete)!!
    val inputLayout: LinearLayoutCompat = root.findViewById(R.id.inputLayout)!!
    val spinner: Spinner = root.findViewById(R.id.spinner)!!
    val otherInput: AppCompatEditText = root.findViewById(R.id.et_spinner)!!
    private val countryCodeLayout: LinearLayoutCompat = root.findViewById(R.id.countryCodeLayout)!!
    private val documentUploadLayout = root.findViewById<LinearLayoutCompat>(R.id.documentUploadLayout)!!
    val radioLayout = root.findViewById<HorizontalScrollView>(R.id.radioLayout)!!
    private val radioGroup = root.findViewById<RadioGroup>(R.id.radio)!!
    val datePickerView = root.findViewById<AppCompatTextView>(R.id.datePicker)!!
    val titleToolTipIcon: ImageView = root.findViewById(R.id.iv_title_tool_tip)!!
    /**
     * Assigned by initBottomSheet, which init calls, so it is set before any click can reach
     * onClick.
     */
    lateinit var bottomSheetDialog: BottomSheetDialog

    /**
     * On API 29 and below, READ_EXTERNAL_STORAGE must already be granted. If it is not, the
     * activity requests it with the gallery request code and this call does not open the picker.
     * Newer versions go straight to the picker.
     */
    fun pickImage() {
        activity.hideKeyboard()
        // Storage permission is only requested up to API 29
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if(activity.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)){
                openImagePicker()
            }else{
                activity.requestAppPermissions(EditUserProfile.RUNTIME_PERMISSION_REQUEST_CODE_GALLERY, *activity.presenter.getPermissions(Manifest.permission.READ_EXTERNAL_STORAGE))
            }
        } else {
            openImagePicker()
        }
    }

    /**
     * Same permission gate as pickImage, but it ends in the document picker.
     */
    fun pickDocument() {
        activity.hideKeyboard()
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) openDocumentPicker() else {
            if(activity.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)){
                openDocumentPicker()
            }else{
                activity.requestAppPermissions(EditUserProfile.RUNTIME_PERMISSION_REQUEST_CODE_GALLERY, *activity.presenter.getPermissions(Manifest.permission.READ_EXTERNAL_STORAGE))
            }
        }
    }

    fun openImagePicker() {
        // Passing the position lets the listener attach the chosen file to the right field.
        listener.onPhotoPickRequested(absoluteAdapterPosition)
    }

    fun openDocumentPicker() {
        listener.onDocumentPickRequested(absoluteAdapterPosition)
    }

    /**
     * Labels start with the placeholder when it is non-empty, so keyOffset is 0 or 1. For example,
     * placeholder "Select" with options A and Others and saved value "Others" gives labels
     * [Select, A, Others], keyOffset 1 and selectedIndex 2.
     */
    fun populateSpinner(
        valuesString: String?,
        selectedValue: String?,
        key: String?,
        placeHolder: String
    ) {
        // valuesString must parse as a JSON array of objects that each have a "value" string, or a
        // JSONException is thrown.
        val jsonArray = JSONArray(valuesString)

        var selectedIndex = 0
        val labels = mutableListOf<String>()
        val keyArray = mutableListOf<String>()

        if (ViewUtils.isNotEmpty(placeHolder))
            labels.add(placeHolder)
        val keyOffset = labels.size
        // Checks for an exact match of the saved value. If none matches, the "indian" fallback
        // below applies, and if that also misses, selectedIndex stays 0: the placeholder, or the
        // first option when there is no placeholder.
        val savedListed = (0 until jsonArray.length()).any { jsonArray.getJSONObject(it).getString("value") == selectedValue }

        for (i in 0 until jsonArray.length()) {
            val label = jsonArray.getJSONObject(i).getString("value")
            // The saved value gets preselected, or an "indian" option when the saved value is not listed
            val isOptionSelected = label == selectedValue || (!savedListed && label.lowercase() == "indian")

            if (isOptionSelected) {
                // When several options match, the last one wins, because the loop keeps
                // overwriting selectedIndex.
                selectedIndex = i + keyOffset
                otherInput.visibility =
                    ViewUtils.toVisibility(
                        key.equals(
                            "reason_of_change",
                            true
                        ) && label.equals("others", true)
                    )
            }

            labels.add(label)
            // keyArray only gets entries for options that carry a "key". It is indexed by label
            // position minus keyOffset.
            if (jsonArray.getJSONObject(i).has("key")) {
                val pgType = jsonArray.getJSONObject(i).getString("key")
                keyArray.add(pgType)
            }
        }

        val spinnerAdapter =
            ArrayAdapter(
                ValmeraApplication.appContext,
                android.R.layout.simple_spinner_dropdown_item,
                labels.toList()
            )
        spinner.adapter = spinnerAdapter
        // The selection is set before the listener is attached, so this call does not go through
        // it. The initial gateway is reported directly just below.
        spinner.setSelection(selectedIndex)

        // The placeholder position, 0 when keyOffset is 1, fails the first check, so it never
        // reports a gateway.
        if (selectedIndex >= keyOffset && ViewUtils.isValidIndex(keyArray.size, selectedIndex - keyOffset)) {
            listener.onPaymentGatewaySelected(keyArray[selectedIndex - keyOffset])
        }

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                if (position >= keyOffset && ViewUtils.isValidIndex(keyArray.size, position - keyOffset)) {
                    listener.onPaymentGatewaySelected(keyArray[position - keyOffset])
                }

                when {
                    // For "others" under reason_of_change, the reported value is the current free
                    // text, not the label itself.
                    key.equals("reason_of_change", true) &&
                            labels[position].equals("others", true) -> {
                        otherInput.visibility = View.VISIBLE
                        changeCallback(
                            absoluteAdapterPosition,
                            otherInput.text?.trim().toString(),
                            false,
                            false
                        )
                    }
                    else -> {
                        otherInput.visibility = View.GONE
                        // Picking the placeholder reports an empty string, which clears the
                        // field's value.
                        val value =
                            if (labels[position].equals(
                                    placeHolder,
                                    true
                                )
                            ) "" else labels[position]
                        changeCallback(
                            absoluteAdapterPosition,
                            value,
                            false,
                            false
                        )
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
    }

    /**
     * Doc, image and cancel clicks are routed by view id into this holder's onClick. The sheet is
     * inflated without a parent.
     */
    fun initBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(activity)
        val sheetView = LayoutInflater.from(itemView.context)
            .inflate(R.layout.layout_bottom_sheet_attach, null)
        val audioOption: TextView = sheetView.findViewById(R.id.tv_attach_audio)!!
        val docOption: TextView = sheetView.findViewById(R.id.tv_attach_doc)!!
        val imageOption: TextView = sheetView.findViewById(R.id.tv_attach_image)!!
        val cancelBtn: TextView = sheetView.findViewById(R.id.tv_cancel)!!

        audioOption.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audiotrack, 0, 0, 0)
        docOption.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_doc_black, 0, 0, 0)
        imageOption.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_black, 0, 0, 0)

        docOption.setOnClickListener(this)
        imageOption.setOnClickListener(this)
        cancelBtn.setOnClickListener(this)

        bottomSheetDialog.setContentView(sheetView)
    }

    fun showInputForType(type: String?) {
        // Both blocks are hidden first, because a reused holder may still show the other one. Any
        // type other than DOCUMENT_UPLOAD, null included, ends with the input block visible.
        inputLayout.visibility = View.GONE
        documentUploadLayout.visibility = View.GONE

        if (type == AppConstants.FieldType.DOCUMENT_UPLOAD.value)
            documentUploadLayout.visibility = View.VISIBLE
        else {
            inputLayout.visibility = View.VISIBLE
        }
    }

    fun populateRadioOptions(radioOptionsString: String?, selectedValue: String?) {
        // The group is cleared first, so a reused holder never keeps buttons from an earlier
        // binding.
        val radioOptionsJsonArray = JSONArray(radioOptionsString)
        radioGroup.clearCheck()
        radioGroup.removeAllViews()
        for (index in 0 until radioOptionsJsonArray.length()) {
            val optionItem = radioOptionsJsonArray.getJSONObject(index)
            val radioButton = RadioButton(radioGroup.context)
            radioButton.text = optionItem.getString("label")
            radioButton.tag = optionItem.getString("value")
            // Id built from the holder position and the option index
            radioButton.id = (adapterPosition * 10) + index
            // The saved value is matched against the label, ignoring case, while a selection
            // reports the tag, which holds the "value" field.
            val isOptionSelected = optionItem.getString("label").equals(
                selectedValue,
                true
            )
            radioButton.isChecked = isOptionSelected
            radioGroup.addView(radioButton)
        }
    }

    init {
        // setText also triggers this watcher, so a value set during binding is reported back as
        // well.
        valueInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                changeCallback(absoluteAdapterPosition, s.toString(), false, false)
            }

            override fun afterTextChanged(s: Editable?) {}
        })


        // This watcher reports in afterTextChanged and marks the value as the "other" free text.
        otherInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                changeCallback(absoluteAdapterPosition, s.toString(), false, true)
            }
        })

        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            val selectedRadioButton: RadioButton? = root.findViewById(checkedId)
            if (selectedRadioButton != null)
                changeCallback(
                    absoluteAdapterPosition,
                    selectedRadioButton.tag.toString(),
                    false,
                    false
                )
        }

        // This holder is the single click listener for row views and sheet views. onClick tells
        // them apart by id.
        reuploadView.setOnClickListener(this)
        datePickerView.setOnClickListener(this)
        deleteView.setOnClickListener(this)
        initBottomSheet()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.datePicker -> {
                val datePicker = DatePickerFragment()
                // Month 0 is January, so the earliest selectable date is 1 January 1900, and the
                // latest is now.
                val minDate = Calendar.getInstance().apply {
                    set(1900, 0, 1, 0, 0, 0)
                }.timeInMillis
                datePicker.apply {
                    setMinDate(minDate)
                    setMaxDate(System.currentTimeMillis())
                    setOnDateSetListener { year, month, dayOfMonth ->
                        val calendar = Calendar.getInstance()
                        // set keeps the current time of day. The month is zero-based, in the same
                        // form the picker returns it.
                        calendar.set(year, month, dayOfMonth)
                        val date = DateUtils.format(calendar.time, DateUtils.DATE_FORMAT)
                        // A date that DateUtils cannot format is dropped without calling back.
                        if (date != null) {
                            changeCallback(
                                absoluteAdapterPosition,
                                date,
                                true,
                                false
                            )
                        }
                    }
                }.show(activity.supportFragmentManager, DatePickerFragment.TAG)
            }

            R.id.delete -> listener.onFileRemoved(adapterPosition)

            // This only shows the sheet; choosing document or image there dismisses it and then
            // starts the matching pick flow.
            R.id.reupload -> bottomSheetDialog.show()

            R.id.tv_attach_doc -> {
                bottomSheetDialog.dismiss()
                pickDocument()
            }

            R.id.tv_attach_image -> {
                bottomSheetDialog.dismiss()
                pickImage()
            }

            R.id.tv_cancel -> {
                bottomSheetDialog.dismiss()
            }
        }
    }
}
