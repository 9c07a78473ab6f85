/*
 * Sends the org's fee-structure requests to DataManager and reports each answer to the attached
 * FeeStructureView. Each call shows the loading state, runs its request on the io scheduler,
 * returns to the ui scheduler, and adds the subscription to the presenter's CompositeDisposable.
 * Add and update turn the FeeStructure into a Gson JSON tree, and update also adds the
 * isAutoChanged flag to that tree. On success and on failure the loading state is hidden, but only
 * while a view is still attached.
 */
package feestructure;

import co.valmera.app.data.model.payments.structure.FeeStructure;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import data.DataManager;
import io.reactivex.disposables.CompositeDisposable;
import java.util.ArrayList;
import javax.inject.Inject;
import scheduler.SchedulerProvider;

/** Loads, adds and updates the org's fee structures (name, amount, tax type, instalments) through DataManager. */
public class FeeStructurePresenter<V extends FeeStructureView> extends BasePresenter<V> {

    /**
     * Also handed to BasePresenter in the constructor; kept here so the calls below can reach
     * DataManager and the schedulers directly.
     */
    private final DataManager dataManager;
    private final SchedulerProvider schedulerProvider;

    @Inject
    public FeeStructurePresenter(DataManager dataManager, SchedulerProvider schedulerProvider) {
        // Each presenter gets its own CompositeDisposable, and every subscription below is added
        // to it, so disposing it ends all pending fee-structure calls together.
        super(dataManager, schedulerProvider, new CompositeDisposable());
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
    }

    /**
     * fetchFeeStructures reads the org id itself, while add and update take an orgId argument that
     * callers can fill from here.
     */
    public int getOrganizationId() {
        return dataManager.getOrgId();
    }

    /**
     * Detaching is the only step here; each callback below checks isViewAttached before it touches
     * the view.
     */
    public void destroy() {
        detachView();
    }

    public void fetchFeeStructures() {
        // showLoading runs before the request, so a view must be attached when this is called; the
        // matching hideLoading comes in the success callback or in onError.
        getMvpView().showLoading();
        getCompositeDisposable().add(dataManager.fetchFeeStructures(dataManager.getOrgId())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(model -> {
                    // If the answer comes after the view is gone, nothing is shown and the loading
                    // state is left as it was.
                    if (!isViewAttached()) return;
                    getMvpView().hideLoading();
                    // A null list reaches the view as an empty ArrayList, never as null.
                    getMvpView().onFeeStructuresLoaded(model.getStructures() != null ? model.getStructures() : new ArrayList<>());
                }, error -> onError(error, "API_FEE_STRUCTURES")));
    }

    public void addFeeStructure(FeeStructure feeStructure, int orgId) {
        getMvpView().showLoading();
        // The orgId argument, not dataManager.getOrgId(), picks the org; the body is the whole
        // FeeStructure as Gson serialises it.
        getCompositeDisposable().add(dataManager.addFeeStructure(orgId, toJson(feeStructure))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(model -> {
                    if (!isViewAttached()) return;
                    getMvpView().hideLoading();
                    // If the answer has no structure, the object that was sent is handed back, so
                    // the view still receives the added item.
                    getMvpView().onFeeStructureAdded(model.getFeeStructure() != null ? model.getFeeStructure() : feeStructure);
                }, error -> onError(error, "API_ADD_FEE_STRUCTURE")));
    }

    /** isAutoChanged: the structure was changed by the app (an amount spread anew), not by the tutor. */
    public void updateFeeStructure(FeeStructure feeStructure, int orgId, boolean isAutoChanged) {
        // isAutoChanged becomes an extra top-level property next to the serialised fields, e.g.
        // {..., "isAutoChanged": true} when the app spread the amount anew.
        JsonObject body = toJson(feeStructure);
        body.addProperty("isAutoChanged", isAutoChanged);
        getMvpView().showLoading();
        // feeStructure.getId() names the structure to change, and the same object is the fallback
        // result below.
        getCompositeDisposable().add(dataManager.updateFeeStructure(orgId, feeStructure.getId(), body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(model -> {
                    if (!isViewAttached()) return;
                    getMvpView().hideLoading();
                    getMvpView().onFeeStructureUpdated(model.getFeeStructure() != null ? model.getFeeStructure() : feeStructure);
                }, error -> onError(error, "API_UPDATE_FEE_STRUCTURE")));
    }

    private JsonObject toJson(FeeStructure feeStructure) {
        return new Gson().toJsonTree(feeStructure).getAsJsonObject();
    }

    /**
     * Shared failure path of all three calls; apiName tells handleApiError which call failed.
     * Errors that are not a RetrofitException only hide the loading state.
     */
    private void onError(Throwable error, String apiName) {
        if (!isViewAttached()) return;
        getMvpView().hideLoading();
        if (error instanceof RetrofitException) handleApiError((RetrofitException) error, null, apiName);
    }
}
