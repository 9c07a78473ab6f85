/*
 * Collects a shipping address in a form and sends it to AddAddressViewModel, either as a new
 * address or as an update of the one passed in the EDIT_ADDRESS extra. onCreate wires the toolbar,
 * text watchers and state row, then reads the STATE_ADDRESS JSON list and any address to edit, and
 * only after that builds the state picker bottom sheet, which depends on that list. Submit is
 * enabled through updateSubmitState as the form fills, by toggling the default checkbox in edit
 * mode, or by choosing a state. The view model's LiveData drives the loading display, and on
 * success with a valid id the activity returns ADDRESS_ID to its caller and finishes.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Resource
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import common.Status
import jc.AddAddressViewModel
import jc.AddShipmentResponse
import utils.ViewUtils
import utils.AppConstants
import databinding.ActivityAddAddressBinding

class AddAddressActivity : BaseActivity(), AddressTextWatcher.AddressFormListener {
    private lateinit var binding: ActivityAddAddressBinding
    private lateinit var viewModel: AddAddressViewModel
    /**
     * Stays null until setupStatePicker finds a state list; every use goes through ?., so without
     * a list a tap on the state row does nothing.
     */
    private var stateBottomSheet: BottomSheetDialog? = null
    private var selectedState = GetOverviewModel.States()
    private var overviewCourse = GetOverviewModel.OverViewCourseModel()
    /**
     * Non-null means edit mode, which changes the title, which view model call submit makes, and
     * how picking a state enables submit.
     */
    private var editAddress: ShipmentAddressModel? = null

    companion object {
        /**
         * Visibility value passed to the picker sheet's checkbox and bottom button to hide them.
         */
        private const val GONE = 8
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddAddressBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this, vmFactory)[AddAddressViewModel::class.java]
        setupToolbar()
        setupListeners()

        if (intent.hasExtra("STATE_ADDRESS")) {
            // Gson parses the extra as a JSON list of States and the result is cast to ArrayList;
            // it is stored on overviewCourse so setupStatePicker can read it.
            val type = object : TypeToken<List<GetOverviewModel.States?>?>() {}.type
            val stateModel = Gson().fromJson<Any>(
                intent.getStringExtra("STATE_ADDRESS"),
                type
            ) as ArrayList<GetOverviewModel.States>
            overviewCourse.states = stateModel
        }
        if (intent.hasExtra("EDIT_ADDRESS")) {
            // The text watchers are already attached by setupListeners at this point, so the
            // setText calls in populateEditFields run with them in place.
            editAddress = intent.getParcelableExtra("EDIT_ADDRESS")
            populateEditFields()
        }
        // Must run after the STATE_ADDRESS parsing above, because it reads overviewCourse.states
        // once and builds the sheet only from that.
        setupStatePicker()
        observeViewModel()
        // Submit starts in whatever state the layout gives it; it only changes once a watched
        // field is edited, the default box is toggled in edit mode, or a state is picked.
        binding.btnSubmit.setOnClickListener { view: View ->
            submitAddress(
                view
            )
        }
    }

    private fun populateEditFields() {
        editAddress?.let { shipmentAddressModel ->
            supportActionBar?.title = getString(R.string.edit_your_address)
            // This title replaces the add title that setupToolbar set earlier in onCreate.
            binding.apply {
                etName.setText(shipmentAddressModel.name)
                etAddress1.setText(shipmentAddressModel.address1)
                etAddress2.setText(shipmentAddressModel.address2)
                etLandmark.setText(shipmentAddressModel.landmark)
                etCity.setText(shipmentAddressModel.city)
                // A null pin code stays null here rather than becoming text.
                etPinCode.setText(shipmentAddressModel.pinCode?.toString())
                etMobile.setText(shipmentAddressModel.mobile)
                tvState.setText(shipmentAddressModel.state)
                binding.cbSetDefault.isChecked = ViewUtils.isYes(shipmentAddressModel.isDefault)
                // The listener is attached only after the stored default is restored, so restoring
                // it does not enable submit; in add mode the box has no listener at all.
                binding.cbSetDefault.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
                    onDefaultCheckChanged(
                        buttonView,
                        isChecked
                    )
                }
            }
        }
    }

    /**
     * Both arguments are ignored, so any toggle, even one back to the original value, enables
     * submit.
     */
    private fun onDefaultCheckChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        binding.btnSubmit.apply {
            isClickable = true
            isEnabled = true
            setBackgroundResource(R.drawable.rounded_blue_corner_bg)
        }
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            setNavigationIcon(R.drawable.ic_arrow_back)
            setSupportActionBar(this)
            supportActionBar?.title = getString(R.string.add_your_address)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            // The toolbar arrow goes through onBackPressed, so it behaves like the system back
            // action.
            setNavigationOnClickListener { view: View? -> navigateBack(view) }
        }
    }

    private fun setupListeners() {
        binding.layoutState.setOnClickListener { view: View ->
            onShowStatePickerClick(
                view
            )
        }
        bindTextWatchers()
    }

    /**
     * Each field, including the optional address2 and landmark, gets its own watcher instance with
     * this activity as its listener.
     */
    private fun bindTextWatchers() {
        binding.apply {
            etName.addTextChangedListener(AddressTextWatcher(this@AddAddressActivity))
            etAddress1.addTextChangedListener(AddressTextWatcher(this@AddAddressActivity))
            etAddress2.addTextChangedListener(AddressTextWatcher(this@AddAddressActivity))
            etLandmark.addTextChangedListener(AddressTextWatcher(this@AddAddressActivity))
            etCity.addTextChangedListener(AddressTextWatcher(this@AddAddressActivity))
            etMobile.addTextChangedListener(AddressTextWatcher(this@AddAddressActivity))
            etPinCode.addTextChangedListener(AddressTextWatcher(this@AddAddressActivity))
        }
    }

    private fun navigateBack(view: View?) {
        onBackPressed()
    }

    private fun onShowStatePickerClick(view: View?) {
        showStatePicker()
    }

    /**
     * Address2 and landmark are not required; for example, name, address1, city, state, pin and
     * mobile all filled with landmark empty still enables submit.
     */
    override fun updateSubmitState() {
        if (ViewUtils.isNotEmpty(binding.etName.text.toString())
            && ViewUtils.isNotEmpty(binding.etAddress1.text.toString())
            && ViewUtils.isNotEmpty(binding.etCity.text.toString())
            && ViewUtils.isNotEmpty(binding.tvState.text.toString())
            && ViewUtils.isNotEmpty(binding.etPinCode.text.toString())
            && ViewUtils.isNotEmpty(binding.etMobile.text.toString())
        ) {
            binding.btnSubmit.apply {
                isClickable = true
                isEnabled = true
                setBackgroundResource(R.drawable.rounded_blue_corner_bg)
            }
        } else {
            // The disabled style uses a different drawable from the enabled one.
            binding.btnSubmit.apply {
                isClickable = false
                isEnabled = false
                setBackgroundResource(R.drawable.rounded_corner_blue_bg)
            }
        }
    }

    private fun submitAddress(view: View?) {
        // The checkbox maps to the YES or NO value of AppConstants.YesNo.
        val isDefault =
            if (binding.cbSetDefault.isChecked) AppConstants.YesNo.YES.value else AppConstants.YesNo.NO.value
        // -1 marks a missing pin code
        val pinCode =
            if (ViewUtils.isNotEmpty(binding.etPinCode.text.toString())) binding.etPinCode.text.toString()
                .toInt() else -1

        // Arguments are positional: name, address1, address2, landmark, city, state, pin code,
        // mobile and default flag. The state comes from the tvState text, so an address being
        // edited keeps its stored state name unless a new one is picked.
        val addShipmentAddressModel = AddShipmentAddressModel(
            binding.etName.text.toString(),
            binding.etAddress1.text.toString(),
            binding.etAddress2.text.toString(),
            binding.etLandmark.text.toString(),
            binding.etCity.text.toString(),
            binding.tvState.text.toString(),
            pinCode,
            binding.etMobile.text.toString(),
            isDefault
        )

        if (editAddress != null) {
            // An update is sent with the addressId of the address received in EDIT_ADDRESS.
            viewModel.updateAddress(addShipmentAddressModel, editAddress!!.addressId)
        } else {
            viewModel.addAddress(addShipmentAddressModel)
        }
    }

    private fun observeViewModel() {
        viewModel.addressLiveData.observe(this) { resource: Resource<AddShipmentResponse> ->
            when (resource.status) {
                Status.LOADING -> showLoading()

                Status.SUCCESS -> {
                    hideLoading()
                    // The server message is shown before the id check, so it appears even when the
                    // activity stays open.
                    if (resource.data != null) resource.data!!.message?.let { showMessage(it) }
                    if (resource.data != null) {
                        resource.data!!.data?.let { address ->
                            if (ViewUtils.isValidId(address.addressId)) {
                                val data = Intent()
                                data.putExtra("ADDRESS_ID", address.addressId)
                                setResult(RESULT_OK, data)
                                finish()
                            }
                        }
                    }
                }

                // An error only hides the loading display, leaving the entered values in place for
                // another try.
                Status.ERROR -> hideLoading()

                else -> {}
            }
        }
    }

    private fun setupStatePicker() {
        val countries = overviewCourse.states
        // The sheet, its adapter and its listeners are built once here and reused on every open.
        countries?.let {
            val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_state_picker, null)
            stateBottomSheet = BottomSheetDialog(this)
            val rvCountry = view.findViewById<RecyclerView>(R.id.rv_country)!!
            val ivClose = view.findViewById<ImageView>(R.id.iv_close)!!
            val btnBottom = view.findViewById<Button>(R.id.btn_bottom)!!
            val cbSetDef = view.findViewById<CheckBox>(R.id.cb_set_def)!!
            cbSetDef.visibility = GONE
            btnBottom.visibility = GONE

            // The same list is passed as both the full and the shown list, with no state
            // preselected.
            val adapter = StatePickerAdapter(
                stateList = countries,
                stateShownList = countries,
                stateSelectedId = null,
                listener = object : StatePickerAdapter.StateSelectListener {
                    override fun onStateSelected(state: GetOverviewModel.States) {
                        selectedState = state
                        binding.tvState.text = state.name
                        // In edit mode changing the state alone enables submit; when adding, the
                        // form is validated again now that the state is set.
                        if (editAddress != null) {
                            binding.btnSubmit.apply {
                                isClickable = true
                                isEnabled = true
                                setBackgroundResource(R.drawable.rounded_blue_corner_bg)
                            }
                        } else {
                            updateSubmitState()
                        }
                        // The sheet is dismissed only after the selection has been written to
                        // tvState and the submit state has been updated.
                        stateBottomSheet?.dismiss()
                    }
                }
            )
            rvCountry.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            rvCountry.adapter = adapter
            ivClose.setOnClickListener { view: View? -> closeStatePicker(view) }
            stateBottomSheet?.setContentView(view)
        }
    }

    private fun showStatePicker() {
        // The show listener is set again on each open so that the sheet appears fully expanded
        // every time.
        stateBottomSheet?.setOnShowListener { dialog: DialogInterface ->
            expandBottomSheet(
                dialog
            )
        }
        stateBottomSheet?.show()
    }

    private fun expandBottomSheet(dialog: DialogInterface) {
        // Looks up the sheet's design_bottom_sheet container; if it is not found, behavior is null
        // and the sheet keeps its default height.
        val sheet =
            (dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet) as FrameLayout?
        val behavior = sheet?.let { BottomSheetBehavior.from(it) }
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Closing via the icon only dismisses the sheet; any state already chosen in tvState stays.
     */
    private fun closeStatePicker(view: View?) {
        stateBottomSheet?.dismiss()
    }
}
