package recordpayment;

import mvp.BaseView;

/** What the record-payment screen (RecordPaymentActivity) is told by its presenter. */
public interface RecordPaymentView extends BaseView {
    void showFeeDetails();

    void finishScreen();

    void onPaymentSuccess(boolean isRafEnabled, boolean isTutorApi);

    /** The tax rate arrived from the fee settings: the amounts can be shown now. */
    @Override
    default void refreshFeeViews() {
        showFeeDetails();
    }
}
