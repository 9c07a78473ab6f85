/*
 * Screen for recording a payment against one fee transaction that arrives as a parcelable intent
 * extra. onCreate attaches the injected presenter and hands it the transaction and a receipt
 * calendar set to now. From then on the presenter holds the screen's state (transaction, receipt
 * calendar, payment mode, remarks, tax percentage), and the activity reads and writes it only
 * through getters and setters. Fee details and the payment-mode spinner are filled either during
 * initViews or later through showFeeDetails from the view interface. Pressing done copies the form
 * into the presenter and transaction before asking the presenter to record the payment, and
 * success returns RESULT_OK to the caller.
 */
package co.valmera.app.ui.tutor.feemanagement.recordpayment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.Toolbar;

import co.valmera.app.R;
import co.valmera.app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;

import javax.inject.Inject;

import recordpayment.RecordPaymentPresenter;
import recordpayment.RecordPaymentView;

import utils.AppConstants;
import utils.CurrencyFormatter;
import utils.DateUtils2;
import utils.DateUtils3;

import databinding.ActivityRecordPaymentBinding;

import dialogs.DatePickerFragment;

import utils.ViewUtils;

public class RecordPaymentActivity extends BaseActivity implements RecordPaymentView, View.OnClickListener {

    @Inject
    public RecordPaymentPresenter<RecordPaymentView> presenter;

    public ActivityRecordPaymentBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityRecordPaymentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Injection runs before the intent check, so the presenter is attached even when the
        // screen closes straight away for a missing transaction.
        injectDependencies();
        if (getIntent() == null || getIntent().getParcelableExtra("param_fee_transaction") == null) {
            showToast(getString(R.string.eror_recording_payment));
            finish();
            return;
        }

        presenter.setFeeTransaction(getIntent().getParcelableExtra("param_fee_transaction"));
        // The receipt date starts at the current moment; later picks replace only year, month and
        // day, so the time of day from this instance is kept.
        presenter.setReceiptCalendar(Calendar.getInstance());
        initViews();
    }

    /**
     * The month is the zero-based Calendar.MONTH value; showDatePicker seeds the picker from the
     * same field, so values round-trip unchanged.
     */
    private void setReceiptDate(int year, int month, int dayOfMonth) {
        presenter.getReceiptCalendar().set(Calendar.YEAR, year);
        presenter.getReceiptCalendar().set(Calendar.MONTH, month);
        presenter.getReceiptCalendar().set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateReceiptDateText();
    }

    /**
     * The list order fixes the spinner positions, and onItemSelected maps a position back to a
     * mode by name through this same list.
     */
    public final ArrayList<String> getPaymentModeNames() {
        ArrayList<String> paymentModeList = new ArrayList<>();

        paymentModeList.add(AppConstants.PaymentMode.CASH.getName());
        paymentModeList.add(AppConstants.PaymentMode.CARD.getName());
        paymentModeList.add(AppConstants.PaymentMode.CHEQUE.getName());
        paymentModeList.add(AppConstants.PaymentMode.DD.getName());
        paymentModeList.add(AppConstants.PaymentMode.OTHERS.getName());

        return paymentModeList;
    }

    public final String getTotalAmountText() {
        // Example with tax excluded: a tax percentage of 18 on a discounted amount of 1000 gives
        // 180 tax and shows 1180.0 formatted. For any other tax type, the discounted amount is
        // shown as it is.
        if (presenter.getFeeTransaction().getTaxType() == AppConstants.TaxType.FEES_EXCLUDING_TAX.getValue()) {
            // Tax is not part of the fee, so it is added on top of the discounted amount
            double taxAmount = (presenter.getTaxPercentage() * presenter.getFeeTransaction().getDiscountedAmount()) / 100.0;
            double totalAmount = taxAmount + presenter.getFeeTransaction().getDiscountedAmount();
            return CurrencyFormatter.Companion.getInstance().formatAmount(String.valueOf(totalAmount));
        } else {
            return CurrencyFormatter.Companion.getInstance().formatAmount(String.valueOf(presenter.getFeeTransaction().getDiscountedAmount()));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_select_payment_mode) {
            openPaymentModeSelector();
        } else if (v.getId() == R.id.tv_receipt_date) {
            showDatePicker();
        } else if (v.getId() == R.id.b_done) {
            submitPayment();
        }
    }

    @Override
    public void finishScreen() {
        finish();
    }

    @Override
    public void onPaymentSuccess(boolean isRafEnabled, boolean isTutorApi) {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    public void submitPayment() {
        // An empty remarks field is sent as null, not as an empty string.
        if (!TextUtils.isEmpty(binding.etRemarks.getText())) {
            presenter.setRemarks(String.valueOf(binding.etRemarks.getText()));
        } else {
            presenter.setRemarks(null);
        }
        // The SMS and invoice choices are written onto the shared transaction object, so
        // recordPayment sees them without further arguments.
        presenter.getFeeTransaction().setSendSMS(binding.cbSendSms.isChecked());
        presenter.getFeeTransaction().setSendInvoice(binding.cbSendInvoice.isChecked());
        // The outcome returns through view callbacks such as onPaymentSuccess or finishScreen.
        presenter.recordPayment(presenter.getApiFlag());
    }

    public void showDatePicker() {
        DatePickerFragment dialogFragment = new DatePickerFragment();
        // The picker opens on the currently chosen receipt date, not on today.
        dialogFragment.setDate(presenter.getReceiptCalendar().get(Calendar.YEAR), presenter.getReceiptCalendar().get(Calendar.MONTH), presenter.getReceiptCalendar().get(Calendar.DAY_OF_MONTH));
        dialogFragment.setMinDate(0L);
        dialogFragment.setOnDateSetListener((year, month, dayOfMonth) -> setReceiptDate(year, month, dayOfMonth));
        dialogFragment.show(getSupportFragmentManager(), DatePickerFragment.TAG);
    }

    public void openPaymentModeSelector() {
        // Tapping the label simulates a click on the spinner so its dropdown opens; the choice
        // comes back through the listener set in setupPaymentModeSpinner.
        binding.spinnerPaymentMode.performClick();
    }

    @Override
    public void showFeeDetails() {
        populateFields();
        setupPaymentModeSpinner();
    }

    public final void clearRemarksFocus() {
        binding.etRemarks.clearFocus();
        hideKeyboard();
    }

    public final void populateFields() {
        binding.tvTotalAmount.setText(getTotalAmountText());
        // The due date is parsed with a fixed UTC timestamp pattern and re-rendered in the app's
        // display format.
        binding.tvDueDate.setText(DateUtils3.INSTANCE.convertDateFormat(presenter.getFeeTransaction().getDueDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils3.DISPLAY_DATE_FORMAT));
        // Existing remarks are prefilled only when non-empty, so an empty field stays empty.
        if (!TextUtils.isEmpty(presenter.getFeeTransaction().getRemarks()))
            binding.etRemarks.setText(presenter.getFeeTransaction().getRemarks());
        updateReceiptDateText();
    }

    public final void updateReceiptDateText() {
        binding.tvReceiptDate.setText(DateUtils2.formatDate(presenter.getReceiptCalendar().getTime(), DateUtils3.DISPLAY_DATE_FORMAT));
    }

    public final void setClickListeners() {
        binding.tvReceiptDate.setOnClickListener(this);
        binding.tvSelectPaymentMode.setOnClickListener(this);
        binding.bDone.setOnClickListener(this);
    }

    public final void injectDependencies() {
        getAppComponent().injectRecordPayment(this);
        presenter.onAttach(this);
    }

    public final void setupPaymentModeSpinner() {
        ArrayList<String> paymentModeNames = getPaymentModeNames();
        ArrayAdapter<String> adapterNatureOfFund = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, paymentModeNames);

        binding.spinnerPaymentMode.setAdapter(adapterNatureOfFund);
        binding.spinnerPaymentMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Choosing a mode clears focus from the remarks field and hides the keyboard
                // before the label updates.
                clearRemarksFocus();
                // The name is mapped back to the enum with valueOfName, so every mode name in the
                // list must be distinct.
                presenter.setPaymentMode(AppConstants.PaymentMode.valueOfName(paymentModeNames.get(position)));
                binding.tvSelectPaymentMode.setText(presenter.getPaymentMode().getName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.layout_bottom_sheet_unpaid_upcoming_details_tv_record_payment_text);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void initViews() {
        setupToolbar();
        // The SMS checkbox starts from the stored SMS preference, and the user can override it per
        // payment.
        binding.cbSendSms.setChecked(ViewUtils.isEnabled(presenter.getDataManager().getSmsPreference()));
        // A tax percentage of -1 is treated as not yet known. Filling is then left to a later
        // showFeeDetails call, because getTotalAmountText needs the percentage.
        if (presenter.getTaxPercentage() != -1.0F)
            showFeeDetails();
        setClickListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
