package feeinstalments;

import androidx.annotation.StringRes;
import bankdetails.BankDetails;
import mvp.BaseView;

/** What a student's fee record screen (PaymentsInstallmentsActivity) is told by its presenter. */
public interface PaymentsInstallmentsView extends BaseView {
    void showInstalments();

    void onFeeRecordError();

    void finishWithSuccess();

    void loadInstalments();

    void showBankDetailsDialog(BankDetails bankDetails);

    void closeScreen();

    /** The tax rate arrived from the fee settings: the instalments can be loaded now. */
    @Override
    default void refreshFeeViews() {
        loadInstalments();
    }

    default void showWarning(String message) {
        showToast(message);
    }

    default void showWarning(@StringRes int resId) {
        showMessage(resId);
    }

    default void showInfo(@StringRes int resId) {
        showMessage(resId);
    }
}
