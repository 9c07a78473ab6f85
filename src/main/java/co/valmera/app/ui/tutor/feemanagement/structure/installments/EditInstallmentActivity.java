/*
 * Lets the user change one fee instalment's amount and trigger, then returns it to the screen that
 * opened it. onCreate reads the instalment, its list index and the structure's tax settings from
 * the launch Intent. initViews then builds the toolbar, a bottom sheet of trigger choices, and an
 * amount watcher that keeps the tax and total figures current. Choosing a trigger writes it into
 * the held instalment at once, while the amount and trigger value are copied from the text fields
 * only when Save passes the checks in saveInstallment. The edited instalment and its index go back
 * as the activity result.
 */
package co.valmera.app.ui.tutor.feemanagement.structure.installments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import co.valmera.app.R;
import co.valmera.app.data.model.payments.structure.StructureInstalment;
import co.valmera.app.ui.base.BaseActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Locale;

import utils.AppConstants;

import databinding.ActivityEditInstallmentBinding;

public class EditInstallmentActivity extends BaseActivity {

    public ActivityEditInstallmentBinding binding;
    public BottomSheetDialog bottomSheetDialog;
    /**
     * Instalment being edited. Trigger changes land here at once, amount and trigger value only on
     * save, and the whole object is returned in the result.
     */
    public StructureInstalment installment;
    /**
     * installmentIndex is only echoed back in the result so the caller knows which row to replace;
     * taxType and taxValue only drive the figures in updateTaxFields.
     */
    public int installmentIndex, taxType;
    public float taxValue;
    /**
     * Compared with 1 in saveInstallment to enforce the minimum amount; it keeps the NO value when
     * the launch Intent lacks the extra.
     */
    public int ezEmiAllowed = AppConstants.YesNo.NO.getValue();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityEditInstallmentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // These four extras are required and the EZ EMI flag is optional. Without them the views
        // would be built from a null instalment, so the screen shows an error and closes instead.
        if (getIntent().hasExtra("PARAM_INDEX") && getIntent().hasExtra("PARAM_INSTALLMENT")
                && getIntent().hasExtra("PARAM_TAX_TYPE") && getIntent().hasExtra("PARAM_TAX_VALUE")) {

            taxType = getIntent().getIntExtra("PARAM_TAX_TYPE", -1);
            taxValue = getIntent().getFloatExtra("PARAM_TAX_VALUE", 0f);
            installmentIndex = getIntent().getIntExtra("PARAM_INDEX", -1);
            installment = getIntent().getParcelableExtra("PARAM_INSTALLMENT");
            ezEmiAllowed = getIntent().getIntExtra("PARAM_EZ_EMI_ALLOWED",AppConstants.YesNo.NO.getValue());

            setupInjection();
            initViews();

        } else {
            showToast(getString(R.string.error_displaying_data));
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        menu.findItem(R.id.option_1).setTitle(R.string.save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow leaves without calling setResult, so the caller gets no RESULT_OK and
        // leaves its list unchanged.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;

        } else if (item.getItemId() == R.id.option_1) {
            saveInstallment();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public final void setupInjection() {
        getAppComponent().injectEditInstallment(this);
    }

    public final void setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setTitle(R.string.edit_instalment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Builds the trigger picker once, and showBottomSheet only displays it. The three radio
     * buttons take the InstalmentTrigger names, and the one matching the stored trigger is
     * checked; if none matches, none is checked and the trigger text keeps its layout value.
     */
    public final void setupBottomSheet() {
        bottomSheetDialog = new BottomSheetDialog(this);
        final View sheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_trigger_date, null);
        RadioGroup radioGroup = sheetView.findViewById(R.id.radio_group_trigger_date);
        final RadioButton rbDoj = sheetView.findViewById(R.id.radio_btn_doj);
        final RadioButton rbMonths = sheetView.findViewById(R.id.radio_btn_doj_months);
        final RadioButton rbDays = sheetView.findViewById(R.id.radio_btn_doj_days);
        rbDoj.setText(AppConstants.InstalmentTrigger.DATE_OF_JOINING.getName());
        rbMonths.setText(AppConstants.InstalmentTrigger.NUMBER_OF_MONTHS_AFTER_DOJ.getName());
        rbDays.setText(AppConstants.InstalmentTrigger.NUMBER_OF_DAYS_AFTER_DOJ.getName());
        // The listener is set before the initial setChecked, so that call runs onTriggerSelected
        // and sets up the trigger text and value row for the stored trigger; its dismiss then acts
        // on a dialog not yet shown.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onTriggerSelected(rbDoj, rbMonths, rbDays, group, checkedId));
        if (installment.getTrigger().equals(AppConstants.InstalmentTrigger.DATE_OF_JOINING.getValue())) {
            rbDoj.setChecked(true);
        } else if (installment.getTrigger().equals(AppConstants.InstalmentTrigger.NUMBER_OF_MONTHS_AFTER_DOJ.getValue())) {
            rbMonths.setChecked(true);
        } else if (installment.getTrigger().equals(AppConstants.InstalmentTrigger.NUMBER_OF_DAYS_AFTER_DOJ.getValue())) {
            rbDays.setChecked(true);
        }
        ((TextView)sheetView.findViewById(R.id.tv_cancel)).setOnClickListener(this::onTriggerCancelClicked);

        bottomSheetDialog.setContentView(sheetView);
    }

    /**
     * Maps the checked button to a trigger, writes it into the instalment and updates the trigger
     * row. Date of joining needs no offset, so it forces the value to 0 and hides and disables the
     * input. Days or months after joining show and enable the input and keep its current text.
     * Unknown ids change nothing but still close the sheet.
     */
    private void onTriggerSelected(RadioButton rbDoj, RadioButton rbMonths, RadioButton rbDays, RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_btn_doj:
                binding.tvTrigger.setText(rbDoj.getText());
                installment.setTrigger(AppConstants.InstalmentTrigger.DATE_OF_JOINING.getValue());
                binding.etTriggerValue.setText("0");
                binding.etTriggerValue.setEnabled(false);
                binding.layoutTriggerValue.setVisibility(View.GONE);
                binding.viewTriggerValue.setVisibility(View.GONE);
                break;
            case R.id.radio_btn_doj_days:
                binding.tvTrigger.setText(rbDays.getText());
                installment.setTrigger(AppConstants.InstalmentTrigger.NUMBER_OF_DAYS_AFTER_DOJ.getValue());
                binding.etTriggerValue.setEnabled(true);
                binding.layoutTriggerValue.setVisibility(View.VISIBLE);
                binding.viewTriggerValue.setVisibility(View.VISIBLE);
                break;
            case R.id.radio_btn_doj_months:
                binding.tvTrigger.setText(rbMonths.getText());
                installment.setTrigger(AppConstants.InstalmentTrigger.NUMBER_OF_MONTHS_AFTER_DOJ.getValue());
                binding.etTriggerValue.setEnabled(true);
                binding.layoutTriggerValue.setVisibility(View.VISIBLE);
                binding.viewTriggerValue.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        bottomSheetDialog.dismiss();
    }

    private void onTriggerCancelClicked(View view) {
        bottomSheetDialog.dismiss();
    }

    public void showBottomSheet() {
        if (bottomSheetDialog != null) {
            bottomSheetDialog.show();
        }
    }

    public final void setupTriggerClick() {
        binding.layoutTrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomSheet();
            }
        });
    }

    /**
     * The watcher is attached only after the amount text is set, so that first setText does not
     * run it; updateTaxFields is called directly for the starting figures instead.
     */
    public final void initViews() {

        setupToolbar();
        setupBottomSheet();

        // The amount is shown with two decimals and a dot separator, so the text parses back with
        // Double.parseDouble in the watcher and on save.
        binding.etAmount.setText(String.format(Locale.US, "%.2f", installment.getAmount()));
        // Runs after setupBottomSheet, so it overwrites any value the initial trigger selection
        // wrote and shows the stored trigger value.
        binding.etTriggerValue.setText(String.valueOf(installment.getTriggerValue()));

        updateTaxFields(installment.getAmount());
        binding.etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field leaves the previous tax and total on screen.
                if (TextUtils.isEmpty(s.toString())) {
                    return;
                }
                try {
                    updateTaxFields(Double.parseDouble(s.toString()));
                } catch (NumberFormatException e) {
                    // Partial input such as "." leaves the last tax figures on screen.
                }
            }
        });
        setupTriggerClick();
    }

    @SuppressLint("SetTextI18n")
    public final void updateTaxFields(@Nullable Double amount) {
        if (amount == null) {
            return;
        }
        if (taxType == AppConstants.TaxType.NO_TAX.getValue()) {
            binding.tvTaxAmount.setText("0");
            // Display strings use the default locale and may show a comma; only the rounded tax
            // inside the excluding-tax total uses Locale.US, because it must parse back with
            // Float.valueOf.
            binding.tvTotalAmount.setText(String.format(Locale.getDefault(), "%.2f", amount));
            binding.tvTaxLabel.setText(R.string.tax_amount);
        } else if (taxType == AppConstants.TaxType.FEES_INCLUDING_TAX.getValue()) {
            binding.tvTaxAmount.setText(R.string.taxes_included);
            binding.tvTotalAmount.setText(String.format(Locale.getDefault(), "%.2f", amount));
            binding.tvTaxLabel.setText(R.string.tax_amount_inc);
        } else if (taxType == AppConstants.TaxType.FEES_EXCLUDING_TAX.getValue()) {
            // Example: taxValue 18 and amount 1000 give a tax of 180.00 and a total of 1180.00.
            // The total adds the tax rounded to two decimals, so it uses the rounded two-decimal
            // figure.
            binding.tvTaxAmount.setText(String.format(Locale.getDefault(), "%.2f", (taxValue / 100) * amount));
            binding.tvTotalAmount.setText(String.format(Locale.getDefault(), "%.2f", amount + Float.valueOf(String.format(Locale.US, "%.2f", (taxValue / 100) * amount))));
            binding.tvTaxLabel.setText(R.string.tax_amount_exc);
        }
    }

    /**
     * Validates both fields, copies them into the instalment and returns it; any failed check
     * shows a message and keeps the screen open.
     */
    public final void saveInstallment() {
        // An empty trigger value is rejected before the amount is looked at.
        if (TextUtils.isEmpty(binding.etTriggerValue.getText().toString())) {
            showMessage(getString(R.string.check_no_of_days_months));
            return;
        }
        // Amounts below 1, including zero and negatives, are rejected, and so is a lone decimal point.
        if (TextUtils.isEmpty(binding.etAmount.getText().toString()) || ".".equals(binding.etAmount.getText().toString()) || Double.parseDouble(binding.etAmount.getText().toString()) < 1) {
            showMessage(getString(R.string.check_fee_amount));
            return;
        }

        // with EZ EMI allowed, the amount must be at least 15000
        if(ezEmiAllowed == 1){
            String totalAmount = binding.etAmount.getText().toString();
            if(TextUtils.isEmpty(totalAmount) || Float.parseFloat(totalAmount) < 15000){
                showMessage(getString(R.string.ezcred_not_applicable_for_fees_than_15000));
                return;
            }
        }

        // Example: the text "1250.50" is stored as 1250.5, and a trigger value of "3" as 3.
        installment.setAmount(Double.parseDouble(binding.etAmount.getText().toString()));
        installment.setTriggerValue(Integer.parseInt(binding.etTriggerValue.getText().toString()));

        // The index travels with the instalment so the caller can merge it into the matching row.
        setResult(RESULT_OK, new Intent()
                .putExtra("PARAM_INDEX", installmentIndex)
                .putExtra("PARAM_INSTALLMENT", installment));

        finish();

    }


}
