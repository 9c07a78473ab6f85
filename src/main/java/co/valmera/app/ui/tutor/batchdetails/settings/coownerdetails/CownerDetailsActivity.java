/*
 * Screen for adding or viewing a batch faculty member, a caretaker or an assignee; the integer
 * extra "param_cowner_type" picks the mode. onCreate reads the mode and its parcelables, then
 * injects and attaches the presenter, then setupViews. setupViews reads organization settings to
 * decide whether mobile, email or both are shown and required, fills and locks the fields for
 * existing entries, and builds the remove dialog. Add modes get a Done menu item that validates
 * the input and calls the presenter. View modes offer Remove, which asks for confirmation first.
 * Presenter callbacks finish the screen with RESULT_OK.
 */
package co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.base.TutorBaseModel;
import co.valmera.app.data.model.batch.settings.BatchOwner;
import co.valmera.app.data.model.contact.ContactModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.pickcontact.PickContactActivity;

import cownerdetails.CownerDetailsView;
import cownerdetails.MvpPresenter;

import javax.inject.Inject;

import utils.AppConstants;

import databinding.ActivityCownerDetailsBinding;

import regex.PatternRegex;

import dialogs.ConfirmDialogFragment;

import dialoglisteners.ConfirmDialogListener;

import utils.ViewUtils;

public class CownerDetailsActivity extends BaseActivity implements CownerDetailsView {

    public ActivityCownerDetailsBinding binding;
    @Inject
    public MvpPresenter<CownerDetailsView> presenter;

    // 78 add faculty, 79 existing faculty, 80/82 add caretaker, 81/83 existing caretaker, 84 add assignee
    public int cownerType;
    /**
     * Built once in initRemoveDialog for every mode, but shown only in modes 79, 81 and 83.
     */
    public ConfirmDialogFragment confirmDialog;
    /**
     * Set only in mode 79; batch is set in modes 78 and 79.
     */
    public BatchOwner owner;
    public BatchBaseModel batch;
    /**
     * Set only in modes 81 and 83.
     */
    public TutorBaseModel tutor;

    /**
     * Built in setupViews from the organization's mobile regex and used only by validateInputs.
     */
    public PatternRegex phoneValidator;
    /**
     * Holds the MOBILE value until setupViews replaces it with the organization's setting.
     */
    public int saveUserInfoType = AppConstants.SaveUserInfoType.MOBILE.getValue();
    /**
     * mobileRequired and emailRequired are derived from saveUserInfoType in setupViews and decide
     * which checks validateInputs runs.
     */
    public boolean mobileRequired;
    public boolean emailRequired;

    public final void injectDependencies() {
        // The presenter field is null until injection, so onAttach must come after inject.
        getAppComponent().inject(this);
        presenter.onAttach(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCownerDetailsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Every branch reads the extra with a default of -1, so a missing or unknown type reaches
        // the else branch. That branch finishes before injection, and the return skips setupViews,
        // which needs the presenter; onDestroy checks for the null presenter.
        if (getIntent() != null && getIntent().getIntExtra("param_cowner_type", -1) == 78) {
            cownerType = 78;
            batch = getIntent().getParcelableExtra("param_batch_details");
        } else if (getIntent() != null && getIntent().getIntExtra("param_cowner_type", -1) == 79) {
            cownerType = 79;
            batch = getIntent().getParcelableExtra("param_batch_details");
            owner = getIntent().getParcelableExtra("param_cowner_details");
        } else if (getIntent() != null && getIntent().getIntExtra("param_cowner_type", -1) == 80) {
            cownerType = 80;
        } else if (getIntent() != null && getIntent().getIntExtra("param_cowner_type", -1) == 81) {
            cownerType = 81;
            tutor = getIntent().getParcelableExtra("param_cowner_details");
        } else if (getIntent() != null && getIntent().getIntExtra("param_cowner_type", -1) == 82) {
            cownerType = 82;
        } else if (getIntent() != null && getIntent().getIntExtra("param_cowner_type", -1) == 83) {
            cownerType = 83;
            tutor = getIntent().getParcelableExtra("param_cowner_details");
        } else if (getIntent() != null && getIntent().getIntExtra("param_cowner_type", -1) == 84) {
            cownerType = 84;
        } else {
            showError(getString(R.string.error_in_displayin_faculty_details));
            finish();
            return;
        }
        injectDependencies();
        setupViews();
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        // Modes 78 and 79 share the faculty title, 80 and 82 share one caretaker title, and 81 and
        // 83 share the other.
        if (cownerType == 79) {
            getSupportActionBar().setTitle(R.string.faculty_details);
        } else if (cownerType == 78) {
            getSupportActionBar().setTitle(R.string.faculty_details);
        } else if (cownerType == 80 || cownerType == 82) {
            getSupportActionBar().setTitle(R.string.add_care_ticker);
        } else if (cownerType == 81 || cownerType == 83) {
            getSupportActionBar().setTitle(R.string.caretaker_details);
        } else if (cownerType == 84) {
            getSupportActionBar().setTitle(R.string.add_assignee);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupViews() {
        // Needs the attached presenter, so setupViews must run after injectDependencies.
        phoneValidator = new PatternRegex(presenter.getOrganizationDetails().getMobileRegex());
        saveUserInfoType = presenter.getOrganizationDetails().getSaveUserInfoType();
        setupToolbar();

        // BOTH requires and shows both fields, EMAIL requires and shows only email, and any other
        // value, MOBILE included, requires and shows only mobile.
        if(saveUserInfoType == AppConstants.SaveUserInfoType.BOTH.getValue()){
            emailRequired = true;
            mobileRequired = true;
            binding.layoutCownerDetails.llMobileContainer.setVisibility(View.VISIBLE);
            binding.layoutCownerDetails.llEmailContainer.setVisibility(View.VISIBLE);
        }
        else if(saveUserInfoType == AppConstants.SaveUserInfoType.EMAIL.getValue()){
            emailRequired = true;
            mobileRequired = false;
            binding.layoutCownerDetails.llEmailContainer.setVisibility(View.VISIBLE);
            binding.layoutCownerDetails.llMobileContainer.setVisibility(View.GONE);
        }
        else {
            emailRequired = false;
            mobileRequired = true;
            binding.layoutCownerDetails.llMobileContainer.setVisibility(View.VISIBLE);
            binding.layoutCownerDetails.llEmailContainer.setVisibility(View.GONE);
        }

        // Add modes hide Remove. Existing-entry modes fill the fields from the parcel and disable
        // editing. Mode 84 only shows the contact picker button and leaves Remove as the layout
        // sets it.
        if (cownerType == 78 || cownerType == 80 || cownerType == 82) {
            binding.layoutCownerDetails.tvRemove.setVisibility(View.GONE);
        } else if (cownerType == 79) {
            binding.layoutCownerDetails.etName.setText(owner.getName());
            binding.layoutCownerDetails.etName.setEnabled(false);
            // Drops the first two characters of the stored mobile before showing it, for example a
            // stored "911234567890" shows as "1234567890". A mobile that is null or shorter than
            // two characters is shown as it is.
            binding.layoutCownerDetails.etMobile.setText(owner.getMobile() != null && owner.getMobile().length() >= 2 ? owner.getMobile().substring(2, owner.getMobile().length()) : owner.getMobile());
            binding.layoutCownerDetails.etMobile.setEnabled(false);
            binding.layoutCownerDetails.etEmail.setText(owner.getEmail());
            binding.layoutCownerDetails.etEmail.setEnabled(false);
            binding.layoutCownerDetails.tvRemove.setVisibility(View.VISIBLE);
        } else if (cownerType == 81 || cownerType == 83) {
            binding.layoutCownerDetails.etName.setText(tutor.getName());
            binding.layoutCownerDetails.etName.setEnabled(false);
            binding.layoutCownerDetails.etEmail.setText(tutor.getEmail());
            // Same two-character drop as for the faculty mobile above.
            binding.layoutCownerDetails.etMobile.setText(tutor.getMobile() != null && tutor.getMobile().length() >= 2 ? tutor.getMobile().substring(2, tutor.getMobile().length()) : tutor.getMobile());
            binding.layoutCownerDetails.etMobile.setEnabled(false);
            binding.layoutCownerDetails.etEmail.setEnabled(false);
            binding.layoutCownerDetails.tvRemove.setVisibility(View.VISIBLE);
        } else if (cownerType == 84) {
            binding.btnPickContact.setVisibility(View.VISIBLE);
        }
        initRemoveDialog();
        setClickListeners();
    }

    public final void finishWithResult(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    public void pickContact() {
        // Request code 671 is matched in onActivityResult.
        Intent intent = new Intent(this, PickContactActivity.class);
        // request code for the contact picker result
        startActivityForResult(intent, 671);
    }

    public void showRemoveDialog() {
        // Only the view modes can open the dialog, even though it exists in every mode.
        if (cownerType == 79 || cownerType == 81 || cownerType == 83) {
            confirmDialog.show(getSupportFragmentManager(), ConfirmDialogFragment.TAG);
        }
    }

    public void focusMobile() {
        // Acts only in add modes 78, 80 and 82; the view modes have disabled fields, and mode 84
        // does nothing here.
        if (cownerType == 78 || cownerType == 80 || cownerType == 82) {
            showKeyboard();
            binding.layoutCownerDetails.etMobile.requestFocus();
        }
    }

    public void focusName() {
        if (cownerType == 78 || cownerType == 80 || cownerType == 82) {
            showKeyboard();
            binding.layoutCownerDetails.etName.requestFocus();
        }
    }

    public final void setClickListeners() {
        binding.btnPickContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickContact();
            }
        });

        binding.layoutCownerDetails.llName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                focusName();
            }
        });

        binding.layoutCownerDetails.etName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                focusName();
            }
        });

        binding.layoutCownerDetails.llMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                focusMobile();
            }
        });

        binding.layoutCownerDetails.etMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                focusMobile();
            }
        });

        binding.layoutCownerDetails.tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRemoveDialog();
            }
        });
    }

    public final void initRemoveDialog() {
        // Mode 79 gets the faculty message; every other mode gets the caretaker message.
        confirmDialog = ConfirmDialogFragment.newInstance(getString(R.string.cancel), getString(R.string.remove),
                cownerType == 79 ? getString(R.string.sure_to_remove_faculty) : getString(R.string.sure_to_remove_caretaker), null);
        confirmDialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onPositiveClick() {
                // Faculty removal needs the batch id and the owner's tutor id. Mode 81 calls
                // removeCaretaker while mode 83 calls deleteCaretaker. The dialog is dismissed
                // whichever branch runs.
                if (cownerType == 79) {
                    presenter.removeFaculty(batch.getBatchId(), owner.getTutorId());
                } else if (cownerType == 81) {
                    presenter.removeCaretaker(tutor.getTutorId());
                } else if (cownerType == 83) {
                    presenter.deleteCaretaker(tutor.getTutorId());
                }
                confirmDialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast. Example: the
     * name "Al" passes the empty check but trims to length 2, which is under 3, so the name toast
     * shows and false is returned.
     */
    public final Boolean validateInputs() {
        if (ViewUtils.isEmpty(binding.layoutCownerDetails.etName.getText().toString())) {
            showToast(getString(R.string.enter_name));
        } else if (mobileRequired && ViewUtils.isEmpty(binding.layoutCownerDetails.etMobile.getText().toString())) {
            showToast(getString(R.string.mandatory_number));
        }
        else if(emailRequired && ViewUtils.isEmpty(binding.layoutCownerDetails.etEmail.getText().toString())){
            showToastFromRes(R.string.mandatory_email);
        }
        else if (binding.layoutCownerDetails.etName.getText().toString().trim().length() < 3) {
            showToastFromRes(R.string.name_should_be_at_least_3_char);
        } else if (mobileRequired && !ViewUtils.isValidMobile(binding.layoutCownerDetails.etMobile.getText().toString(), phoneValidator)) {
            showToast(getString(R.string.enter_valid_mobile_numer));
        } else if (!emailRequired || ViewUtils.isValidEmail(binding.layoutCownerDetails.etEmail.getText().toString())) {
            return true;
        } else {
            showToast(getString(R.string.enter_valid_email_id));
        }
        return false;
    }

    public final void submitAssigneeAdd() {
        // Text goes to the presenter as typed; the name is trimmed only for the length check, and
        // mobile and email are sent even when their field is hidden.
        hideKeyboard();
        if (validateInputs()) {
            presenter.addAssignee(binding.layoutCownerDetails.etName.getText().toString(), binding.layoutCownerDetails.etMobile.getText().toString(),
                    binding.layoutCownerDetails.etEmail.getText().toString());
        }
    }

    public final void submitFacultyAdd() {
        hideKeyboard();
        if (validateInputs()) {
            // Adding a faculty member uses the batch code, while removing one uses the batch id.
            presenter.addFaculty(batch.getBatchCode(), binding.layoutCownerDetails.etName.getText().toString(), binding.layoutCownerDetails.etMobile.getText().toString(),
                    binding.layoutCownerDetails.etEmail.getText().toString());
        }
    }

    public final void submitCaretakerAdd() {
        hideKeyboard();
        if (validateInputs()) {
            presenter.addCaretaker(binding.layoutCownerDetails.etName.getText().toString(), binding.layoutCownerDetails.etMobile.getText().toString(),
                    binding.layoutCownerDetails.etEmail.getText().toString());
        }
    }

    public final void submitCaretakerUpdate() {
        hideKeyboard();
        if (validateInputs()) {
            presenter.updateCaretaker(binding.layoutCownerDetails.etName.getText().toString(), binding.layoutCownerDetails.etMobile.getText().toString(),
                    binding.layoutCownerDetails.etEmail.getText().toString());
        }
    }

    @Override
    public void onCownerAdded(NameId addedCowner) {
        Intent intent = new Intent();
        intent.putExtra("PARAM_ADDED_COWNER_DETAILS", addedCowner);
        finishWithResult(intent);
    }

    @Override
    public void onUpdateSuccess() {
        finishWithResult(new Intent());
    }

    @Override
    public void onAddCancelled() {
        finishWithResult(new Intent());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 671:
                // Only the first selected contact is used. The name is copied as is, and the
                // mobile loses any '+'. If 12 characters remain, the first two are dropped:
                // "+911234567890" becomes "911234567890" and then "1234567890". Other lengths are
                // kept whole.
                if (resultCode == RESULT_OK && data.hasExtra("param_selected_contacts")) {
                    if (data.getParcelableArrayListExtra("param_selected_contacts").size() > 0) {
                        ContactModel selectedUser = (ContactModel) data.getParcelableArrayListExtra("param_selected_contacts").get(0);
                        binding.layoutCownerDetails.etName.setText(selectedUser.getName());
                        selectedUser.setMobile(selectedUser.getMobile().replace("+", ""));
                        if (selectedUser.getMobile().length() == 12) {
                            selectedUser.setMobile(selectedUser.getMobile().substring(2));
                        }
                        binding.layoutCownerDetails.etMobile.setText(selectedUser.getMobile());
                    }
                }
                break;
        }

    }

    @Override
    public String getCountryCode() {
        // Taken from the organization details' ISO country field each time it is asked for.
        return presenter.getOrganizationDetails().getCountryISO();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Done appears only in the add modes; the view modes have no menu items.
        if (cownerType == 78 || cownerType == 80 || cownerType == 82 || cownerType == 84) {
            getMenuInflater().inflate(R.menu.menu_single_option, menu);
            menu.findItem(R.id.option_1).setTitle(R.string.done);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow finishes without setting a result, so the caller receives
        // RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.option_1) {
            // Mode 78 adds a faculty member, 80 calls the caretaker update, 82 adds a caretaker
            // and 84 adds an assignee.
            if (cownerType == 78) {
                submitFacultyAdd();
            } else if (cownerType == 80) {
                submitCaretakerUpdate();
            } else if (cownerType == 82) {
                submitCaretakerAdd();
            } else if (cownerType == 84) {
                submitAssigneeAdd();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is still null if onCreate finished early on an unknown type.
        if (presenter != null) {
            presenter.onDetach();
        }
        super.onDestroy();
    }

}
