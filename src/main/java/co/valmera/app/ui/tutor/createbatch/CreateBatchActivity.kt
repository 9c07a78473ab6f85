/*
 * BatchInfoFragment holds the form and calls onSaveBatch. The activity routes that call to the
 * presenter's update or create, depending on whether an existing batch came in the intent. The
 * presenter answers through UpdateBatchView with onBatchEdited or onBatchCreated. It is attached
 * in onCreate and detached in onDestroy.
 */
package co.valmera.app.ui.tutor.createbatch

import android.content.Intent
import android.os.Bundle
import co.valmera.app.R
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity
import batchinfo.BatchInfoFragment
import databinding.ActivityCreateBatchBinding
import updatebatch.UpdateBatchPresenter
import updatebatch.UpdateBatchView
import javax.inject.Inject

/**
 * A new batch (the tutor home's add button), or the edit of one ("param_batch_details", from the
 * batch screen): the batch form; a new batch opens on its own screen, an edit returns RESULT_OK with
 * the batch's code ("PARAM_BATCH_CODE").
 */
class CreateBatchActivity : BaseActivity(), UpdateBatchView, BatchInfoFragment.BatchInfoListener {

    @Inject
    lateinit var presenter: UpdateBatchPresenter<UpdateBatchView>

    private lateinit var binding: ActivityCreateBatchBinding
    /**
     * Null means a new batch; otherwise it is the batch being edited.
     */
    private var batch: BatchBaseModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCreateBatchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        appComponent.inject(this)
        // The view is attached before any save can reach the presenter.
        presenter.attachView(this)
        batch = intent.getParcelableExtra("param_batch_details")

        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(if (batch != null) R.string.edit_batch_details else R.string.create_batch)
        binding.toolbar.setNavigationOnClickListener { finish() }
        // Only added on first creation; after recreation the fragment manager restores the form.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.frame_layout, BatchInfoFragment.newInstance(batch, batch != null, false), BatchInfoFragment.TAG)
                .commit()
        }
    }

    override fun onSaveBatch(batch: BatchBaseModel) {
        val editing = this.batch
        // An edit is sent under the code of the batch passed in, not under one taken from the
        // form.
        if (editing != null) presenter.updateBatch(editing.batchCode, batch) else presenter.createBatch(batch)
    }

    override fun onBatchEdited(batch: BatchBaseModel) {
        setResult(RESULT_OK, Intent().putExtra("PARAM_BATCH_CODE", batch.batchCode))
        finish()
    }

    override fun onBatchCreated(batch: BatchBaseModel) {
        // The details screen is started before this one finishes, and a result is still set for
        // the caller.
        startActivity(Intent(this, BatchDetailsActivity::class.java)
            .putExtra("PARAM_BATCH_CODE", batch.batchCode)
            .putExtra("PARAM_BATCH_ID", batch.batchId))
        setResult(RESULT_OK, Intent().putExtra("PARAM_BATCH_CODE", batch.batchCode))
        finish()
    }

    override fun onDestroy() {
        // Skips the detach when injection never ran.
        if (::presenter.isInitialized) presenter.detachView()
        super.onDestroy()
    }
}
