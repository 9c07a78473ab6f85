/*
 * Fee-management settings hub for the tutor id passed in the intent. If that extra is missing, the
 * screen shows an error and closes. Otherwise it attaches the presenter, shows the caretaker entry
 * only to the settings owner, and fetches the fee settings. The loaded FeeSettings is shared
 * state: it drives the EMI section, is passed to the notification and tax-detail screens, and is
 * replaced by what those screens return with RESULT_OK. The EMI switch asks for confirmation
 * before the presenter updates the status. A cancelled dialog puts the switch back while its
 * listener is detached.
 */
package co.valmera.app.ui.tutor.feemanagement.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import co.valmera.app.R;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettings;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.feemanagement.settings.caretaker.CaretakerSettingsActivity;
import co.valmera.app.ui.tutor.feemanagement.settings.notifications.PaymentNotificationsActivity;
import co.valmera.app.ui.tutor.feemanagement.settings.structures.StructuresSettingsActivity;
import co.valmera.app.ui.tutor.feemanagement.settings.taxdetails.TaxDetailsActivity;

import javax.inject.Inject;

import paymentsettings.PaymentSettingsPresenterImpl;

import feesettings.FeeSettingsView;

import utils.AppConstants;

import databinding.ActivityPaymentSettingsBinding;

public class PaymentSettingsActivity extends BaseActivity implements FeeSettingsView {

    @Inject
    public PaymentSettingsPresenterImpl<FeeSettingsView> presenter;

    /**
     * This stays null until onFeeSettingsLoaded runs. The EMI dialog actions skip their update
     * while it is null, but the child screens are launched with whatever value it holds.
     */
    public FeeSettings feeSettings;

    /**
     * The -1 default applies only if the extra exists but cannot be read as an int.
     */
    public int currentTutorId;

    public ActivityPaymentSettingsBinding binding;

    /**
     * The switch already shows the new state when this runs, and isChecked picks the dialog
     * message and whether the confirm button sends DISABLED or ENABLED for the loaded settings id.
     * Confirming leaves the switch as the user set it; the negative button and cancel listener
     * below revert it.
     */
    public CompoundButton.OnCheckedChangeListener emiSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

            AlertDialog.Builder builder = new AlertDialog.Builder(PaymentSettingsActivity.this);
            if (!isChecked) {
                builder.setMessage(R.string.turn_off_ezcred_do_you_agree);
                builder.setPositiveButton(R.string.yes_turn_off, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (feeSettings != null) {
                            presenter.updateEzEmiStatus(feeSettings.getId(), AppConstants.EzEmiStatus.DISABLED, presenter.getApiFlag());
                        }
                    }
                });
            } else {
                builder.setMessage(R.string.turn_on_ezcred_are_you_sure);
                builder.setPositiveButton(R.string.yes_turn_on, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (feeSettings != null) {
                            presenter.updateEzEmiStatus(feeSettings.getId(), AppConstants.EzEmiStatus.ENABLED, presenter.getApiFlag());
                        }
                    }
                });
            }

            // Cancelling restores the switch without firing this listener again
            builder.setNegativeButton(getString(R.string.cancel_caps), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The order is detach, revert, reattach. Reattaching makes later user toggles
                    // prompt again, while detaching stops the programmatic revert from opening a
                    // second dialog.
                    binding.ezEmiLayout.ezEmiSwitch.setOnCheckedChangeListener(null);
                    binding.ezEmiLayout.ezEmiSwitch.setChecked(!isChecked);
                    binding.ezEmiLayout.ezEmiSwitch.setOnCheckedChangeListener(emiSwitchListener);
                }
            });
            // Dismissing the dialog with back or an outside tap reverts the switch in the same way
            // as the negative button.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    binding.ezEmiLayout.ezEmiSwitch.setOnCheckedChangeListener(null);
                    binding.ezEmiLayout.ezEmiSwitch.setChecked(!isChecked);
                    binding.ezEmiLayout.ezEmiSwitch.setOnCheckedChangeListener(emiSwitchListener);
                }
            });
            builder.show();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityPaymentSettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        if (getIntent().hasExtra("PARAM_CURRENT_TUTOR_ID")) {
            currentTutorId = getIntent().getIntExtra("PARAM_CURRENT_TUTOR_ID", -1);
            injectDependencies();
            initViews();
            // Fetching starts only after the views and click listeners exist. The result arrives
            // in onFeeSettingsLoaded or onLoadError.
            presenter.fetchFeeSettings(presenter.getApiFlag());
        } else {
            showToastRes(R.string.loading_error);
            finish();
        }
    }

    public final void injectDependencies() {
        getAppComponent().injectPaymentSettings(this);
        presenter.onAttach(this);
    }

    public final void setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setTitle(R.string.settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void initViews() {
        setupToolbar();

        // The caretaker row needs both the feature flag and a match between the passed tutor id
        // and the settings owner id; otherwise it is removed from layout.
        if (presenter.isCaretakerSettingsEnabled() && currentTutorId == presenter.getSettingsOwnerId()) {
            binding.caretakerSettings.setVisibility(View.VISIBLE);
        } else {
            binding.caretakerSettings.setVisibility(View.GONE);
        }
        setClickListeners();
    }

    public void openPaymentNotifications() {
        // Request code 857 is matched in onActivityResult to take back the edited settings.
        startActivityForResult(new Intent(this, PaymentNotificationsActivity.class).putExtra("PARAM_FEE_SETTINGS", feeSettings), 857);
    }

    public void openStructuresSettings() {
        startActivity(new Intent(this, StructuresSettingsActivity.class));
    }

    public void openTaxDetails() {
        // Request code 465 is matched in onActivityResult in the same way as the notifications
        // screen.
        startActivityForResult(new Intent(this, TaxDetailsActivity.class).putExtra("PARAM_FEE_SETTINGS", feeSettings), 465);
    }

    public void openCaretakerSettings() {
        startActivity(new Intent(this, CaretakerSettingsActivity.class).putExtra("PARAM_VIEW_TYPE", 101));
    }

    public final void setClickListeners() {
        binding.notificationSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaymentNotifications();
            }
        });
        binding.structuresSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStructuresSettings();
            }
        });
        binding.taxDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTaxDetails();
            }
        });
        binding.caretakerSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCaretakerSettings();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFeeSettingsLoaded(FeeSettingsModel feeSettingsModel) {
        feeSettings = feeSettingsModel.getFeeSettings();
        // The EMI section is configured only when the organisation allows EMI; otherwise these
        // views are left as the layout defines them.
        if (feeSettings.getOrgEMIAllowed() == AppConstants.YesNo.YES.getValue()) {
            // An availability of -1 shows the activate button instead of the switch. Tapping it
            // asks the presenter to create a lead, and the answer arrives in onLeadCreated.
            if (feeSettings.getEzEMIAvailable() == -1) {
                binding.ezEmiLayout.getRoot().setVisibility(View.VISIBLE);
                binding.ezEmiLayout.activateEzEmi.setVisibility(View.VISIBLE);
                binding.ezEmiLayout.activateEzEmi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.createLead(null);
                    }
                });
                binding.ezEmiLayout.ezEmiSwitch.setVisibility(View.GONE);
            } else if (feeSettings.getEzEMIAvailable() == AppConstants.YesNo.NO.getValue()) {
                binding.ezEmiLayout.getRoot().setVisibility(View.VISIBLE);
                binding.ezEmiLayout.activateEzEmi.setVisibility(View.GONE);
                binding.ezEmiLayout.ezEmiSwitch.setVisibility(View.VISIBLE);
                // The listener is removed around the state change so that loading settings never
                // opens the confirmation dialog.
                binding.ezEmiLayout.ezEmiSwitch.setOnCheckedChangeListener(null);
                binding.ezEmiLayout.ezEmiSwitch.setSelected(false);
                binding.ezEmiLayout.ezEmiSwitch.setOnCheckedChangeListener(emiSwitchListener);
            } else if (feeSettings.getEzEMIAvailable() == AppConstants.YesNo.YES.getValue()) {
                binding.ezEmiLayout.getRoot().setVisibility(View.VISIBLE);
                binding.ezEmiLayout.activateEzEmi.setVisibility(View.GONE);
                binding.ezEmiLayout.ezEmiSwitch.setVisibility(View.VISIBLE);
                binding.ezEmiLayout.ezEmiSwitch.setOnCheckedChangeListener(null);
                // When EMI is available, the switch is set on with the listener detached, so the
                // user's first toggle is the first one to prompt.
                binding.ezEmiLayout.ezEmiSwitch.setChecked(true);
                binding.ezEmiLayout.ezEmiSwitch.setOnCheckedChangeListener(emiSwitchListener);
            }
        }
    }

    @Override
    public void onLeadCreated(CreateLeadResponse createLeadResponse) {
        // A usable lead link opens through ACTION_VIEW in whatever app handles it. A missing data
        // block or empty link shows a toast instead.
        if (createLeadResponse.getData() != null && !TextUtils.isEmpty(createLeadResponse.getData().getLead_link())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(createLeadResponse.getData().getLead_link()));
            startActivity(intent);
        } else
            showToastRes(R.string.invalid_lead_link);
    }

    @Override
    public void onLoadError() {
        showToast(getString(R.string.error_loading_try));
        // A failed load closes the screen, since every option here depends on the fee settings.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both child screens return updated settings, which replace the stored copy only on
        // RESULT_OK. Later launches and EMI updates then use the returned copy.
        if (requestCode == 857) {
            if (resultCode == RESULT_OK) {
                feeSettings = data.getParcelableExtra("PARAM_FEE_SETTINGS");
            }
        } else if (requestCode == 465) {
            if (resultCode == RESULT_OK) {
                feeSettings = data.getParcelableExtra("PARAM_FEE_SETTINGS");
            }
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers the path where onCreate finishes before injection because the
        // tutor id extra was missing.
        if (presenter != null)
            presenter.onDetach();
        super.onDestroy();
    }
}
