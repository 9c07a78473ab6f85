/*
 * Shows a fee structure's instalments under a summary of amount, instalment count, tax and total,
 * and saves the structure through the presenter. The structure, the tax rate, and the updating and
 * auto-changed flags come from the launch Intent. Tapping an instalment opens
 * EditInstallmentActivity with request code 782. Its result is merged into the adapter, the
 * structure amount is reset to the sum of the instalments, and the summary is redrawn. Save asks
 * the presenter to update or add, and the presenter's added or updated callback returns the
 * resulting structure to the caller and closes.
 */
package co.valmera.app.ui.tutor.feemanagement.structure.installments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;

import co.valmera.app.R;
import co.valmera.app.data.model.payments.structure.FeeStructure;
import co.valmera.app.data.model.payments.structure.StructureInstalment;
import co.valmera.app.ui.base.BaseActivity;

import java.util.Locale;

import javax.inject.Inject;

import feestructure.FeeStructurePresenter;

import feestructure.FeeStructureView;

import utils.AppConstants;

import androidx.core.view.ViewCompat;

import databinding.ActivityStructureInstallmentsBinding;

public class StructureInstallmentsActivity extends BaseActivity implements FeeStructureView, InstallmentsAdapter.InstallmentEditListener {

    @Inject
    public FeeStructurePresenter<FeeStructureView> presenter;
    public ActivityStructureInstallmentsBinding binding;
    public InstallmentsAdapter adapter;
    public FeeStructure feeStructure;
    public float taxValue;
    /**
     * isUpdating picks update over add on save; isAutoChanged is only passed through to the update
     * call.
     */
    public boolean isUpdating, isAutoChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityStructureInstallmentsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // All four extras are required; otherwise the screen shows an error and closes before the
        // presenter is attached or any view is built.
        if (getIntent().hasExtra("param_fee_structure") && getIntent().hasExtra("PARAM_TAX_VALUE")
                && getIntent().hasExtra("PARAM_IS_UPDATING")&& getIntent().hasExtra("PARAM_IS_AUTO_CHANGED")
        ) {
            taxValue = getIntent().getFloatExtra("PARAM_TAX_VALUE", 0f);
            isUpdating = getIntent().getBooleanExtra("PARAM_IS_UPDATING", false);
            feeStructure = getIntent().getParcelableExtra("param_fee_structure");
            isAutoChanged = getIntent().getBooleanExtra("PARAM_IS_AUTO_CHANGED", false);
            setupPresenter();
            initViews();
        } else {
            showError(R.string.loading_error);
            this.finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        menu.findItem(R.id.option_1).setTitle(R.string.save);
        return true;
    }

    @Override
    public void onDestroy() {
        // The null check covers closing from the missing-extras branch, where injection never ran.
        if (presenter != null) presenter.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.option_1) {
            // The menu item only starts the request; the screen closes later, from
            // onFeeStructureAdded or onFeeStructureUpdated.
            if (isUpdating) {
                presenter.updateFeeStructure(feeStructure, presenter.getOrganizationId(), isAutoChanged);
            } else {
                presenter.addFeeStructure(feeStructure, presenter.getOrganizationId());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 782 matches the code used in onEditInstallment; a cancelled edit returns without
        // RESULT_OK and changes nothing.
        if (requestCode == 782
                && resultCode == RESULT_OK) {
            adapter.updateInstallment(data.getIntExtra("PARAM_INDEX", -1), (StructureInstalment) data.getParcelableExtra("PARAM_INSTALLMENT"));
            // Example: with instalments of 1000 and 2000, editing the second to 2500 sets the
            // structure amount to 3500, and the summary follows.
            refreshTotalAmount();
        }
    }

    public final void setupPresenter() {
        getAppComponent().injectStructureInstallments(this);
        presenter.attachView(this);
    }

    public final void setupInstallmentsList() {
        // The adapter receives the structure's instalment list, so refreshTotalAmount sums what
        // the adapter holds.
        adapter = new InstallmentsAdapter(feeStructure.getInstalments(), this, feeStructure.getTaxType(), taxValue, this,feeStructure.getEzEMIAllowed());
        binding.rvInstallments.setAdapter(adapter);
        binding.rvInstallments.setLayoutManager(new LinearLayoutManager(this));
        ViewCompat.setNestedScrollingEnabled(binding.rvInstallments, false);
    }

    public final void setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setTitle(R.string.instalment_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void initViews(){
        setupToolbar();
        binding.tvStructureName.setText(feeStructure.getName());
        // The summary reads only feeStructure, so it can run before the adapter exists.
        updateSummary();
        setupInstallmentsList();
    }

    /**
     * Same three-way tax display as the rows, applied to the whole structure amount; a tax type
     * matching none of the three leaves the tax and total views as they are.
     */
    public final void updateSummary() {
        binding.tvAmount.setText(String.format(Locale.getDefault(), "%.2f", feeStructure.getAmount()));
        binding.tvInstallmentCount.setText(String.valueOf(feeStructure.getInstalments().size()));
        if (feeStructure.getTaxType() == AppConstants.TaxType.NO_TAX.getValue()) {
            binding.tvTaxAmount.setText("0");
            binding.tvTotalAmount.setText(String.format(Locale.getDefault(), "%.2f", feeStructure.getAmount()));
            binding.tvTaxLabel.setText(R.string.tax_amount);
        } else if (feeStructure.getTaxType() == AppConstants.TaxType.FEES_INCLUDING_TAX.getValue()) {
            binding.tvTaxAmount.setText(R.string.taxes_included);
            binding.tvTotalAmount.setText(String.format(Locale.getDefault(), "%.2f", feeStructure.getAmount()));
            binding.tvTaxLabel.setText(R.string.tax_amount_inc);
        } else if (feeStructure.getTaxType() == AppConstants.TaxType.FEES_EXCLUDING_TAX.getValue()) {
            binding.tvTaxAmount.setText(String.format(Locale.getDefault(), "%.2f", (taxValue / 100) * feeStructure.getAmount()));
            // Example: at rate 5 and amount 10000 the tax is 500.00 and the total 10500.00.
            binding.tvTotalAmount.setText(String.format(Locale.getDefault(), "%.2f", feeStructure.getAmount() + Float.valueOf(String.format(Locale.US, "%.2f", (taxValue / 100) * feeStructure.getAmount()))));
            binding.tvTaxLabel.setText(R.string.tax_amount_exc);
        }
    }

    public final void refreshTotalAmount() {
        feeStructure.setAmount(adapter.getTotalAmount());
        updateSummary();
    }

    @Override
    public void onFeeStructureAdded(final FeeStructure feeStructure) {
        setResult(RESULT_OK, new Intent().putExtra("param_fee_structure", feeStructure));
        finish();
    }

    @Override
    public void onFeeStructureUpdated(FeeStructure feeStructure) {
        setResult(RESULT_OK, new Intent().putExtra("param_fee_structure", feeStructure));
        finish();
    }

    @Override
    public void onEditInstallment(StructureInstalment installment, int index, int ezcredInstalmentAllowed) {
        startActivityForResult(new Intent(this, EditInstallmentActivity.class)
                .putExtra("PARAM_INSTALLMENT", installment)
                .putExtra("PARAM_INDEX", index)
                .putExtra("PARAM_TAX_VALUE", taxValue)
                .putExtra("PARAM_TAX_TYPE", feeStructure.getTaxType())
                .putExtra("PARAM_EZ_EMI_ALLOWED",ezcredInstalmentAllowed)
        , 782);
    }
}
