package co.valmera.app.ui.tutor.feemanagement.settings.structures

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import co.valmera.app.R
import co.valmera.app.data.model.payments.structure.FeeStructure
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.feemanagement.structure.FeeStructureActivity
import co.valmera.app.ui.tutor.feemanagement.structure.installments.StructureInstallmentsActivity
import databinding.ActivityStructuresSettingsBinding
import feestructure.FeeStructurePresenter
import feestructure.FeeStructureView
import javax.inject.Inject

/**
 * The org's fee structures (opened from PaymentSettingsActivity): tapping one opens its instalments
 * to change and save; the add button creates a new structure. The list reloads after either.
 */
class StructuresSettingsActivity : BaseActivity(), FeeStructureView {

    @Inject
    lateinit var presenter: FeeStructurePresenter<FeeStructureView>

    private lateinit var binding: ActivityStructuresSettingsBinding
    private var structures = ArrayList<FeeStructure>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStructuresSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        getAppComponent().inject(this)
        presenter.attachView(this)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.fee_structures)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.listStructures.setOnItemClickListener { _, _, position, _ -> openStructure(structures[position]) }
        binding.btnAddStructure.setOnClickListener {
            startActivityForResult(Intent(this, FeeStructureActivity::class.java), REQUEST_STRUCTURE)
        }
        presenter.fetchFeeStructures()
    }

    private fun openStructure(structure: FeeStructure) {
        startActivityForResult(Intent(this, StructureInstallmentsActivity::class.java)
            .putExtra("param_fee_structure", structure)
            .putExtra("PARAM_TAX_VALUE", presenter.getDataManager().getTaxRate().coerceAtLeast(0f))
            .putExtra("PARAM_IS_UPDATING", true)
            .putExtra("PARAM_IS_AUTO_CHANGED", false), REQUEST_STRUCTURE)
    }

    override fun onFeeStructuresLoaded(structures: ArrayList<FeeStructure>) {
        this.structures = structures
        binding.tvEmpty.visibility = if (structures.isEmpty()) View.VISIBLE else View.GONE
        binding.listStructures.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
            structures.map { getString(R.string.structure_name_amount, it.name, it.amount) })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_STRUCTURE && resultCode == Activity.RESULT_OK) presenter.fetchFeeStructures()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        if (::presenter.isInitialized) presenter.destroy()
        super.onDestroy()
    }

    companion object {
        private const val REQUEST_STRUCTURE = 7533
    }
}
