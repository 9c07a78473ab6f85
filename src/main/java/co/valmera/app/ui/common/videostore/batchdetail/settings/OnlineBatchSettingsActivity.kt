/*
 * Shows the settings screen for one batch, whose code must arrive in the launching intent, and
 * offers two actions: opening the batch tab settings or deleting the batch. Deletion goes from a
 * confirmation dialog to the presenter's deleteBatch, and the outcome comes back later through
 * onDeleteResult. The presenter is injected and attached before the click listeners are set, so a
 * tap always finds a presenter with this activity as its view.
 */
package co.valmera.app.ui.common.videostore.batchdetail.settings

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity
import javax.inject.Inject
import nc.BatchSettingsPresenter
import nc.BatchSettingsView
import databinding.OnlineBatchSettingsBinding
import dialogs.ConfirmDialogFragment
import dialoglisteners.ConfirmDialogListener

class OnlineBatchSettingsActivity : BaseActivity(), BatchSettingsView {

    @Inject
    lateinit var presenter: BatchSettingsPresenter<BatchSettingsView>

    private lateinit var binding: OnlineBatchSettingsBinding
    lateinit var batchCode: String

    companion object {
        const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = OnlineBatchSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Reads the batch code that every later action passes on; when the extra is missing, the
        // activity is asked to finish.
        intent.getStringExtra(PARAM_BATCH_CODE)?.let {
            batchCode = it
        } ?: run { finish() }

        injectDependencies()
        setupListeners()

    }

    /**
     * Injection has to come before onAttach because presenter is lateinit; onAttach registers this
     * activity as the view that receives onDeleteResult.
     */
    private fun injectDependencies() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    private fun setupListeners() {
        setupToolbar()
        binding.layoutBatchTabs.setOnClickListener {
            openBatchTabs()
        }

        binding.btnDeleteBatch.setOnClickListener {
            showDeleteDialog()
        }
    }

    /**
     * Builds the delete confirmation from string resources. The positive button only starts the
     * deletion and closes the dialog, and the screen reacts once the presenter reports back.
     */
    private fun showDeleteDialog() {
        val dialog = ConfirmDialogFragment.newInstance(
            getString(R.string.cancel),
            getString(R.string.delete_batch),
            getString(R.string.delete_batch_with_que_mark),
            getString(R.string.all_students_attedance_will_be_deleted)
        )
        dialog.setListener(object : ConfirmDialogListener {
            override fun onPositiveClick() {
                presenter.deleteBatch(batchCode)
                dialog.dismiss()
            }

            override fun onNegativeClick() {
                dialog.dismiss()
            }

        })
        dialog.show(supportFragmentManager, ConfirmDialogFragment.TAG)
    }

    private fun setupToolbar() {
        // The non-null assertion throws if the inflated layout has no view with the toolbar id.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle(getString(R.string.settings))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Passes the same batch code on, under the same PARAM_BATCH_CODE key, so the tabs screen works
     * on this batch.
     */
    private fun openBatchTabs() {
        startActivity(
            Intent(
                this,
                BatchTabsSettingsActivity::class.java
            ).putExtra(PARAM_BATCH_CODE, batchCode)
        )
    }

    /**
     * A null message means the delete succeeded: result code 70 is set for the caller and the
     * screen closes. A non-null message is shown in a cancelable dialog, and the screen stays
     * open.
     */
    override fun onDeleteResult(errorMessage: String?) {
        errorMessage?.let {
            AlertDialog.Builder(this).setMessage(it)
                .setNeutralButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                }.setCancelable(true).create().show()
        } ?: run {
            setResult(70)
            finish()
        }
    }

    /**
     * The toolbar's up arrow closes the screen, and every other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item?.itemId == android.R.id.home) {
            finish()
        } else {
            return super.onOptionsItemSelected(item)
        }
        return true
    }

    // Do not show menu

    override fun onCreateOptionsMenu(menu: Menu): Boolean = true
}
