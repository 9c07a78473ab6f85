/*
 * Holds the form state of an offline fee payment (the instalment, receipt date, payment mode and
 * remarks), which the screen sets through setters, and turns it into one record call.
 * recordPayment reads every field at call time, so the instalment and receipt calendar must be set
 * before it runs. The call runs on the io scheduler and answers on the ui scheduler, and both
 * outcomes are dropped once the view is detached. The caller's tutor-API flag decides whether the
 * request body names a tutor.
 */
package recordpayment;

import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import com.google.gson.JsonObject;
import data.DataManager;
import io.reactivex.disposables.CompositeDisposable;
import java.util.Calendar;
import javax.inject.Inject;
import scheduler.SchedulerProvider;
import utils.AppConstants;
import utils.DateUtils3;

/**
 * Presenter of RecordPaymentActivity: keeps the instalment being paid offline, its receipt date,
 * mode and remarks, and records the payment on the server.
 */
public class RecordPaymentPresenter<V extends RecordPaymentView> extends BasePresenter<V> {

    private final DataManager dataManager;
    private final SchedulerProvider schedulerProvider;
    private FeeTransaction feeTransaction;
    private Calendar receiptCalendar;
    private String remarks;
    /**
     * Cash until the screen picks another mode, so a payment recorded without a choice is sent as
     * cash.
     */
    private AppConstants.PaymentMode paymentMode = AppConstants.PaymentMode.CASH;

    @Inject
    public RecordPaymentPresenter(DataManager dataManager, SchedulerProvider schedulerProvider) {
        super(dataManager, schedulerProvider, new CompositeDisposable());
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
    }

    public FeeTransaction getFeeTransaction() { return feeTransaction; }

    public void setFeeTransaction(FeeTransaction feeTransaction) { this.feeTransaction = feeTransaction; }

    public Calendar getReceiptCalendar() { return receiptCalendar; }

    public void setReceiptCalendar(Calendar receiptCalendar) { this.receiptCalendar = receiptCalendar; }

    public void setRemarks(String remarks) { this.remarks = remarks; }

    public AppConstants.PaymentMode getPaymentMode() { return paymentMode; }

    public void setPaymentMode(AppConstants.PaymentMode paymentMode) { this.paymentMode = paymentMode; }

    /** The org's tax rate; -1 while it is being fetched (the view is refreshed when it arrives). */
    public float getTaxPercentage() { return getTaxRate(); }

    /** Tutors record through the tutor API; a caretaker records for the tutor they act for. */
    public boolean getApiFlag() { return getCaretakerTutorId() == -1; }

    public void recordPayment(boolean isTutorApi) {
        JsonObject body = new JsonObject();
        body.addProperty("paymentMode", paymentMode.getName());
        // receiptCalendar here and feeTransaction below are read without a null check, so both
        // must be set first; the date goes out in the server timestamp format.
        body.addProperty("receiptDate", DateUtils3.INSTANCE.formatDate(receiptCalendar.getTime(), DateUtils3.SERVER_TIMESTAMP));
        body.addProperty("remarks", remarks);
        body.addProperty("sendSMS", feeTransaction.getSendSMS());
        body.addProperty("sendInvoice", feeTransaction.getSendInvoice());
        // Only the non-tutor route adds tutorId, taken from the caretaker's tutor id; the tutor
        // route sends no tutor field.
        if (!isTutorApi) body.addProperty("tutorId", getCaretakerTutorId());
        getMvpView().showLoading();
        getCompositeDisposable().add(dataManager.recordFeePayment(dataManager.getOrgId(), feeTransaction.getId(), body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getMvpView().hideLoading();
                    // The first argument is false on this path; isTutorApi is handed back so the
                    // screen knows which route recorded the payment.
                    getMvpView().onPaymentSuccess(false, isTutorApi);
                }, error -> {
                    if (!isViewAttached()) return;
                    getMvpView().hideLoading();
                    // Errors that are not a RetrofitException only hide the loader, and nothing
                    // further is shown.
                    if (error instanceof RetrofitException) handleApiError((RetrofitException) error, null, "API_RECORD_PAYMENT");
                }));
    }
}
