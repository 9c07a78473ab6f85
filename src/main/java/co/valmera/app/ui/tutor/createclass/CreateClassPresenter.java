package co.valmera.app.ui.tutor.createclass;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.batch.overview.Timing;
import co.valmera.app.data.model.classes.ClassOptionsModel;
import co.valmera.app.data.model.days.DayV2;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import data.DataManager;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import javax.inject.Inject;
import scheduler.SchedulerProvider;
import utils.AppConstants;
import utils.DateUtils3;

/**
 * Presenter of the class scheduling (CreateClassActivity) and class editing (UpdateClassActivity)
 * screens: loads the batch's subjects and faculties, keeps the picked subject, faculty and times,
 * and sends new classes (chosen weekdays x timings, or one one-time class) or a changed class.
 */
public class CreateClassPresenter<V extends CreateClassView> extends BasePresenter<V> {

    private int batchId = -1;
    private String batchCode;
    private ArrayList<NameId> subjects = new ArrayList<>();
    private ArrayList<NameId> faculties = new ArrayList<>();
    private NameId selectedSubject;
    private NameId selectedFaculty;
    /** "HH:mm:ss" (class editing) or "hh:mm a" (one-time class scheduling). */
    private String startTime;
    private String endTime;
    private boolean recurring;
    private boolean oneTimeClassEnabled;

    @Inject
    public CreateClassPresenter(DataManager dataManager, SchedulerProvider schedulerProvider) {
        super(dataManager, schedulerProvider, new CompositeDisposable());
    }

    /** Keeps the batch and makes its owner the default faculty. */
    public void setBatchDetails(String batchCode, int ownerUid, String ownerName) {
        this.batchCode = batchCode;
        if (ownerUid > -1 && selectedFaculty == null) {
            selectedFaculty = new NameId(ownerName, ownerUid);
            getMvpView().showSelectedFaculty();
        }
    }

    /** setBatchDetails, then loads the options of the batch set by setBatchId. */
    public void initBatch(String batchCode, int ownerUid, String ownerName) {
        setBatchDetails(batchCode, ownerUid, ownerName);
        fetchBatchDetails(batchId);
    }

    /** Loads the batch's subjects, faculties and class settings. */
    public void fetchBatchDetails(int batchId) {
        this.batchId = batchId;
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager().getClassOptions(batchId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getMvpView().hideLoading();
                    ClassOptionsModel.Data data = response.getData();
                    if (data == null) return;
                    if (data.getSubjects() != null) subjects = data.getSubjects();
                    if (data.getFaculties() != null) faculties = data.getFaculties();
                    recurring = AppConstants.YesNo.YES.getValue() == data.isRecurring();
                    oneTimeClassEnabled = AppConstants.YesNo.YES.getValue() == data.isOneTimeClassEnabled();
                    // A batch with a single subject has it picked already.
                    if (selectedSubject == null && subjects.size() == 1) {
                        selectedSubject = subjects.get(0);
                        getMvpView().showSelectedSubject();
                    }
                    if (subjects.isEmpty()) getMvpView().onSubjectsEmpty();
                    if (subjects.isEmpty() && faculties.isEmpty()) getMvpView().showEmptyState();
                    getMvpView().onTimingsLoaded();
                }, error -> {
                    if (!isViewAttached()) return;
                    getMvpView().hideLoading();
                    if (error instanceof RetrofitException) handleApiError((RetrofitException) error, null, null);
                }));
    }

    /**
     * Schedules classes: with days, one class per selected day and each of its timings, all with
     * the picked subject and faculty; with a one-time timing, that class alone.
     */
    public void saveTimings(ArrayList<DayV2> days, int batchId, Timing oneTimeClass) {
        JsonObject body = new JsonObject();
        JsonArray timings = new JsonArray();
        if (selectedFaculty != null) body.addProperty("facultyId", selectedFaculty.getId());
        if (oneTimeClass != null) {
            body.addProperty("isOneTimeClass", AppConstants.YesNo.YES.getValue());
            body.addProperty("className", oneTimeClass.getClassName());
            body.addProperty("date", oneTimeClass.getDate());
            timings.add(timingJson(oneTimeClass.getDay(), oneTimeClass.getStart(), oneTimeClass.getEnd()));
        } else {
            body.addProperty("isOneTimeClass", AppConstants.YesNo.NO.getValue());
            if (selectedSubject != null) body.addProperty("subjectId", selectedSubject.getId());
            if (days != null) {
                for (DayV2 day : days) {
                    if (!day.isSelected()) continue;
                    for (DayV2.Timing timing : day.getTimingList()) {
                        timings.add(timingJson(day.getDayNumber(), timing.getDayStartTime(), timing.getDayEndTime()));
                    }
                }
            }
        }
        body.add("timings", timings);
        send(getDataManager().createClasses(batchId, body), true);
    }

    /**
     * Changes a class to the picked faculty, subject and times. A one-time class also takes a new
     * name and date (display form). Recurring and one-time classes are addressed by class id,
     * weekly timings by timing id.
     */
    public void updateClass(int id, int batchId, String className, String date, int isOneTimeClass) {
        boolean oneTime = AppConstants.YesNo.YES.getValue() == isOneTimeClass;
        JsonObject body = new JsonObject();
        if (selectedFaculty != null) body.addProperty("facultyId", selectedFaculty.getId());
        if (!oneTime && selectedSubject != null) body.addProperty("subjectId", selectedSubject.getId());
        body.addProperty("start", startTime);
        body.addProperty("end", endTime);
        body.addProperty("isOneTimeClass", isOneTimeClass);
        if (oneTime) {
            body.addProperty("className", className);
            body.addProperty("date", DateUtils3.convertDate(date, DateUtils3.DISPLAY_DATE_FORMAT, DateUtils3.DATE_FORMAT_SERVER));
        }
        Observable<BaseResponseModel> call = oneTime || recurring
                ? getDataManager().updateClass(batchId, id, body)
                : getDataManager().updateTiming(batchId, id, body);
        send(call, false);
    }

    private JsonObject timingJson(int day, String start, String end) {
        JsonObject timing = new JsonObject();
        timing.addProperty("day", day);
        timing.addProperty("start", start);
        timing.addProperty("end", end);
        return timing;
    }

    private void send(Observable<BaseResponseModel> call, boolean created) {
        getMvpView().showLoading();
        getCompositeDisposable().add(call
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getMvpView().hideLoading();
                    if (created) getMvpView().onClassCreated();
                    else getMvpView().onClassSaved();
                }, error -> {
                    if (!isViewAttached()) return;
                    getMvpView().hideLoading();
                    getMvpView().onTimingError();
                    if (error instanceof RetrofitException) handleApiError((RetrofitException) error, null, null);
                }));
    }

    /** True when both times are set and the end comes later than the start. */
    public boolean isEndTimeAfterStart() {
        Date start = parseTime(startTime);
        Date end = parseTime(endTime);
        return start != null && end != null && end.after(start);
    }

    private static Date parseTime(String time) {
        if (time == null) return null;
        for (String pattern : new String[]{"HH:mm:ss", DateUtils3.FORMAT_TIME}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
                format.setLenient(false);
                return format.parse(time);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** The batch keeps its timetable as recurring class series (edited by class id). */
    public boolean isRecurring() {
        return recurring;
    }

    /** The batch offers one-time classes besides regular ones (the screen then offers both). */
    public boolean isRegularClass() {
        return oneTimeClassEnabled;
    }

    public UserBaseModel getUser() {
        return buildUserModel();
    }

    public int getBatchId() { return batchId; }

    public void setBatchId(int batchId) { this.batchId = batchId; }

    public ArrayList<NameId> getSubjects() { return subjects; }

    public void setSubjects(ArrayList<NameId> subjects) { this.subjects = subjects; }

    public ArrayList<NameId> getFaculties() { return faculties; }

    public void setFaculties(ArrayList<NameId> faculties) { this.faculties = faculties; }

    public NameId getSelectedSubject() { return selectedSubject; }

    public void setSelectedSubject(NameId selectedSubject) { this.selectedSubject = selectedSubject; }

    public NameId getSelectedFaculty() { return selectedFaculty; }

    public void setSelectedFaculty(NameId selectedFaculty) { this.selectedFaculty = selectedFaculty; }

    public String getStartTime() { return startTime; }

    public void setStartTime(String startTime) { this.startTime = startTime; }

    public String getEndTime() { return endTime; }

    public void setEndTime(String endTime) { this.endTime = endTime; }
}
