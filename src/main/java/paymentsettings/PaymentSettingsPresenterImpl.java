package paymentsettings;

import co.valmera.app.data.model.base.TutorBaseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import com.google.gson.JsonObject;
import data.DataManager;
import feesettings.FeeSettingsView;
import io.reactivex.disposables.CompositeDisposable;
import java.util.ArrayList;
import javax.inject.Inject;
import scheduler.SchedulerProvider;

/**
 * Presenter of the fee settings screens: loads and saves the fee settings (EzCredit EMI, reminder
 * notifications, tax details) of the tutor, or of the tutor a caretaker acts for, and lists caretakers.
 */
public class PaymentSettingsPresenterImpl<V extends FeeSettingsView> extends BasePresenter<V> {

    private final DataManager dataManager;
    private final SchedulerProvider schedulerProvider;

    @Inject
    public PaymentSettingsPresenterImpl(DataManager dataManager, SchedulerProvider schedulerProvider) {
        super(dataManager, schedulerProvider, new CompositeDisposable());
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
    }

    /** True for the tutor's own settings; false when a caretaker works on a tutor's (sent as tutorId). */
    public boolean getApiFlag() {
        return dataManager.getCaretakerTutorId() == -1;
    }

    public void fetchFeeSettings(boolean apiFlag) {
        fetchFeeSettings(apiFlag ? -1 : dataManager.getCaretakerTutorId());
    }

    /** Caretakers are a premium feature. */
    public boolean isCaretakerSettingsEnabled() {
        return isPremium();
    }

    /** The tutor who owns the settings: the signed-in tutor. */
    public int getSettingsOwnerId() {
        return dataManager.getTutorId();
    }

    public void createLead(Integer instalmentId) {
        createEzCreditLead(instalmentId);
    }

    public void updateEzEmiStatus(int settingsId, int status, boolean apiFlag) {
        JsonObject body = new JsonObject();
        body.addProperty("ezEMIAvailable", status);
        updateFeeSettings(settingsId, body, apiFlag);
    }

    /** Saves the changed settings fields in body; the view gets the saved settings back. */
    public void updateFeeSettings(int settingsId, JsonObject body, boolean apiFlag) {
        if (!apiFlag) body.addProperty("tutorId", dataManager.getCaretakerTutorId());
        getMvpView().showLoading();
        getCompositeDisposable().add(dataManager.updateFeeSettings(dataManager.getOrgId(), settingsId, body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(model -> {
                    if (!isViewAttached()) return;
                    getMvpView().hideLoading();
                    getMvpView().onFeeSettingsLoaded(model);
                }, error -> {
                    if (!isViewAttached()) return;
                    getMvpView().hideLoading();
                    if (error instanceof RetrofitException) handleApiError((RetrofitException) error, null, "API_UPDATE_FEE_SETTINGS");
                }));
    }

    public void fetchCaretakers() {
        getMvpView().showLoading();
        getCompositeDisposable().add(dataManager.fetchCaretakers(dataManager.getOrgId())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(model -> {
                    if (!isViewAttached()) return;
                    getMvpView().hideLoading();
                    ArrayList<TutorBaseModel> list = model.getGetCaretakers() != null ? model.getGetCaretakers().getCaretakerList() : null;
                    getMvpView().onCaretakersLoaded(list != null ? list : new ArrayList<>());
                }, error -> {
                    if (!isViewAttached()) return;
                    getMvpView().hideLoading();
                    getMvpView().onLoadError();
                }));
    }

    public void onDetach() {
        detachView();
    }
}
