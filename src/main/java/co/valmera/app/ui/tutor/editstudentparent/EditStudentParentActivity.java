/*
 * Shows a form for editing one student or parent profile, which is passed in through the
 * "param_profile" intent extra, and reports the outcome back to the caller through setResult. The
 * injected presenter holds the profile, batch code and edited values. The activity fills the
 * fields from the presenter, hands the typed name and mobile to it when Save is tapped, and
 * finishes once the presenter calls onProfileUpdated or onParentDeleted. The mobile field can only
 * be edited while the profile's signed-up flag equals AppConstants.YesNo.NO. Saving sends null as
 * the mobile otherwise.
 */
package co.valmera.app.ui.tutor.editstudentparent;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import co.valmera.app.R;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.ui.base.BaseActivity;

import javax.inject.Inject;


import utils.AppConstants;

import databinding.ActivityEditStudentParentBinding;

import androidx.core.content.ContextCompat;

import dialogs.ConfirmDialogFragment;

import dialoglisteners.ConfirmDialogListener;

public class EditStudentParentActivity extends BaseActivity implements MvpView {

    public ActivityEditStudentParentBinding binding;

    @Inject
    public MvpPresenter<MvpView> presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityEditStudentParentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Injection has to run before the intent is read, because the presenter field stays null
        // until getAppComponent().inject(this) fills it.
        injectDependencies();

        // With no profile extra the activity finishes at once, so initViews never runs and no
        // click listeners are set.
        if (getIntent() == null || getIntent().getParcelableExtra("param_profile") == null) {
            showMessage(getString(R.string.profile_editing_error));
            finish();
        } else {
            presenter.setProfile(getIntent().getParcelableExtra("param_profile"));
            if (getIntent().getStringExtra("PARAM_BATCH_CODE") != null) {
                presenter.setBatchCode(getIntent().getStringExtra("PARAM_BATCH_CODE"));
            }
            // INVISIBLE hides the delete button but keeps its layout space. The delete icon and
            // layout keep their own listeners, which setClickListeners adds.
            if (getIntent().getBooleanExtra("param_is_student", false)) {
                binding.deleteButton.setVisibility(View.INVISIBLE);
            }
            initViews();
        }
    }

    /**
     * attachView comes after inject so that the presenter can call back onProfileUpdated and
     * onParentDeleted on this activity.
     */
    public final void injectDependencies() {
        getAppComponent().inject(this);
        presenter.attachView(this);
    }

    public final void setupToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.edit_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void initViews() {
        setupToolbar();
        populateProfile();
        // Profiles that have signed up get a read-only mobile field shown in the secondary text
        // color. Save then passes null as the mobile for them.
        if (presenter.getProfile().getSignedUp() == AppConstants.YesNo.NO.getValue()) {
            binding.etMobile.setEnabled(true);
            binding.etMobile.setTextColor(ContextCompat.getColor(this, R.color.black));
        } else {
            binding.etMobile.setEnabled(false);
            binding.etMobile.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
        }
        setClickListeners();
    }

    public final void setClickListeners() {
        binding.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditStudentParentActivity.this.onDeleteClick();
            }
        });
        binding.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditStudentParentActivity.this.onDeleteClick();
            }
        });

        binding.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditStudentParentActivity.this.onDeleteClick();
            }
        });
    }

    /**
     * The presenter only deletes when the positive button is tapped. Either button closes the
     * dialog.
     */
    public final void showDeleteDialog() {
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(getString(R.string.cancel), getString(R.string.delete),
                getString(R.string.delete_parent_alert_msg), getString(R.string.delete_parent_confirmation_msg));
        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onPositiveClick() {
                // If the caller gave no "param_student_id" extra, the student id sent is 0.
                presenter.deleteParent(getIntent().getIntExtra("param_student_id", 0), presenter.getProfile().getParentId());
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), ConfirmDialogFragment.TAG);
    }

    public final void populateProfile() {
        binding.etName.setText(presenter.getProfile().getName());
        // If the mobile has fewer than two characters, substring throws and the full value is
        // shown instead. For example, "12345" shows as "345", but "5" shows as "5".
        try {
            // Drop the country code prefix
            binding.etMobile.setText(presenter.getProfile().getMobile().substring(2));
        } catch (Exception e) {
            binding.etMobile.setText(presenter.getProfile().getMobile());
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers onCreate failing before injection put a presenter in place.
        if (presenter != null) presenter.detachView();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        // A shared single-option menu is reused, and its one item is retitled as Save.
        // onOptionsItemSelected handles that item as R.id.option_1.
        menu.findItem(R.id.option_1).setTitle(getString(R.string.save));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.option_1) {
            presenter.setName(String.valueOf(binding.etName.getText()).trim());
            if (presenter.getProfile().getSignedUp() == AppConstants.YesNo.NO.getValue()) {
                // The country_code string is joined to the front of the typed digits. This puts
                // back the two characters populateProfile stripped when it showed the number.
                presenter.setMobile(getString(R.string.country_code).concat(String.valueOf(binding.etMobile.getText())));
            } else {
                presenter.setMobile(null);
            }
            presenter.save();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProfileUpdated(String name, String mobile) {
        Intent intent = new Intent();
        UserBaseModel profile = new UserBaseModel();
        profile.setName(name);
        profile.setMobile(mobile);
        // The result only carries the saved name and mobile in a new UserBaseModel, not the whole
        // profile object.
        intent.putExtra("param_profile_updated", profile);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onDeleteClick() {
        showDeleteDialog();
    }

    @Override
    public void onParentDeleted() {
        // Callers tell a deletion apart from an edit by the boolean "param_parent_delete" extra.
        // Both paths return RESULT_OK.
        setResult(RESULT_OK, new Intent().putExtra("param_parent_delete", true));
        finish();
    }
}
