/*
 * Runs the screen for editing an existing batch. It reads the batch and a timing flag from the
 * launching intent, injects and attaches the presenter, and shows a BatchInfoFragment. The
 * fragment reports back through the listener callbacks. A save request goes to the presenter,
 * keyed by the code of the batch this activity holds. An edited batch is merged into the held
 * batch, announced as a BatchCodeEvent and returned with result code 12311. Back and the toolbar
 * up button close without the batch, setting result 1001 only when the activity was opened with
 * OPEN_FROM_SETTINGS.
 */
package co.valmera.app.ui.tutor.createbatch.batchupdate;

import events.BatchCodeEvent;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.ui.base.BaseActivity;

import batchinfo.BatchInfoFragment;

import updatebatch.UpdateBatchPresenter;
import updatebatch.UpdateBatchView;

import javax.inject.Inject;

import databinding.ActivityAddHomeworkBinding;

public class UpdateBatchActivity extends BaseActivity implements UpdateBatchView, BatchInfoFragment.BatchInfoListener {

    public ActivityAddHomeworkBinding binding;
    @Inject
    public UpdateBatchPresenter<UpdateBatchView> presenter;
    public BatchBaseModel batch;
    /**
     * Read from the OPEN_TIMING extra and echoed back unchanged in the result intent built by
     * returnUpdatedBatch.
     */
    public Boolean openTiming = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityAddHomeworkBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        if (getIntent() != null) {
            batch = getIntent().getParcelableExtra("param_batch_details");
            openTiming = getIntent().getBooleanExtra("OPEN_TIMING",false);
            // Injection runs before the view is built, so the presenter is attached by the time
            // the fragment can trigger onSaveBatch.
            injectDependencies();
            initView();
            return;
        }

        // Reached only when there is no launching intent; no presenter is injected on this path.
        showToast(R.string.error_in_updating_batch);
        finish();
    }

    public final void initView() {
        setupToolbar();
        showEditFragment();
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.edit_batch_details));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void showEditFragment() {
        BatchInfoFragment fragment = BatchInfoFragment.newInstance(batch, true, false);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replacing the frame content keeps a single edit fragment on screen, and the transaction
        // is recorded on the back stack under the fragment's tag.
        transaction.replace(R.id.frame_layout, fragment, BatchInfoFragment.TAG).addToBackStack(BatchInfoFragment.TAG);
        transaction.commit();
    }

    public final void injectDependencies() {
        getAppComponent().injectUpdateBatch(this);
        // The injected field is only usable once attachView has bound this activity as the
        // presenter's view.
        presenter.attachView(this);
    }

    @Override
    public void onBackPressed() {
        closeWithResult();
    }

    public final void closeWithResult() {
        Intent intent = new Intent();
        // Without this flag no result is set, so the caller gets the default cancelled result.
        if (getIntent().getBooleanExtra("OPEN_FROM_SETTINGS", false)) {
            setResult(1001, intent);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            closeWithResult();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveBatch(BatchBaseModel batch) {
        // Uses the held batch's code rather than the incoming one, so the batch is identified by
        // its code as it stood before the merge in onBatchEdited.
        presenter.updateBatch(this.batch.getBatchCode(), batch);
    }

    @Override
    public void onBatchEdited(BatchBaseModel batch) {
        // Copies only the listed fields into the held object; every other field of the held batch
        // keeps its value and is returned as is.
        this.batch.setName(batch.getName());
        this.batch.setBatchCode(batch.getBatchCode());

        this.batch.setCategoryName(batch.getCategoryName());
        this.batch.setCategoryId(batch.getCategoryId());

        this.batch.setCourseName(batch.getCourseName());
        this.batch.setCourseId(batch.getCourseId());

        this.batch.setSubjectName(batch.getSubjectName());
        this.batch.setSubjects(batch.getSubjects());
        this.batch.setSubjectId(batch.getSubjectId());

        this.batch.setCreatedDate(batch.getCreatedDate());

        returnUpdatedBatch();
    }

    public final void returnUpdatedBatch() {
        ((ValmeraApplication)getApplicationContext()).getPrimaryEvents().send(new BatchCodeEvent(batch.getBatchCode()));
        Intent intent = new Intent();
        intent.putExtra("param_batch_details", batch);
        intent.putExtra("OPEN_TIMING",openTiming);
        setResult(12311, intent);
        finish();
    }

    @Override
    public void onDestroy() {

        // The presenter is null when onCreate exited early without injecting.
        if (presenter != null) {
            presenter.detachView();
        }

        super.onDestroy();
    }
}
