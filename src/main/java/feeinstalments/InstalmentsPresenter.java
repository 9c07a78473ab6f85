/*
 * Keeps the fee record the screen works on and a working copy of its instalments, works out money
 * totals, and sends the record to the server through DataManager. Loading, creating, updating and
 * deleting each show the loader, run on the io scheduler and report on the ui scheduler, but only
 * while a view is attached. Create, update and delete share save, which ends the screen on
 * success. A loaded record replaces feeRecord before showInstalments is called. newRecord decides
 * whether a request also carries the student selection.
 */
package feeinstalments;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.payments.feerecord.FeeRecord;
import co.valmera.app.data.model.payments.feerecord.FeeRecordInstalment;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import data.DataManager;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import java.util.ArrayList;
import javax.inject.Inject;
import permissions.AppPermission;
import scheduler.SchedulerProvider;

/**
 * Presenter of a student's fee record (PaymentsInstallmentsActivity): its instalments, their totals
 * against the fee, and creating, loading, changing or deleting the record on the server.
 */
public class InstalmentsPresenter<V extends PaymentsInstallmentsView> extends BasePresenter<V> {

    private final DataManager dataManager;
    private final SchedulerProvider schedulerProvider;
    /**
     * Set by the screen or by a successful fetch. It must be set before getFeeTotal is called,
     * since that method reads it directly.
     */
    private FeeRecord feeRecord;
    /**
     * True for a record being created: toRequest then adds the student selection fields.
     */
    private boolean newRecord;
    private ArrayList<FeeRecordInstalment> instalments = new ArrayList<>();

    @Inject
    public InstalmentsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider) {
        super(dataManager, schedulerProvider, new CompositeDisposable());
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
    }

    public FeeRecord getFeeRecord() { return feeRecord; }

    public void setFeeRecord(FeeRecord feeRecord) { this.feeRecord = feeRecord; }

    public boolean isNewRecord() { return newRecord; }

    public void setNewRecord(boolean newRecord) { this.newRecord = newRecord; }

    public ArrayList<FeeRecordInstalment> getInstalments() { return instalments; }

    public void initInstalments(ArrayList<FeeRecordInstalment> list) {
        // The list is copied, though the instalment objects inside are shared. Adding or removing
        // entries here therefore leaves the caller's list as it was. A null list gives an empty
        // one.
        instalments = list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    /** The org's tax rate; -1 while it is being fetched (the screen loads the instalments when it arrives). */
    public float getTaxPercent() { return getTaxRate(); }

    public AppPermission[] buildPermissionRequest(String permission) { return permissionEnums2(permission); }

    /** The record the server calls work on. */
    public FeeRecord getRecordRequest() { return feeRecord; }

    /** Sum of the instalments, to the paisa. */
    public double getInstalmentsTotal() {
        double total = 0d;
        for (FeeRecordInstalment instalment : instalments) total += instalment.getDiscountedAmount();
        // Rounds to two decimals. For example, 1000.004 + 1999.999 = 3000.003; times 100 that is
        // 300000.3, which rounds to 300000, giving 3000.0.
        return Math.round(total * 100) / 100d;
    }

    /** The fee the instalments must add up to: the record's amount after discount. */
    public double getFeeTotal() { return Math.round(feeRecord.getDiscountedAmount() * 100) / 100d; }

    /**
     * Gives the same value as getInstalmentsTotal.
     */
    public double getTotalFees() { return getInstalmentsTotal(); }

    public CurrencyHolder getCurrencyHolder() { return new CurrencyHolder(dataManager.getCurrencySymbol()); }

    public void fetchFeeRecord(FeeRecord record) {
        getMvpView().showLoading();
        getCompositeDisposable().add(dataManager.fetchFeeRecord(dataManager.getOrgId(), record.getId())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(model -> {
                    if (!isViewAttached()) return;
                    getMvpView().hideLoading();
                    // A successful response without a record is reported like a failed call, and
                    // feeRecord keeps its earlier value.
                    if (model.getFeeRecord() == null) {
                        getMvpView().onFeeRecordError();
                        return;
                    }
                    // The server's record replaces the one held, so later totals and requests use
                    // it.
                    feeRecord = model.getFeeRecord();
                    getMvpView().showInstalments();
                }, error -> {
                    if (!isViewAttached()) return;
                    getMvpView().hideLoading();
                    getMvpView().onFeeRecordError();
                }));
    }

    /**
     * The record argument is what gets serialised, not the feeRecord field. The name string labels
     * the call when handleApiError reports a failure.
     */
    public void createFeeRecord(FeeRecord record) {
        save(dataManager.createFeeRecord(dataManager.getOrgId(), toRequest(record)), "API_CREATE_FEE_RECORD");
    }

    public void updateFeeRecord(FeeRecord record) {
        save(dataManager.updateFeeRecord(dataManager.getOrgId(), record.getId(), toRequest(record)), "API_UPDATE_FEE_RECORD");
    }

    public void deleteFeeRecord(FeeRecord record) {
        // Deleting sends only the record's id, with no body.
        save(dataManager.deleteFeeRecord(dataManager.getOrgId(), record.getId()), "API_DELETE_FEE_RECORD");
    }

    /** The record as the server takes it: its fields and instalments, and for a new record the students chosen. */
    private JsonObject toRequest(FeeRecord record) {
        JsonObject body = new JsonObject();
        body.addProperty("name", record.getName());
        body.addProperty("structureId", record.getStructureId());
        body.addProperty("taxType", record.getTaxType());
        body.addProperty("gstinType", record.getGstType());
        body.addProperty("discount", record.getDiscount());
        body.addProperty("discountedAmount", record.getDiscountedAmount());
        body.addProperty("dateOfJoining", record.getDateOfJoining());
        body.addProperty("handlingFeePayerType", record.getHandlingFeePayerType());
        body.addProperty("ezEMIActive", record.getEzEMIActive());
        // The record's own instalments list is serialised here, not the presenter's working copy.
        body.add("instalments", new Gson().toJsonTree(record.getInstalments()));
        // Only a new record says who it is for: the all-selected flag, the chosen and excluded
        // student ids, and the filter string.
        if (newRecord) {
            body.addProperty("isAllSelected", record.getLocalIsAllSelected());
            body.add("studentIds", studentIds(record.getLocalSelectedStudents()));
            body.add("excludedStudentIds", studentIds(record.getLocalDeselectedStudents()));
            body.addProperty("filter", record.getLocalFilterString());
        }
        return body;
    }

    private JsonArray studentIds(ArrayList<StudentBaseModel> students) {
        JsonArray ids = new JsonArray();
        // A null list gives an empty JSON array, so both id keys are always present.
        if (students != null) for (StudentBaseModel student : students) ids.add(student.getStudentId());
        return ids;
    }

    private void save(Observable<BaseResponseModel> call, String apiName) {
        getMvpView().showLoading();
        getCompositeDisposable().add(call
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getMvpView().hideLoading();
                    getMvpView().finishWithSuccess();
                }, error -> {
                    if (!isViewAttached()) return;
                    getMvpView().hideLoading();
                    // Failures other than RetrofitException only hide the loader.
                    if (error instanceof RetrofitException) handleApiError((RetrofitException) error, null, apiName);
                }));
    }

    /** The org's currency, for the totals messages. */
    public static class CurrencyHolder {
        private final String symbol;

        public CurrencyHolder(String symbol) { this.symbol = symbol; }

        public String getSymbol() { return symbol; }
    }
}
