/*
 * Shows the saved shipment addresses and lets the user pick a default, edit, delete or add one,
 * then returns the chosen address id to the caller in a result intent. onCreate reads the states
 * JSON and the IS_BUY_PROCESS flag, asks the view model for addresses, and observes the list,
 * delete and update streams. Each fetched list is copied into shipmentAddresses, which both save
 * and default selection work on. A successful delete triggers a refetch. Add and edit open
 * AddAddressActivity, and any id it returns is forwarded to this screen's caller.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Resource
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import jc.AddShipmentResponse
import jc.AddressViewModel
import common.Status
import java.lang.reflect.Type
import utils.ViewUtils
import databinding.EditAddressBinding
import dialogs.ConfirmDialog

class EditDeleteAddressActivity : BaseActivity(), AddressAdapter.AddressFormListener {
    private lateinit var binding: EditAddressBinding
    private lateinit var viewModel: AddressViewModel
    private var addressAdapter: AddressAdapter? = null
    private var courseModel = GetOverviewModel.OverViewCourseModel()

    /**
     * Holds the same element objects that are handed to the adapter's updateList. Positions here
     * line up with adapter positions.
     */
    private var shipmentAddresses: ArrayList<ShipmentAddressModel> = ArrayList()
    /**
     * When true, saving returns the default address id at once instead of sending an update first.
     */
    private var isBuyProcess = false

    companion object

    // Passes the address id returned by AddAddressActivity back to the caller
    private val addressLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                val data = result.data
                // Becomes -1 when the extra is missing, and null when there is no data intent at
                // all.
                val selectedAddressId = data?.getIntExtra("ADDRESS_ID", -1)

                val intent = Intent()
                intent.putExtra("ADDRESS_ID", selectedAddressId)
                setResult(RESULT_OK, intent)
                finish()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EditAddressBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this, vmFactory)[AddressViewModel::class.java]

        setupToolbar()
        setupRecyclerView()
        // The states list arrives as a JSON string. It is parsed through a TypeToken so the
        // generic element type survives erasure.
        if (intent.hasExtra("STATE_ADDRESS")) {
            val listType: Type =
                object : TypeToken<List<GetOverviewModel.States?>?>() {}.type
            val stateList: ArrayList<GetOverviewModel.States> = Gson().fromJson(intent.getStringExtra("STATE_ADDRESS"), listType)
            courseModel.states = (stateList)
        }
        isBuyProcess = intent.getBooleanExtra("IS_BUY_PROCESS", false)
        if(isBuyProcess){
            // INVISIBLE hides the view but keeps its layout space, unlike GONE.
            binding.viewHiddenInBuyProcess.visibility = View.INVISIBLE
            binding.btnSave.text = getString(R.string.save_and_proceed)
        }
        fetchAddresses()
        observeViewModel()
        binding.btnAddAddress.setOnClickListener { onAddAddressClick(it) }
        binding.btnSave.setOnClickListener { onSaveClick(it) }
    }

    fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            it.title = getString(R.string.select_address)
            it.setDisplayHomeAsUpEnabled(true)
        }
        binding.toolbar.setNavigationOnClickListener(this::onNavigateBack)
    }

    fun fetchAddresses() {
        viewModel.fetchShipmentAddresses()
    }

    fun observeViewModel() {
        viewModel.getShipmentAddressesLiveData().observe(this) { resource ->
            handleAddressesState(resource)
        }
        viewModel.getDeleteAddressLiveData().observe(this) { resource ->
            handleMessageState(resource)
        }
        viewModel.getUpdateAddressLiveData().observe(this) { resource ->
            handleUpdateState(resource)
        }
    }

    /**
     * On success the local list is cleared and refilled, so it mirrors the latest server list. A
     * null payload leaves the previous list in place.
     */
    private fun handleAddressesState(resource: Resource<ArrayList<ShipmentAddressModel>>) {
        when (resource.status) {
            Status.LOADING -> showLoading()
            Status.SUCCESS -> {
                hideLoading()
                resource.data?.let { addresses ->
                    shipmentAddresses.clear()
                    shipmentAddresses.addAll(addresses)
                    addressAdapter?.updateList(addresses)
                }
            }
            Status.ERROR -> {
                hideLoading()
            }
            else -> {}
        }
    }

    /**
     * Serves delete results. On success the addresses are fetched again so the removed entry
     * disappears from the list.
     */
    private fun handleMessageState(resource: Resource<String>) {
        when (resource.status) {
            Status.LOADING -> showLoading()
            Status.SUCCESS -> {
                hideLoading()
                resource.data?.let { message ->
                    showToast(message)
                }
                viewModel.fetchShipmentAddresses()
            }
            Status.ERROR -> {
                hideLoading()
            }
            else -> {}
        }
    }

    /**
     * The screen finishes only when the response carries an address id that ViewUtils.isValid
     * accepts. Otherwise it stays open after showing the message.
     */
    private fun handleUpdateState(resource: Resource<AddShipmentResponse>) {
        when (resource.status) {
            Status.LOADING -> showLoading()
            Status.SUCCESS -> {
                hideLoading()
                resource.data?.let { response ->
                    response.message?.let { message ->
                        showToast(message)
                    }
                }
                resource.data?.data?.let { address ->
                    if (ViewUtils.isValid(address.addressId)) {
                        val intent = Intent()
                        intent.putExtra("ADDRESS_ID", address.addressId)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }
            }
            Status.ERROR -> {
                hideLoading()
            }
            else -> {}
        }
    }

    // Index of the last address flagged as default, or -1 if none
    fun findDefaultAddressIndex(): Int {
        // Example: isDefault flags [0, 1, 1] give index 2, and an empty list gives -1.
        var defaultAddressIndex = -1
        shipmentAddresses.forEachIndexed { index, address ->
            if(ViewUtils.isTrue(address.isDefault)) {
                defaultAddressIndex = index
            }
        }
        return defaultAddressIndex
    }

    fun setupRecyclerView() {
        // setHasFixedSize tells the RecyclerView that item changes do not change its own size.
        binding.rvAddresses.setHasFixedSize(true)
        binding.rvAddresses.layoutManager = LinearLayoutManager(this)
        addressAdapter = AddressAdapter(ArrayList(), this)
        binding.rvAddresses.adapter = addressAdapter
    }

    /**
     * Does nothing when this screen was started without STATE_ADDRESS, because AddAddressActivity
     * receives that JSON from it.
     */
    private fun onAddAddressClick(it: View) {
        if(intent.hasExtra("STATE_ADDRESS")) {
            val intent = Intent(this, AddAddressActivity::class.java)
            intent.putExtra("STATE_ADDRESS", getIntent().getStringExtra("STATE_ADDRESS"))
            addressLauncher.launch(intent)
        }
    }

    private fun onSaveClick(it: View) {
        val defaultAddressIndex = findDefaultAddressIndex()
        // In the else branch the screen finishes with RESULT_CANCELED and an empty intent.
        if(ViewUtils.isValid(defaultAddressIndex)) {
            if(isBuyProcess){
                val intent = Intent()
                intent.putExtra("ADDRESS_ID", shipmentAddresses[defaultAddressIndex].addressId)
                setResult(RESULT_OK, intent)
                finish()
            } else {
                // The model carries no id, so the id is passed separately. The result comes back
                // through handleUpdateState, which finishes the screen.
                val address = AddShipmentAddressModel(
                    shipmentAddresses[defaultAddressIndex].name,
                    shipmentAddresses[defaultAddressIndex].address1,
                    shipmentAddresses[defaultAddressIndex].address2,
                    shipmentAddresses[defaultAddressIndex].landmark,
                    shipmentAddresses[defaultAddressIndex].city,
                    shipmentAddresses[defaultAddressIndex].state,
                    shipmentAddresses[defaultAddressIndex].pinCode,
                    shipmentAddresses[defaultAddressIndex].mobile,
                    shipmentAddresses[defaultAddressIndex].isDefault
                )
                viewModel.updateShipmentAddress(address, shipmentAddresses[defaultAddressIndex].addressId)
            }
        } else {
            val resultIntent = Intent()
            setResult(RESULT_CANCELED, resultIntent)
            finish()
        }
    }

    private fun onNavigateBack(it: View) {
        onBackPressed()
    }

    /**
     * Reuses the add screen in edit mode by also passing the address as EDIT_ADDRESS. Its result
     * goes through addressLauncher, the same path as adding.
     */
    override fun onEditAddress(address: ShipmentAddressModel) {
        val intent = Intent(this, AddAddressActivity::class.java)
        intent.putExtra("EDIT_ADDRESS", address)
        intent.putExtra("STATE_ADDRESS", getIntent().getStringExtra("STATE_ADDRESS"))
        addressLauncher.launch(intent)
    }

    /**
     * Clears every flag first so only one address is marked default. position must be a valid
     * index into shipmentAddresses. The full-list refresh redraws the old and the new selection
     * together.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onDefaultAddressSelected(position: Int) {
        shipmentAddresses.forEach {
            it.isDefault = 0
        }
        shipmentAddresses[position].isDefault = 1
        addressAdapter?.notifyDataSetChanged()
    }

    /**
     * The delete request is sent only from the dialog's positive button. Its result reaches
     * handleMessageState.
     */
    override fun onDeleteClick(addressId: Int) {
        val title = getString(R.string.delete_address)
        val message = getString(R.string.are_you_sure_wanna_delete_address)
        val positiveText = getString(R.string.yes_delete)
        val listener = object : ConfirmDialog.ConfirmDialogListener {
            override fun onPositiveClick(dialogID: Int) {
                viewModel.deleteShipmentAddress(addressId)
            }
            override fun onNegativeClick(dialogID: Int) {
            }
        }
        ConfirmDialog(
            this@EditDeleteAddressActivity, 3,
            R.drawable.ic_close_cross_red_circle, title, message,
            positiveText, listener, false
        ).show()
    }
}
