/*
 * Collects the inputs for a new fee record and hands them on to an instalments screen. The inputs
 * are the students, transaction name, joining date, fee structure, discount, GST type,
 * handling-fee payer and an optional EZ EMI flag. Student and structure choices come back through
 * onActivityResult and are copied into the presenter. The presenter is the source of truth that
 * proceedToInstalments reads. Fee settings arrive through the onFeeSettingsLoaded view callback
 * and decide which EZ EMI views appear. validateAndSubmit then builds a FeeRecord with one
 * instalment per structure instalment, each with its discount share and computed due date.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Annotation;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import co.valmera.app.R;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.payments.feerecord.FeeRecord;
import co.valmera.app.data.model.payments.feerecord.FeeRecordInstalment;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.data.model.payments.structure.FeeStructure;
import co.valmera.app.data.model.payments.structure.StructureInstalment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.createbatch.selectitem.SelectActivity;
import co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.EzCreditSchemesActivity;
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity;
import co.valmera.app.ui.tutor.feemanagement.feerecord.studentlist.StudentListActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import feerecord.FeeRecordPresenter;
import feerecord.FeeRecordView;

import java.util.ArrayList;
import java.util.Calendar;

import javax.inject.Inject;

import utils.AppConstants;
import utils.DateUtils2;
import utils.DateUtils3;
import utils.DeeplinkNavigator;

import databinding.ActivityFeeRecordBinding;

import dialogs.ConfirmDialog;
import dialogs.DatePickerFragment;

import listeners.OnDateSetListener;

public class FeeRecordActivity extends BaseActivity implements FeeRecordView, View.OnClickListener {

    public ActivityFeeRecordBinding binding;
    @Inject
    public FeeRecordPresenter<FeeRecordView> presenter;
    /**
     * Select-all flag as returned by the student list under "param_is_al_selected"; it is sent
     * back unchanged when the list is reopened, so the screen restores the previous choice.
     */
    public int isAllSelected = 0;
    /**
     * Both student lists, the flag and the filter string are replaced wholesale on each OK result
     * from the student list, then mirrored into the presenter.
     */
    public ArrayList<StudentBaseModel> selectedStudents = new ArrayList<>();
    public ArrayList<StudentBaseModel> unselectedStudents = new ArrayList<>();
    public String selectedFilters = null;
    /**
     * Set only by onGstTypeChecked; it already holds the S_C_GST value after setup because
     * setupGstBottomSheet checks the first radio button once its listener is attached.
     */
    public int gstType;
    public BottomSheetDialog gstBottomSheet;
    public HelpVideoData helpVideo = null;

    /**
     * These stay at their initial values until onFeeSettingsLoaded runs, so EZ EMI checks made
     * before the settings arrive see the org as not allowing EMI.
     */
    public int feeSettingsId = -1, emiAllowed = AppConstants.EmiAllowed.NO, ezEmiStatus = -1;

    /**
     * Server-supplied EZ EMI text; it is also passed as the header text to the fee structure
     * picker.
     */
    public String ezEmiMessage = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityFeeRecordBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Injection must come first because the presenter field is null until then, and initViews
        // calls the presenter straight away.
        injectDependencies();
        initViews();
    }

    public final void injectDependencies() {
        // attachView right after injection lets the presenter call back into this screen, for
        // example onFeeSettingsLoaded.
        getAppComponent().inject(this);
        presenter.attachView(this);
    }

    public final void initViews() {
        binding.tvDiscountLabel.setText(String.format(getString(R.string.str_enter_discount), presenter.getOrgDetails().getCurrencySymbol()));
        setupToolbar();
        setupGstBottomSheet();
        setupHandlingFeeSpinner();
        // Seeds the joining date with the current moment; the date label only changes through
        // updateJoiningDateText after the picker is used.
        presenter.setSelectedDate(Calendar.getInstance());
        setupHelpVideo();
        binding.tvEzEmiSchemes.setOnClickListener(v -> startActivity(new Intent(FeeRecordActivity.this, EzCreditSchemesActivity.class)));
        setClickListeners();
    }

    public final void setClickListeners() {
        // One listener serves all five views, and onClick dispatches by view ID.
        binding.llSelectStudent.setOnClickListener(this);
        binding.tvGstType.setOnClickListener(this);
        binding.tvSelectDate.setOnClickListener(this);
        binding.llSelectFeeStructure.setOnClickListener(this);
        binding.bDone.setOnClickListener(this);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.payment_record);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupHandlingFeeSpinner() {
        // The adapter lists every HandlingFeePayer constant, so the spinner position matches each
        // constant's index.
        ArrayAdapter<AppConstants.HandlingFeePayer> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, AppConstants.HandlingFeePayer.values());
        binding.spinnerHandlingFee.setAdapter(adapter);
        binding.spinnerHandlingFee.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                hideKeyboard();
            }
        });

        // Preselects BY_STUDENT by its index; proceedToInstalments maps this choice to payer type
        // 1 and any other choice to 0.
        binding.spinnerHandlingFee.setSelection(AppConstants.HandlingFeePayer.BY_STUDENT.getIndex());
    }

    public final void setupGstBottomSheet() {
        gstBottomSheet = new BottomSheetDialog(this);
        // Reuses a four-option sheet layout; the last two buttons are hidden so only S_C_GST and
        // IGST can be chosen.
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_4_radio_buttons, null);

        TextView tvHeader = view.findViewById(R.id.tv_header);
        RadioGroup radioGroup = view.findViewById(R.id.radio_group);
        RadioButton one = view.findViewById(R.id.radio_btn_zero);
        RadioButton two = view.findViewById(R.id.radio_btn_one);
        RadioButton three = view.findViewById(R.id.radio_btn_two);
        RadioButton four = view.findViewById(R.id.radio_btn_three);

        tvHeader.setText(R.string.activity_fee_record_tv_gst_label_text);
        one.setText(AppConstants.GstType.S_C_GST.getName());
        two.setText(AppConstants.GstType.IGST.getName());
        three.setVisibility(View.GONE);
        four.setVisibility(View.GONE);

        // The listener is attached before the first button is checked, so the check below fires
        // onGstTypeChecked and sets gstType and the label text.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onGstTypeChecked(group, checkedId));

        // This dismiss call inside onGstTypeChecked runs on a sheet that is not yet shown.
        one.setChecked(true);

        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(v -> onGstCancelClicked(v));
        gstBottomSheet.setContentView(view);
    }

    private void onGstCancelClicked(View view) {
        gstBottomSheet.dismiss();
    }

    public final void setupHelpVideo() {
        if (presenter.getHelpVideos() == null)
            return;
        // Takes the first non-null entry whose type equals the fee-payment help type; later
        // matches are ignored.
        for (HelpVideoData videoData : presenter.getHelpVideos()) {
            if (videoData != null && videoData.getType().equals(AppConstants.HelpVideoType.FEE_PAYMENT.getValue())) {
                helpVideo = videoData;
                break;
            }
        }

        // The help banner shows only when a matching video exists and the presenter allows it;
        // otherwise it is hidden.
        if (helpVideo != null && presenter.shouldShowHelpVideo()) {
            binding.layoutHelpVideos.getRoot().setVisibility(View.VISIBLE);
            binding.layoutHelpVideos.tvHelpText.setText(helpVideo.getButtonText());
        } else {
            binding.layoutHelpVideos.getRoot().setVisibility(View.GONE);
        }
        // The click handler is attached even when the banner is hidden, and it passes whatever
        // helpVideo holds.
        binding.layoutHelpVideos.getRoot().setOnClickListener(view -> onHelpVideoClicked(view));
    }

    private void onHelpVideoClicked(View view) {
        DeeplinkNavigator.INSTANCE.openHelpVideo(this, helpVideo);
    }

    public final void openFeeStructureSelection() {
        // Request code 1234 is matched in onActivityResult; the current structure is passed so the
        // picker can show it as selected.
        Intent intent = new Intent(FeeRecordActivity.this, SelectActivity.class);
        intent.putExtra("param_selected_item", presenter.getFeeStructure());
        intent.putExtra("param_add_option_type", AppConstants.AddOptionType.Structure);
        intent.putExtra("param_add_option_id", 0);
        intent.putExtra("PARAM_IS_FEE_STRUCTURE_SELECTION", true);
        intent.putExtra("PARAM_TO_SHOW_HEADER", shouldShowHeader());
        intent.putExtra("PARAM_HEADER_TEXT", ezEmiMessage);
        startActivityForResult(intent, 1234);
    }

    /**
     * True only when the org allows EMI and ezEmiStatus is still -1, the value it holds before
     * settings load or when the server reports -1.
     */
    public final boolean shouldShowHeader() {
        return emiAllowed == AppConstants.EmiAllowed.YES && ezEmiStatus == -1;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 5742 is the student list opened by openStudentList; its results replace the
        // local fields and are pushed into the presenter.
        if (requestCode == 5742 && resultCode == Activity.RESULT_OK && data != null) {
            selectedStudents = data.getParcelableArrayListExtra("param_selected_items");
            unselectedStudents = data.getParcelableArrayListExtra("param_unselected_items");
            isAllSelected = data.getIntExtra("param_is_al_selected", 0);
            selectedFilters = data.getStringExtra("param_selected_filters");
            // The button text is set to the selection summary from the student list;
            // validateAndSubmit later compares this text with the placeholder to tell whether
            // students were chosen.
            binding.tvSelectStudent.setText(data.getStringExtra("param_selection_text"));
            presenter.setSelectedStudents(selectedStudents);
            presenter.setUnselectedStudents(unselectedStudents);
            presenter.setAllSelected(isAllSelected);
            presenter.setSelectedFilters(selectedFilters);
        } else if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                presenter.setFeeStructure((FeeStructure) data.getParcelableExtra("param_selected_item"));
                binding.tvFeeStructure.setText(presenter.getFeeStructure().getName());

                // GST type views appear only for taxed structures; for NO_TAX,
                // proceedToInstalments stores a GST type of -1.
                if (presenter.getFeeStructure().getTaxType() != AppConstants.TaxType.NO_TAX.getValue()) {
                    binding.tvGstLabel.setVisibility(View.VISIBLE);
                    binding.tvGstType.setVisibility(View.VISIBLE);
                } else {
                    binding.tvGstLabel.setVisibility(View.GONE);
                    binding.tvGstType.setVisibility(View.GONE);
                }

                // The EZ EMI box is checked only when the org allows EMI, EZ EMI is enabled and
                // the structure allows it; otherwise it is unchecked, which clears any earlier
                // choice.
                boolean emiCheck = (emiAllowed == AppConstants.EmiAllowed.YES && ezEmiStatus == AppConstants.EzEmiStatus.ENABLED && presenter.getFeeStructure().getEzEMIAllowed() == AppConstants.YesNo.YES.getValue());

                binding.cbEzEmi.setChecked(emiCheck ? true : false);

            } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                // On cancel with data, the picker's list is kept in the presenter.
                presenter.setSelectableList(data.getParcelableArrayListExtra("param_selectable_list"));
            }
        } else if (requestCode == 13222 && resultCode == Activity.RESULT_OK) {
            // The instalments screen (request 13222) finished with OK, so this screen passes OK to
            // its caller and closes.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
    @Override
    public void onClick(View v) {
        // Views are told apart by ID; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.b_done:
                validateAndSubmit();
                break;
            case R.id.ll_select_student:
                openStudentList();
                break;
            case R.id.ll_select_fee_structure:
                onFeeStructureClicked();
                break;
            case R.id.tv_select_date:
                showDatePicker();
                break;
            case R.id.tv_gst_type:
                showGstTypeSheet();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground and passes the current user id to
        // the presenter.
        presenter.onResumed(presenter.getCurrentUserId());
    }

    @Override
    public void onDestroy() {
        // The presenter is null-checked before it is released and super.onDestroy is called.
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    private void onGstTypeChecked(RadioGroup group, int checkedId) {
        // Only the two visible buttons are mapped; any other ID leaves gstType unchanged before
        // the label is refreshed.
        switch (checkedId) {
            case R.id.radio_btn_zero:
                gstType = AppConstants.GstType.S_C_GST.getValue();
                break;
            case R.id.radio_btn_one:
                gstType = AppConstants.GstType.IGST.getValue();
                break;
        }
        binding.tvGstType.setText(AppConstants.GstType.valueOfGST(gstType).getName());
        gstBottomSheet.dismiss();
    }

    public void showGstTypeSheet() {
        if (gstBottomSheet != null)
            gstBottomSheet.show();
    }

    /**
     * Checks run in order and stop at the first failure, which shows its message; most checks
     * compare a label's text with its placeholder string.
     */
    public void validateAndSubmit() {
        if (binding.tvSelectStudent.getText().equals(getString(R.string.text_select_student))) {
            showMessage(getString(R.string.student_select));
        } else if (TextUtils.isEmpty(binding.etName.getText())) {
            showMessage(getString(R.string.enter_transaction_name));
        } else if (binding.tvSelectDate.getText().equals(getString(R.string.select_date))) {
            showMessage(getString(R.string.select_joining_date));
        } else if (binding.tvFeeStructure.getText().equals(getString(R.string.text_select_structure))) {
            showMessage(getString(R.string.select_structure));
        } else if (!TextUtils.isEmpty(binding.etDiscount.getText())) {
            // The discount must be strictly less than the structure amount. For example, an amount
            // of 5000 with a discount of 5000 is rejected, while 4999 passes.
            if (presenter.getFeeStructure().getAmount() > Integer.parseInt(String.valueOf(binding.etDiscount.getText()))) {
                 proceedToInstalments();
            } else {
                showMessage(getString(R.string.discount_can_not_be_greater_than_structure_amount));
            }
        } else {
            proceedToInstalments();
        }
    }

    public final void proceedToInstalments() {

        // Extra EZ EMI rules apply only when the org allows EMI, EZ EMI is enabled and the box is
        // checked.
        if (emiAllowed == AppConstants.EmiAllowed.YES && ezEmiStatus == AppConstants.EzEmiStatus.ENABLED && binding.cbEzEmi.isChecked()) {
            int discount = 0;
            if (!TextUtils.isEmpty(binding.etDiscount.getText())) {
                discount = Integer.parseInt(binding.etDiscount.getText().toString());
            }

            // The net fee must be at least 15000. For example, 16000 minus a discount of 2000
            // gives 14000, which shows the message and stops.
            if (presenter.getFeeStructure().getAmount() - discount < 15000) {
                showMessage(R.string.ezcred_not_applicable_for_fees_than_15000);
                return;
            }
            // EZ EMI is accepted only for a structure with exactly one instalment.
            if (presenter.getFeeStructure().getInstalments().size() != 1) {
                showMessage(getString(R.string.ezcred_applicable_only_installment_is_1));
                return;
            }
        }
        int ezEmiActive = (ezEmiStatus == AppConstants.EmiAllowed.YES && ezEmiStatus == AppConstants.EzEmiStatus.ENABLED && binding.cbEzEmi.isChecked() ? AppConstants.YesNo.YES : AppConstants.YesNo.NO).getValue();
        FeeRecord record = new FeeRecord();
        // The record is built with id -1.
        record.setId(-1);
        record.setLocalSelectedStudents(presenter.getSelectedStudents());
        record.setLocalDeselectedStudents(presenter.getUnselectedStudents());
        record.setLocalIsAllSelected(presenter.isAllSelected());
        record.setLocalFilterString(presenter.getFilterString());
        record.setStructureId(presenter.getFeeStructure().getId());
        record.setName(String.valueOf(binding.etName.getText()).trim());
        record.setTaxType(presenter.getFeeStructure().getTaxType());
        record.setEzEMIActive(ezEmiActive);
        // The GST type from the sheet is stored only for taxed structures; NO_TAX records store
        // -1.
        if (presenter.getFeeStructure().getTaxType() == AppConstants.TaxType.NO_TAX.getValue())
            record.setGstType(-1);
        else
            record.setGstType(gstType);
        // The discount is set only when the field has text; record.getDiscount() is then read
        // twice below.
        if (!TextUtils.isEmpty(binding.etDiscount.getText()))
            record.setDiscount(Integer.parseInt(String.valueOf(binding.etDiscount.getText())));
        record.setNumberOfInstalments(presenter.getFeeStructure().getInstalments().size());
        String formatFrom = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        String dateOfJoining = DateUtils2.formatDate(presenter.getSelectedDate().getTime(), formatFrom);
        // The joining date is formatted with the pattern below and then converted from and to that
        // same pattern.
        record.setDateOfJoining(DateUtils3.INSTANCE.convertDateFormat(dateOfJoining, formatFrom, formatFrom));
        // Instalments are built from the record's discount and the same EZ EMI value set on the
        // record.
        record.setInstalments(buildInstalments(record.getDiscount(), ezEmiActive));
        record.setDiscountedAmount((int) presenter.getFeeStructure().getAmount() - record.getDiscount());

        // The handling-fee payer is stored as 1 for BY_STUDENT and 0 for any other spinner choice.
        if ((AppConstants.HandlingFeePayer) binding.spinnerHandlingFee.getSelectedItem() == AppConstants.HandlingFeePayer.BY_STUDENT)
            record.setHandlingFeePayerType(1);
        else
            record.setHandlingFeePayerType(0);

        Intent intent = new Intent(this, PaymentsInstallmentsActivity.class);
        intent.putExtra("param_fee_record", record);
        // Request 13222; an OK result from this screen closes this screen too.
        startActivityForResult(intent, 13222);
    }

    /*
     * Splits the discount evenly among all instalments; the first one also takes the remainder
     * */
    public final ArrayList<Integer> splitDiscount(int discount, int numberOfInstalments) {
        ArrayList<Integer> discountArray = new ArrayList<>(numberOfInstalments);
        // Each slot gets discount / n, and slot 0 also gets discount % n. For example, a discount
        // of 10 over 3 instalments gives [4, 3, 3], and a count of 0 gives an empty list.
        for (int i = 0; i < numberOfInstalments; i++) {
            int quotient = discount / numberOfInstalments, remainder = discount % numberOfInstalments;
            Integer amount = quotient;
            if (i == 0)
                amount += remainder;
            discountArray.add(amount);
        }
        return discountArray;
    }

    public final ArrayList<FeeRecordInstalment> buildInstalments(int discount, int ezEmiActive) {
        // The discount split has one entry per structure instalment, so index i lines up with
        // instalment i in the loop.
        ArrayList<Integer> dicountArray = splitDiscount(discount, presenter.getFeeStructure().getInstalments().size());
        ArrayList<FeeRecordInstalment> feeRecordInstalments = new ArrayList<>();
        for (int i = 0; i < presenter.getFeeStructure().getInstalments().size(); i++) {
            StructureInstalment structureInstalment = presenter.getFeeStructure().getInstalments().get(i);
            FeeRecordInstalment feeRecordInstalment = new FeeRecordInstalment();
            // Each instalment's discounted amount is the structure instalment amount minus its
            // share. For example, 3000 minus 4 gives 2996.
            feeRecordInstalment.setDiscountedAmount(structureInstalment.getAmount() - dicountArray.get(i));
            feeRecordInstalment.setDueDate(calculateDueDate(structureInstalment));
            feeRecordInstalment.setEzEMIActive(ezEmiActive);
            feeRecordInstalments.add(feeRecordInstalment);
        }
        return feeRecordInstalments;
    }

    public final String calculateDueDate(StructureInstalment instalment) {
        // The due date starts from the presenter's joining date, copied into a new Calendar so the
        // shared date is not moved.
        int triggerBasis = instalment.getTrigger();
        Calendar c = Calendar.getInstance();
        c.setTime(presenter.getSelectedDate().getTime());
        AppConstants.InstalmentTrigger instalmentTrigger = AppConstants.InstalmentTrigger.valueOf(triggerBasis);
        // Day triggers add triggerValue days and month triggers add triggerValue months. For
        // example, a month trigger of 2 lands two calendar months after joining; any other trigger
        // keeps the joining date.
        if (instalmentTrigger == AppConstants.InstalmentTrigger.NUMBER_OF_DAYS_AFTER_DOJ) {
            c.add(Calendar.DATE, instalment.getTriggerValue());
        } else if (instalmentTrigger == AppConstants.InstalmentTrigger.NUMBER_OF_MONTHS_AFTER_DOJ) {
            c.add(Calendar.MONTH, instalment.getTriggerValue());
        }
        String formatFrom = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        return DateUtils2.formatDate(c.getTime(), formatFrom);
    }

    public void showDatePicker() {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        // The picker opens at the presenter's current date, which is set to now in initViews.
        datePickerFragment.setDate(presenter.getSelectedDate().get(Calendar.YEAR), presenter.getSelectedDate().get(Calendar.MONTH), presenter.getSelectedDate().get(Calendar.DAY_OF_MONTH));

        datePickerFragment.setMinDate(0);
        datePickerFragment.setOnDateSetListener(new OnDateSetListener() {
            @Override
            public void onDateSet(int year, int month, int day) {
                // The picked date is written into the presenter's Calendar in place, so later
                // due-date and joining-date calculations use it.
                presenter.getSelectedDate().set(Calendar.YEAR, year);
                presenter.getSelectedDate().set(Calendar.MONTH, month);
                presenter.getSelectedDate().set(Calendar.DAY_OF_MONTH, day);
                updateJoiningDateText();
            }
        });
        datePickerFragment.show(getSupportFragmentManager(), DatePickerFragment.TAG);
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    public void onFeeSettingsLoaded(FeeSettingsModel feeSettingsModel) {
        // All four settings fields are stored before the views are updated, because the EZ EMI
        // view logic and dialogs read these fields.
        feeSettingsId = feeSettingsModel.getFeeSettings().getId();
        emiAllowed = feeSettingsModel.getFeeSettings().getOrgEMIAllowed();
        ezEmiStatus = feeSettingsModel.getFeeSettings().getEzEMIAvailable();
        ezEmiMessage = feeSettingsModel.getFeeSettings().getEzEMIMsg();
        setEzEmiMessage(ezEmiMessage);
        updateEzEmiState(emiAllowed, ezEmiStatus);
    }

    public void onFeeStructureClicked() {
        openFeeStructureSelection();
    }

    public final void showTurnOnEzEmiDialog() {
        // The turn-on dialog appears only when ezEmiStatus is 0; otherwise tapping does nothing.
        if (ezEmiStatus == 0) {
            new ConfirmDialog(this, 3, R.drawable.ic_publish_dialog, getString(R.string.ezcred_emi_services), getString(R.string.are_you_sure_ypu_want_to_turn_on_ezcrd_emi_services), getString(R.string.yes_turn_it_on), new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onPositiveClick(int type) {
                    // Confirming asks the presenter to set EZ EMI to ENABLED for the loaded
                    // settings id and the current user.
                    presenter.updateEzEmiStatus(feeSettingsId, AppConstants.EzEmiStatus.ENABLED, presenter.getCurrentUserId());
                }

                @Override
                public void onNegativeClick(int type) {

                }
            }, true, getString(R.string.cancel_caps), true).show();
        }
    }

    public final void updateJoiningDateText() {
        // Changing this label away from the placeholder is what lets the date check in
        // validateAndSubmit pass.
        binding.tvSelectDate.setText(DateUtils2.formatDate(presenter.getSelectedDate().getTime(), DateUtils3.DISPLAY_DATE_FORMAT));
    }

    public void openStudentList() {
        // Sends back the current selection so the list opens in its previous state; the result
        // returns under request 5742.
        Intent intent = new Intent(this, StudentListActivity.class);
        intent.putParcelableArrayListExtra("param_selected_items", selectedStudents);
        intent.putParcelableArrayListExtra("param_unselected_items", unselectedStudents);
        intent.putExtra("param_is_al_selected", isAllSelected);
        intent.putExtra("param_selected_filters", selectedFilters);
        startActivityForResult(intent, 5742);
    }

    public final void showEzEmiOffState() {
        binding.layoutEzEmiInfo.getRoot().setVisibility(View.GONE);
        binding.llEzEmi.setVisibility(View.VISIBLE);
        // When EZ EMI is turned off, the checkbox is disabled and tapping the row or the note
        // opens the turn-on dialog.
        binding.cbEzEmi.setEnabled(false);
        binding.llEzEmi.setOnClickListener(v -> showTurnOnEzEmiDialog());
        // The resource is read as styled text so its Annotation spans survive and can be found.
        SpannedString ss = (SpannedString) getText(R.string.you_have_turned_off_ezcred_services);
        SpannableStringBuilder spannable = new SpannableStringBuilder(ss);
        Annotation[] toUrl = ss.getSpans(0, ss.length(), Annotation.class);
        if (toUrl != null) {
            for (Annotation url : toUrl) {
                // Only annotations keyed "click" get an underlined, link-coloured span over the
                // same range.
                if (url.getKey().equals("click")) {
                    spannable.setSpan(
                            new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(true);
                                    ds.setColor(ContextCompat.getColor(FeeRecordActivity.this, R.color.link));
                                }
                            },
                            ss.getSpanStart(url),
                            ss.getSpanEnd(url),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }
            }
        }
        binding.tvEzEmiNote.setText(spannable);
        // Taps on the whole note, not only on the styled span, open the turn-on dialog.
        binding.tvEzEmiNote.setOnClickListener(v -> showTurnOnEzEmiDialog());
    }

    public final void showEzEmiOnState() {
        binding.layoutEzEmiInfo.getRoot().setVisibility(View.GONE);
        binding.llEzEmi.setVisibility(View.VISIBLE);
        binding.cbEzEmi.setEnabled(true);
        binding.tvEzEmiNote.setText(R.string.not_applicable_on_fee_less_than_15000);
        // The box is checked only when a structure is already chosen and allows EZ EMI; otherwise
        // its checked state is left as it was.
        if (presenter.getFeeStructure() != null && presenter.getFeeStructure().getEzEMIAllowed() == AppConstants.YesNo.YES.getValue()) {
            binding.cbEzEmi.setChecked(true);
        }
    }

    public final void updateEzEmiState(int orgEzEmiAllowed, int ezEmiAvailble) {
        // Nothing changes unless the org allows EMI; within that, ENABLED, DISABLED and -1 each
        // pick one state, and other values change nothing.
        if (orgEzEmiAllowed == AppConstants.EmiAllowed.YES) {
            if (ezEmiAvailble == AppConstants.EzEmiStatus.ENABLED) {
                showEzEmiOnState();
            }
            if (ezEmiAvailble == AppConstants.EzEmiStatus.DISABLED) {
                showEzEmiOffState();
            }
            // -1 shows only the EZ EMI info layout, the same status in which shouldShowHeader adds
            // a header to the structure picker.
            if (ezEmiAvailble == -1) {
                binding.layoutEzEmiInfo.getRoot().setVisibility(View.VISIBLE);
            }
        }
    }

    public final void setEzEmiMessage(String message) {
        // An empty or null message falls back to two resource strings joined together.
        message = TextUtils.isEmpty(message) ? getString(R.string.ezcred_allows_you_the_flexibility) + getString(R.string.student_upfront_while_they_pay_in_easy_instalments) : message;
        binding.layoutEzEmiInfo.tvInfo.setText(message);
        // Tapping the info text asks the presenter to open EZ EMI info with a null argument.
        binding.layoutEzEmiInfo.tvInfo.setOnClickListener(v -> presenter.openEzEmiInfo(null));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes the screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
