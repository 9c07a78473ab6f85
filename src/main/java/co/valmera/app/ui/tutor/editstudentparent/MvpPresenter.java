/*
 * Holds the edit state of a parent's profile and turns it into two server calls. The screen first
 * fills the profile, batch code, name and mobile through the setters. save() then checks the name,
 * builds a JSON body from the fields that are set and sends it for profile.getId(). deleteParent
 * unlinks a parent from a student by their two ids. Both requests run on the io scheduler, report
 * on the ui scheduler and join the base presenter's composite disposable; success reaches MvpView
 * only while a view is attached, and errors go through onError.
 */
package co.valmera.app.ui.tutor.editstudentparent;

import co.valmera.app.R;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import com.google.gson.JsonObject;
import data.DataManager;
import io.reactivex.disposables.CompositeDisposable;
import javax.inject.Inject;
import scheduler.SchedulerProvider;

/**
 * Presenter of the edit-parent screen: keeps the parent's profile with the edited name and mobile,
 * saves them, and removes the parent from a student.
 */
public class MvpPresenter<V extends MvpView> extends BasePresenter<V> {

    private UserBaseModel profile;
    private String batchCode;
    private String name;
    private String mobile;

    @Inject
    public MvpPresenter(DataManager dataManager, SchedulerProvider schedulerProvider) {
        super(dataManager, schedulerProvider, new CompositeDisposable());
    }

    public void setProfile(UserBaseModel profile) {
        this.profile = profile;
    }

    public UserBaseModel getProfile() {
        return profile;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The new mobile (with its country code), or null to leave it as it is. */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /** Saves the name and mobile; an empty name is refused. */
    public void save() {
        // A name of only spaces fails too, because it trims to empty; then no request is sent and
        // the view shows enter_valid_name.
        if (name == null || name.trim().isEmpty()) {
            getMvpView().showErrorMessage(R.string.enter_valid_name);
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        // Unset mobile and batchCode are left out of the body rather than sent as null. For
        // example, name "X" with neither set gives {"name":"X"}.
        if (mobile != null) body.addProperty("mobile", mobile);
        if (batchCode != null) body.addProperty("batchCode", batchCode);
        getMvpView().showLoading();
        // profile must have been set before save(), since its id is read here.
        getCompositeDisposable().add(getDataManager().updateParentProfile(profile.getId(), body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getMvpView().hideLoading();
                    // The lambda reads the fields when the response arrives, so a setter called
                    // during the request changes what the view receives.
                    getMvpView().onProfileUpdated(name, mobile);
                }, this::onError));
    }

    public void deleteParent(int studentId, int parentId) {
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager().deleteStudentParent(studentId, parentId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getMvpView().hideLoading();
                    getMvpView().onParentDeleted();
                }, this::onError));
    }

    private void onError(Throwable error) {
        if (!isViewAttached()) return;
        getMvpView().hideLoading();
        // No API name is passed to handleApiError. Errors that are not a RetrofitException only
        // hide the loading indicator.
        if (error instanceof RetrofitException) handleApiError((RetrofitException) error, null, null);
    }
}
