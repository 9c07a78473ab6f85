package co.valmera.app.ui.common.videostore.batchdetail

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import batchview.OnlineBatchDetailView
import co.valmera.app.R
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.ui.base.BaseActivity
import databinding.ActivityOnlineBatchDetailBinding
import dialogs.ConfirmDialog
import utils.AppConstants
import javax.inject.Inject

/**
 * A course of the store as its tutor manages it (opened with PARAM_COURSE_ID and PARAM_COURSE_NAME),
 * or one batch of a bought course (PARAM_BATCH_CODE, PARAM_BATCH_NAME): the tabs it shows, in their
 * order, and for a tutor the course's actions: publish, unpublish, feature in the store, delete.
 * Publishing, unpublishing and deleting ask first (FirstOptionListener, SecondOptionListener,
 * ResellOptionListener answer the dialogs). A change returns RESULT_OK to the caller.
 */
class OnlineBatchDetailActivity : BaseActivity(), OnlineBatchDetailView {

    @Inject
    lateinit var presenter: BatchDetailPresenter<OnlineBatchDetailView>

    var courseId = -1
    private var batchCode: String? = null
    private lateinit var binding: ActivityOnlineBatchDetailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOnlineBatchDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
        batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = intent.getStringExtra("PARAM_COURSE_NAME") ?: intent.getStringExtra("PARAM_BATCH_NAME")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        getAppComponent().inject(this)
        presenter.onAttach(this)
        if (courseId == -1 && batchCode.isNullOrEmpty()) {
            showMessage(R.string.error_loading_try_again)
            finish()
            return
        }
        // Only the course's tutor manages it; a batch of a bought course shows its tabs alone.
        binding.layoutActions.visibility = if (presenter.isTutor() && batchCode.isNullOrEmpty()) View.VISIBLE else View.GONE
        binding.btnPublish.setOnClickListener {
            confirm(R.string.publish_course, R.string.publish_course_message, SecondOptionListener(this))
        }
        binding.btnUnpublish.setOnClickListener {
            confirm(R.string.unpublish_course, R.string.unpublish_course_message, FirstOptionListener(this))
        }
        binding.btnFeature.setOnClickListener { presenter.updateCourseCount(courseId, AppConstants.YesNo.YES.value) }
        binding.btnDelete.setOnClickListener {
            confirm(R.string.delete_course, R.string.delete_course_message, ResellOptionListener(this))
        }
        loadTabs()
    }

    private fun loadTabs() {
        val code = batchCode
        if (!code.isNullOrEmpty()) presenter.fetchBatchTabOrder(code) else presenter.showEmptyState(courseId)
    }

    private fun confirm(title: Int, message: Int, listener: ConfirmDialog.ConfirmDialogListener) {
        ConfirmDialog(this, 0, 0, getString(title), getString(message), getString(R.string.ok), listener, true, getString(R.string.cancel)).show()
    }

    override fun getViewContext(): Context = this

    override fun onCourseTabsSettingsReceived(settings: BatchTabsOrderSettings) = showTabs(settings)

    override fun onBatchTabsSettingsReceived(settings: BatchTabsOrderSettings) = showTabs(settings)

    /** The active tabs, in their order. */
    private fun showTabs(settings: BatchTabsOrderSettings) {
        binding.tabsContainer.removeAllViews()
        settings.data.tabs.filter { it.isActive == AppConstants.YesNo.YES.value }.sortedBy { it.order ?: 0 }.forEach {
            binding.tabsContainer.addView(TextView(this).apply {
                text = it.label
                setPadding(32, 24, 32, 24)
            })
        }
    }

    override fun onCourseDeleted() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onFeaturedStatusUpdated(message: String?) {
        setResult(Activity.RESULT_OK)
        message?.let { showToast(it) }
    }

    override fun onCourseUpdated() {
        setResult(Activity.RESULT_OK)
    }

    /** When the server asks for it, a notice follows the change; it only needs closing. */
    override fun onPublishStatusUpdated(isOpenModal: Int?) {
        setResult(Activity.RESULT_OK)
        if (isOpenModal == AppConstants.YesNo.YES.value) {
            ConfirmDialog(this, 0, 0, getString(R.string.course_status_changed), null, getString(R.string.ok), EmptyOptionListener()).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }
}
