/*
 * Lists the org's caretakers by name, with an empty message when there are none. onCreate injects
 * and attaches the shared payment-settings presenter, then asks isCaretakerSettingsEnabled. When
 * that is false it shows premium_feature and closes before the toolbar is set up or any request is
 * made. Otherwise it asks the presenter for caretakers, and the answer comes back through
 * onCaretakersLoaded or onLoadError.
 */
package co.valmera.app.ui.tutor.feemanagement.settings.caretaker

import android.os.Bundle
import android.view.MenuItem
import android.widget.ArrayAdapter
import co.valmera.app.R
import co.valmera.app.data.model.base.TutorBaseModel
import co.valmera.app.ui.base.BaseActivity
import databinding.ActivityCaretakerSettingsBinding
import feesettings.FeeSettingsView
import javax.inject.Inject
import paymentsettings.PaymentSettingsPresenterImpl

/**
 * The org's caretakers, who manage fees for a tutor (opened from PaymentSettingsActivity with
 * PARAM_VIEW_TYPE). Caretakers are a premium feature: other plans are turned away.
 */
class CaretakerSettingsActivity : BaseActivity(), FeeSettingsView {

    @Inject
    lateinit var presenter: PaymentSettingsPresenterImpl<FeeSettingsView>

    private lateinit var binding: ActivityCaretakerSettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCaretakerSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        getAppComponent().inject(this)
        presenter.onAttach(this)
        // The presenter is already attached at this point, so an early return still leaves
        // onDestroy to detach it.
        if (!presenter.isCaretakerSettingsEnabled()) {
            showToastRes(R.string.premium_feature)
            finish()
            return
        }
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.caretakers)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        presenter.fetchCaretakers()
    }

    override fun onCaretakersLoaded(caretakers: ArrayList<TutorBaseModel>) {
        binding.tvEmpty.visibility = if (caretakers.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
        // Each load builds a new ArrayAdapter that replaces the whole list; rows show only each
        // caretaker's name.
        binding.listCaretakers.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, caretakers.map { it.name })
    }

    override fun onLoadError() {
        // On an error, any list already shown stays on screen.
        showToastRes(R.string.error_loading_data)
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
