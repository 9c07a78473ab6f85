/*
 * Shows one fee record's instalments so they can be listed, added, edited and deleted before the
 * record is created or updated through the presenter. onCreate reads the fee record from the
 * intent and gives it to the presenter, and an id of -1 marks it as new. A new record fills the
 * list at once, while an existing one is fetched first and comes back through showInstalments. The
 * presenter's instalment list is the same list the adapter draws. Local changes to it are followed
 * by notifyDataSetChanged, and saveInstalments sends it only when its total matches the fee total.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord.installments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import co.valmera.app.R;
import co.valmera.app.data.model.payments.feerecord.FeeRecord;
import co.valmera.app.data.model.payments.feerecord.FeeRecordInstalment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService;
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.addedit.AddEditInstallmentActivity;

import feeinstalments.InstalmentsPresenter;
import feeinstalments.PaymentsInstallmentsView;

import bankdetails.BankAccount;
import bankdetails.BankDetails;

import javax.inject.Inject;

import utils.AppConstants;
import utils.CurrencyFormatter;
import utils.DeeplinkNavigator;

import utils.ViewUtils;

import databinding.PaymentsInstallmentsBinding;

import dialogs.ConfirmDialog;
import dialogs.ConfirmDialogFragment;

import dialoglisteners.ConfirmDialogListener;

public class PaymentsInstallmentsActivity extends BaseActivity implements PaymentsInstallmentsView {

    /**
     * View binding inflated in onCreate; every view access below assumes it is already set.
     */
    public PaymentsInstallmentsBinding binding;
    /**
     * Created in setupInstalmentList, so it is null until the list is shown; onActivityResult
     * calls notifyDataSetChanged on it.
     */
    public InstalmentAdapter adapter;

    /**
     * Filled by injectDependencies; it holds the fee record, the working instalment list, the tax
     * percent and the new-record flag that the rest of the activity reads.
     */
    @Inject
    public InstalmentsPresenter<PaymentsInstallmentsView> presenter;

    /**
     * Injection must run before attachView, because the presenter field is null until inject fills
     * it.
     */
    public final void injectDependencies() {
        getAppComponent().inject(this);
        presenter.attachView(this);
    }

    public final void setupInstalmentList() {
        // Seeds the presenter's working list from the record; the adapter below is handed
        // presenter.getInstalments(), so later edits to that list show up after
        // notifyDataSetChanged.
        presenter.initInstalments(presenter.getFeeRecord().getInstalments());
        // The RecyclerView's own size does not change with its content, so fixed-size layout is
        // used.
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The tax type, tax percent and new-record flag are handed to the adapter when it is
        // built.
        adapter = new InstalmentAdapter(this,
                presenter.getInstalments(),
                presenter.getFeeRecord().getTaxType(),
                presenter.getTaxPercent(),
                presenter.isNewRecord());

        adapter.setListener(new InstalmentAdapter.OnInstalmentActionListener() {
            @Override
            public void onDeleteInstalment(int position, FeeRecordInstalment instalment) {

                ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(
                        getString(R.string.cancel),
                        getString(R.string.item_payment_installment_tv_instalment_delete_text),
                        getString(R.string.delete_installement),
                        getString(R.string.delete_this_instalment));

                dialog.setListener(new ConfirmDialogListener() {
                    @Override
                    public void onPositiveClick() {

                        // At least one instalment must remain, so deleting the last one shows a
                        // warning and leaves the list unchanged.
                        if (presenter.getInstalments().size() < 2) {
                            dialog.dismiss();
                            showWarning(getString(R.string.minimum_1_instalment_required));
                        } else {
                            // Removes by the position the adapter reported for the tapped row; the
                            // whole list is then redrawn.
                            presenter.getInstalments().remove(position);
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        dialog.dismiss();
                    }
                });

                dialog.show(getSupportFragmentManager(), ConfirmDialogFragment.TAG);
            }

            @Override
            public void onReceiptClick(int position, FeeRecordInstalment instalment) {

                // An empty or null receipt URL means no receipt exists yet, so only a warning is
                // shown.
                if (!TextUtils.isEmpty(instalment.getReceiptUrl())) {
                    // Storage permission is only requested below Android 10
                    if (!isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                        // Request code 3 is matched in onPermissionRequestResult, which only
                        // reports a denial; after a grant the user has to tap the receipt again to
                        // start the download.
                        requestAppPermissions(
                                3,
                                presenter.buildPermissionRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        );

                    } else {
                        // The download URL goes into a nested bundle under param_bundle with key
                        // param_download_url, and the service reads it from there.
                        Intent intent = new Intent(PaymentsInstallmentsActivity.this, DownloadPaymentReceiptService.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("param_download_url", instalment.getReceiptUrl());
                        intent.putExtra("param_bundle", bundle);
                        startService(intent);
                        showInfo(R.string.receipt_being_downloaded_check_notification);
                    }
                } else {
                    showWarning(R.string.receipt_not_available_currently);
                }
            }

            @Override
            public void onRemarksClick(String remarksText) {
                showRemarksSheet(remarksText);
            }

            @Override
            public void onEditInstalment(int position, FeeRecordInstalment instalment) {
                // Editing opens the same screen as adding, plus the instalment itself and its list
                // position. The position comes back with result code 3631 so onActivityResult can
                // replace the right entry.
                Intent intent = new Intent(PaymentsInstallmentsActivity.this, AddEditInstallmentActivity.class);
                intent.putExtra("param_tax_amount", presenter.getTaxPercent());
                intent.putExtra("param_tax_type",
                        AppConstants.TaxType.valueOfTax(presenter.getFeeRecord().getTaxType()));
                intent.putExtra("param_instalment", instalment);
                intent.putExtra("param_fee_record_doj", presenter.getFeeRecord().getDateOfJoining());
                intent.putExtra("param_list_pos", position);
                // The instalment's EZ EMI flag is passed under its own key, separate from the
                // record-level flag checked in openAddInstalment.
                intent.putExtra("PARAM_IS_EZ_EMI_AVAILABLE", instalment.getEzEMIActive());
                // Request code 3632 is shared by add and edit; onActivityResult tells them apart
                // by the result code.
                startActivityForResult(intent, 3632);
            }
        });

        // The adapter is attached only after the listener is set, so rows never appear without
        // their click handling.
        binding.recyclerView.setAdapter(adapter);
        ViewUtils.setViewVisible(binding.recyclerView, true);

        // The summary is filled only here, once the fee record is known to be complete.
        populateFeeSummary();
    }

    public final void setupToolbar() {
        // The close-cross icon replaces the default up arrow; a tap on it reaches
        // onOptionsItemSelected as android.R.id.home.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_cross);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.instalments);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void initViews() {
        setupToolbar();
        // The list stays hidden until setupInstalmentList fills and shows it, either directly for
        // a new record or after the presenter fetches the record.
        ViewUtils.setViewVisible(binding.recyclerView, false);

        // A tax percent of -1 is treated as not yet known, and the list is not loaded here in that
        // case; loadInstalments is still reachable through the view interface.
        if (presenter.getTaxPercent() != -1f) {
            loadInstalments();
        }

        setClickListeners();
    }

    public final void populateFeeSummary() {

        FeeRecord feeRecord = presenter.getFeeRecord();
        // The gross amount is rebuilt by adding the discount back, for example 900 discounted plus
        // 100 discount shows 1000 as the total.
        double totalAmount = feeRecord.getDiscountedAmount() + feeRecord.getDiscount();
        double totalAmountAfterDiscount = feeRecord.getDiscountedAmount();

        binding.totalAmountText.setText(CurrencyFormatter.Companion.get().formatAmount(String.valueOf(totalAmount)));
        binding.discountText.setText(CurrencyFormatter.Companion.get().formatAmountWithDecimals(String.valueOf(feeRecord.getDiscount()), 0));
        binding.discountedAmountText.setText(CurrencyFormatter.Companion.get().formatAmount(String.valueOf(totalAmountAfterDiscount)));

        binding.nameText.setText(feeRecord.getName());
        // The fees line uses the presenter's total fees rather than any of the amounts computed
        // above.
        binding.feesText.setText(CurrencyFormatter.Companion.get().formatAmount(String.valueOf(presenter.getTotalFees())));

        double baseAmout = feeRecord.getDiscountedAmount();

        // Exactly one of the three tax branches runs; a tax type matching none of them leaves the
        // tax type, tax amount and total-with-tax views unchanged.
        if (feeRecord.getTaxType() == AppConstants.TaxType.NO_TAX.getValue()) {
            binding.taxTypeText.setText(AppConstants.TaxType.NO_TAX.getName());
            binding.taxAmountText.setText(CurrencyFormatter.Companion.get().formatAmountWithDecimals("0", 0));
            binding.totalWithTaxText.setText(CurrencyFormatter.Companion.get().formatAmount(String.valueOf(baseAmout)));
        } else if (feeRecord.getTaxType() == AppConstants.TaxType.FEES_INCLUDING_TAX.getValue()) {
            binding.taxTypeText.setText(AppConstants.TaxType.FEES_INCLUDING_TAX.getName());
            binding.taxAmountText.setText(R.string.taxes_included);
            binding.totalWithTaxText.setText(CurrencyFormatter.Companion.get().formatAmount(String.valueOf(baseAmout)));
        } else if (feeRecord.getTaxType() == AppConstants.TaxType.FEES_EXCLUDING_TAX.getValue()) {
            binding.taxTypeText.setText(AppConstants.TaxType.FEES_EXCLUDING_TAX.getName());
            // Tax is added on top only when fees exclude tax, for example 900 at 18 percent gives
            // 162 tax and 1062 as the total.
            double taxAmount = (baseAmout * presenter.getTaxPercent()) / 100;
            binding.taxAmountText.setText(CurrencyFormatter.Companion.get().formatAmount(String.valueOf(taxAmount)));
            binding.totalWithTaxText.setText(CurrencyFormatter.Companion.get().formatAmount(String.valueOf(baseAmout + taxAmount)));
        }
    }

    public final void setClickListeners() {
        // Both buttons hand off to methods that run their own checks, so the listeners add no
        // checks of their own.
        binding.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddInstalment();
            }
        });

        binding.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInstalments();
            }
        });
    }

    /**
     * The remarks text is shown as given in a bottom sheet, with a receipt icon placed left of the
     * title label.
     */
    public final void showRemarksSheet(String remarksText) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View dialogView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_fee_remarks, null);
        TextView tvTitle = dialogView.findViewById(R.id.tv_notes_label);
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reciept_colorsecondarytext, 0, 0, 0);
        TextView tvRemarks = dialogView.findViewById(R.id.tv_remarks);
        tvRemarks.setText(remarksText);
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Deletion of the whole record is confirmed first; the result arrives later through the view
     * callbacks, not here.
     */
    public final void confirmDeleteRecord() {
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(getString(R.string.cancel),
                getString(R.string.delete_record),
                getString(R.string.delete_fee_record),
                getString(R.string.are_you_sure_to_delete_fee_record));

        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onPositiveClick() {
                // The dialog is dismissed right after the delete request is issued, without
                // waiting for a response.
                presenter.deleteFeeRecord(presenter.getRecordRequest());
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }
        });

        dialog.show(getSupportFragmentManager(), ConfirmDialogFragment.TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PaymentsInstallmentsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        injectDependencies();

        // Without a fee record there is nothing to show, so the screen reports an error and closes
        // before any view setup runs.
        if (getIntent() == null || getIntent().getParcelableExtra("param_fee_record") == null) {
            showError(getString(R.string.error_in_displaying_fee_record));
            finish();
        } else {
            presenter.setFeeRecord(getIntent().getParcelableExtra("param_fee_record"));
            // The new-record flag chosen here decides whether the list loads directly or by fetch,
            // whether the delete menu appears, and whether saving creates or updates.
            presenter.setNewRecord(presenter.getFeeRecord().getId() == -1);
            initViews();
        }
    }

    @Override
    public void showInstalments() {
        // Called once the presenter has the record ready; it rebuilds the adapter from the
        // presenter's current list.
        setupInstalmentList();
    }

    @Override
    public void onFeeRecordError() {
        showError(getString(R.string.error_displaying_fee_record));
        finish();
    }

    @Override
    public void finishWithSuccess() {
        // RESULT_OK lets the caller know the record changed; closing by other paths sets no result
        // here.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onPermissionRequestResult(int requestCode, boolean permissionGranted) {
        switch (requestCode) {
            case 3:
                // Only a denial needs feedback; a grant does nothing until the receipt is tapped
                // again.
                if (!permissionGranted) {
                    showInfo(R.string.storage_permission_required_for_download);
                }
                break;
        }
    }

    @Override
    public void loadInstalments() {
        // A new record has no server copy yet, so its list is built from the intent data; an
        // existing record is fetched first.
        if (presenter.isNewRecord()) {
            setupInstalmentList();
        } else {
            presenter.fetchFeeRecord(presenter.getRecordRequest());
        }
    }

    @Override
    public void showBankDetailsDialog(BankDetails bankDetails) {
        // Missing title or message text falls back to local strings, so the dialog always has
        // content.
        String title = bankDetails.getTitle() != null ? bankDetails.getTitle()
                : getString(R.string.missing_bank_details);
        String description = bankDetails.getMessage() != null ? bankDetails.getMessage()
                : getString(R.string.update_bank_details);
        BankAccount primaryAccount = bankDetails.getPrimaryAccount();
        BankAccount secondAccount = bankDetails.getSecondaryAccount();

        // Without a primary deeplink the positive button would lead nowhere, so a warning is shown
        // instead of the dialog.
        if (primaryAccount == null || primaryAccount.getDeeplink() == null) {
            showWarning(getString(R.string.error_update_bank_details));
            return;
        }

        String positiveButtonText = primaryAccount.getButtonText() != null ? primaryAccount.getButtonText() : getString(R.string.proceed);
        // A secondary account may have a null button text; that null is replaced with the cancel
        // label when the dialog is built.
        String negativeButtonText = secondAccount != null ? secondAccount.getButtonText() : getString(R.string.cancel);

        new ConfirmDialog(this, 3, R.drawable.ic_error_new,
                title,
                description,
                positiveButtonText,
                new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onPositiveClick(int from) {
                        // Each button navigates to its own account's deeplink; the negative one
                        // does nothing when the secondary account or its deeplink is missing.
                        DeeplinkNavigator.INSTANCE.navigate(PaymentsInstallmentsActivity.this, primaryAccount.getDeeplink(), null);
                    }

                    @Override
                    public void onNegativeClick(int from) {
                        if (secondAccount != null && secondAccount.getDeeplink() != null) {
                            DeeplinkNavigator.INSTANCE.navigate(PaymentsInstallmentsActivity.this, secondAccount.getDeeplink(), null);
                        }
                    }
                },
                true,
                negativeButtonText != null ? negativeButtonText : getString(R.string.cancel),
                true)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 3630 means a new instalment came back and 3631 means an edited one; any other
        // result, such as a cancel, leaves the list as it was.
        if (requestCode == 3632) {
            // New instalment added
            if (resultCode == 3630) {
                FeeRecordInstalment instalment =
                        data.getParcelableExtra("param_instalment");
                if (instalment != null) {
                    // Adding at index size() places the new instalment at the end of the list.
                    presenter.getInstalments().add(presenter.getInstalments().size(), instalment);
                    adapter.notifyDataSetChanged();
                }
            } else if(resultCode == 3631){
                // Existing instalment edited: replace it at its position
                int position = data.getIntExtra("param_list_pos", 0);
                FeeRecordInstalment recordInstalment =
                        data.getParcelableExtra("param_instalment");
                // Remove then add at the same index replaces the entry in place; a missing
                // position extra falls back to 0, the first entry.
                presenter.getInstalments().remove(position);
                presenter.getInstalments().add(position, recordInstalment);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The delete option is shown only for records that already exist, since a new record has
        // nothing on the server to delete.
        if (!presenter.isNewRecord()) {
            menuInflater.inflate(R.menu.menu_single_option, menu);
            MenuItem deleteItem = menu.findItem(R.id.option_1);
            deleteItem.setIcon(R.drawable.ic_delete);
            // The empty title leaves only the delete icon in the toolbar.
            deleteItem.setTitle("");
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // The null check covers a presenter that was never injected; detaching before
        // super.onDestroy stops callbacks reaching a dead view.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closing from the toolbar sets no result, so the caller treats it as no change.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.option_1) {
            confirmDeleteRecord();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void closeScreen() {
        finish();
    }

    public void openAddInstalment() {

        // A record with EZ EMI active cannot take more instalments, so adding is blocked before
        // the size check.
        if (presenter.getFeeRecord().getEzEMIActive() == AppConstants.YesNo.YES.getValue()) {
            showWarning(R.string.ezcred_applicable_only_installment_is_1);
            return;
        }

        // The list is capped at 20 instalments: with 19 another can still be added, with 20 a
        // warning appears.
        if (presenter.getInstalments().size() < 20) {
            Intent intent = new Intent(this, AddEditInstallmentActivity.class);
            intent.putExtra("param_tax_amount", presenter.getTaxPercent());
            intent.putExtra("param_fee_record_doj", presenter.getFeeRecord().getDateOfJoining());
            intent.putExtra("param_tax_type",
                    AppConstants.TaxType.valueOfTax(presenter.getFeeRecord().getTaxType()));
            startActivityForResult(intent, 3632);
        } else {
            showWarning(getString(R.string.instalments_max_range_exceed));
        }
    }

    public void saveInstalments() {

        double totalInstalmentAmt = presenter.getInstalmentsTotal();
        double totalFee = presenter.getFeeTotal();

        // Saving needs the instalment total to equal the fee total exactly as doubles, so 999.99
        // against 1000 is rejected.
        if (totalInstalmentAmt != totalFee) {
            if (totalInstalmentAmt > totalFee) {
                // The difference is cast to int, so its fraction is dropped; 1250.5 against 1000
                // shows 250 after the currency symbol.
                int diffAmount = (int) (totalInstalmentAmt - totalFee);
                showSnackbar(getString(R.string.instalment_amount_is_less_than_the_total_amount)
                        + presenter.getCurrencyHolder().getSymbol() + diffAmount, true);
            } else {
                int diffAmount = (int) (totalFee - totalInstalmentAmt);
                showSnackbar(getString(R.string.instalments_ampiunt_is_greater_than_the_total_amount)
                        + presenter.getCurrencyHolder().getSymbol() + diffAmount, true);
            }

        } else {
            // The edited working list is set on the fee record before the request is taken from
            // the presenter for create or update.
            presenter.getFeeRecord().setInstalments(presenter.getInstalments());

            if (presenter.isNewRecord()) {
                presenter.createFeeRecord(presenter.getRecordRequest());
            } else {
                presenter.updateFeeRecord(presenter.getRecordRequest());
            }
        }
    }
}
