package co.valmera.app.ui.tutor.feemanagement.settings.taxdetails

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import co.valmera.app.R
import co.valmera.app.data.model.payments.settings.FeeSettings
import co.valmera.app.data.model.payments.settings.FeeSettingsModel
import co.valmera.app.ui.base.BaseActivity
import com.google.gson.JsonObject
import databinding.ActivityTaxDetailsBinding
import feesettings.FeeSettingsView
import javax.inject.Inject
import paymentsettings.PaymentSettingsPresenterImpl

/**
 * Tax details of the fee settings (opened from PaymentSettingsActivity with PARAM_FEE_SETTINGS):
 * GST number, tax percentage (0-100, required), billing details, address; saved to the server,
 * the saved settings go back.
 */
class TaxDetailsActivity : BaseActivity(), FeeSettingsView {

    @Inject
    lateinit var presenter: PaymentSettingsPresenterImpl<FeeSettingsView>

    private lateinit var binding: ActivityTaxDetailsBinding
    private var feeSettings: FeeSettings? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTaxDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        feeSettings = intent.getParcelableExtra("PARAM_FEE_SETTINGS")
        val settings = feeSettings
        if (settings == null) {
            showToastRes(R.string.loading_error)
            finish()
            return
        }
        getAppComponent().inject(this)
        presenter.onAttach(this)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.tax_details)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.etGstNumber.setText(settings.gstNumber)
        binding.etTax.setText(settings.tax.toString())
        binding.etBillingDetails.setText(settings.billingDetails)
        binding.etAddress.setText(settings.address)
        binding.btnSave.setOnClickListener { save() }
    }

    private fun save() {
        val tax = binding.etTax.text.toString().trim().toFloatOrNull()
        if (tax == null || tax < 0 || tax > 100) {
            showError(R.string.enter_valid_tax)
            return
        }
        val settings = feeSettings!!
        settings.gstNumber = binding.etGstNumber.text.toString().trim()
        settings.tax = tax
        settings.billingDetails = binding.etBillingDetails.text.toString().trim()
        settings.address = binding.etAddress.text.toString().trim()
        val body = JsonObject()
        body.addProperty("gstNumber", settings.gstNumber)
        body.addProperty("tax", tax)
        body.addProperty("billingDetails", settings.billingDetails)
        body.addProperty("address", settings.address)
        presenter.updateFeeSettings(feeSettings!!.id, body, presenter.getApiFlag())
    }

    override fun onFeeSettingsLoaded(feeSettingsModel: FeeSettingsModel) {
        val saved = feeSettingsModel.feeSettings ?: feeSettings
        saved?.let { presenter.getDataManager().setTaxRate(it.tax) }
        setResult(Activity.RESULT_OK, Intent().putExtra("PARAM_FEE_SETTINGS", saved))
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        if (::presenter.isInitialized) presenter.onDetach()
        super.onDestroy()
    }
}
