/*
 * Sends contacts to the server for a batch, a course, a caretaker role or a student's parent, and
 * reports the outcome through LiveData. Each add method builds the same JSON body with
 * contactsBody and hands the call to send. send marks loading, then on success either publishes
 * the server's per-contact errors, or records the sent names and publishes the students the server
 * returned as duplicates. updateStudents resends corrected error rows and reports on its own
 * LiveData. All subscriptions share one CompositeDisposable, which is disposed in onCleared.
 */
package addcontact;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.contact.ContactModel;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.student.AddStudentErrorModel;
import co.valmera.app.data.model.student.ContactErrorModel;
import co.valmera.app.data.model.student.StudentErrorModel;
import co.valmera.app.ui.base.Resource;
import common.ApiError;
import data.DataManager;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import scheduler.SchedulerProvider;
import utils.RetrofitErrorsKt;

/**
 * View model of the add-contacts screens (students from the phone's contacts or typed in, a
 * student's parent, faculty, caretakers) and of the per-contact error list: sends the contacts,
 * then either the students the server already had (added) or its error model (some contacts were
 * refused, each with its reason), and sends corrected contacts again.
 */
public class AddContactViewModel extends ViewModel {

    private final DataManager dataManager;
    private final SchedulerProvider schedulerProvider;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Every add method and every getter alias share this one LiveData, so an observer sees the
     * outcome of whichever add call ran last.
     */
    private final MutableLiveData<Resource<ArrayList<StudentBaseModel>>> addContactsState = new MutableLiveData<>();
    private final MutableLiveData<Resource<StudentErrorModel>> contactErrorsState = new MutableLiveData<>();
    private final MutableLiveData<Resource<BaseResponseModel>> updateStudentsLiveData = new MutableLiveData<>();
    /**
     * Refilled only after an add that came back without errors; it is cleared first each time.
     */
    private final ArrayList<NameId> addedStudents = new ArrayList<>();

    /**
     * Stays empty until setCountryIso is called; the view model only stores it.
     */
    private String countryIso = "";
    /**
     * Stays null until set. The batch calls and updateStudents pass it as it stands.
     */
    private String batchCode;

    @Inject
    public AddContactViewModel(DataManager dataManager, SchedulerProvider schedulerProvider) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public OrganizationDetails getOrganizationDetails() {
        return dataManager.getOrganization();
    }

    public UserBaseModel getCurrentUser() {
        return dataManager.getUser();
    }

    public void setCountryIso(String countryIso) {
        this.countryIso = countryIso;
    }

    public String getCountryIso() {
        return countryIso;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    /** The batch the contacts join (null for course faculty and caretakers). */
    public void loadBatch(String batchCode) {
        setBatchCode(batchCode);
    }

    public LiveData<Resource<ArrayList<StudentBaseModel>>> getAddContactsState() {
        return addContactsState;
    }

    /**
     * An alias returning the same LiveData as getAddContactsState.
     */
    public LiveData<Resource<ArrayList<StudentBaseModel>>> getAddStudentsResult() {
        return addContactsState;
    }

    public LiveData<Resource<StudentErrorModel>> getContactErrorsState() {
        return contactErrorsState;
    }

    /**
     * An alias returning the same LiveData as getContactErrorsState.
     */
    public LiveData<Resource<StudentErrorModel>> getErrorModelResult() {
        return contactErrorsState;
    }

    public LiveData<Resource<BaseResponseModel>> getUpdateStudentsLiveData() {
        return updateStudentsLiveData;
    }

    /** The contacts the server took, by name (and number). */
    public ArrayList<NameId> getAddedStudents() {
        return addedStudents;
    }

    /**
     * Builds the body {contacts: [...], source: n}. The name is always written, while mobile and
     * email are written only when non-empty. A contact with a mobile and an empty email gives an
     * item with name and mobile only.
     */
    private static JsonObject contactsBody(List<ContactModel> contacts, int source) {
        JsonArray list = new JsonArray();
        for (ContactModel contact : contacts) {
            JsonObject item = new JsonObject();
            item.addProperty("name", contact.getName());
            if (contact.getMobile() != null && !contact.getMobile().isEmpty()) item.addProperty("mobile", contact.getMobile());
            if (contact.getEmail() != null && !contact.getEmail().isEmpty()) item.addProperty("email", contact.getEmail());
            list.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("contacts", list);
        body.addProperty("source", source);
        return body;
    }

    /** Students from the phone's contacts (source 1) into the batch. */
    public void addStudents(ArrayList<ContactModel> contacts, int source) {
        send(contacts, dataManager.addBatchStudents(batchCode, contactsBody(contacts, source)));
    }

    /** Students typed in (one contact) into the batch. */
    public void addContacts(ArrayList<ContactModel> contacts) {
        // Typed-in students always send source 2, where addStudents takes the source from its
        // caller.
        send(contacts, dataManager.addBatchStudents(batchCode, contactsBody(contacts, 2)));
    }

    public void addFaculty(ArrayList<ContactModel> contacts, int source) {
        send(contacts, dataManager.addBatchFaculty(batchCode, contactsBody(contacts, source)));
    }

    public void addFacultyToCourse(ArrayList<ContactModel> contacts, int courseId, int source) {
        send(contacts, dataManager.addCourseFaculty(courseId, contactsBody(contacts, source)));
    }

    public void addPaymentCaretakers(ArrayList<ContactModel> contacts) {
        // Caretaker and parent adds always send source 1, and the role goes to addCaretakers as
        // "payment" or "enquiry".
        send(contacts, dataManager.addCaretakers("payment", contactsBody(contacts, 1)));
    }

    public void addEnquiryCaretakers(ArrayList<ContactModel> contacts) {
        send(contacts, dataManager.addCaretakers("enquiry", contactsBody(contacts, 1)));
    }

    /** A parent (typed in or picked) for the student. */
    public void addParentContact(ContactModel contact, int studentId) {
        ArrayList<ContactModel> contacts = new ArrayList<>();
        contacts.add(contact);
        send(contacts, dataManager.addStudentParents(studentId, contactsBody(contacts, 1)));
    }

    /** The parent picked from the contacts, for the student. */
    public void addParent(ContactModel contact, int studentId) {
        // An alias for addParentContact.
        addParentContact(contact, studentId);
    }

    public LiveData<Resource<ArrayList<StudentBaseModel>>> getAddParentResult() {
        // A parent add reports on the same LiveData as the other add calls.
        return addContactsState;
    }

    private void send(ArrayList<ContactModel> contacts, Observable<AddStudentErrorModel> call) {
        // Loading is published before subscribing, and the success or error handler later replaces
        // it.
        addContactsState.setValue(Resource.Companion.loading(null));
        // The call runs on the io scheduler and delivers on the ui scheduler, so setValue runs on
        // the main thread. A failure is wrapped into an ApiError through createRetrofitException.
        disposables.add(call.subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    AddStudentErrorModel.AddStudentError data = response.getAddStudentError();
                    StudentErrorModel errorModel = data != null ? data.getErrorModel() : null;
                    // Only a non-empty error list counts as a refusal; a null model or an empty
                    // list falls through to success.
                    if (errorModel != null && errorModel.getErrorList() != null && !errorModel.getErrorList().isEmpty()) {
                        // Some contacts were refused: the screen shows why, and waits for the tutor.
                        addContactsState.setValue(Resource.Companion.error(null, null));
                        contactErrorsState.setValue(Resource.Companion.success(errorModel));
                        return;
                    }
                    addedStudents.clear();
                    // Each contact sent is recorded by its name, with id -1.
                    for (ContactModel contact : contacts) addedStudents.add(new NameId(contact.getName(), -1));
                    // When there are no duplicates, an empty list is sent, so a success always
                    // carries a list.
                    ArrayList<StudentBaseModel> existing = data != null && data.getDuplicateStudents() != null
                            ? data.getDuplicateStudents() : new ArrayList<>();
                    addContactsState.setValue(Resource.Companion.success(existing));
                }, error -> addContactsState.setValue(Resource.Companion.error(
                        new ApiError(RetrofitErrorsKt.createRetrofitException(error, null)), null))));
    }

    /** The corrected contacts of the error list, sent to the batch again. */
    public void updateStudents(ArrayList<ContactErrorModel> errorList) {
        // Unlike contactsBody, this body writes all three fields even when empty, turns null
        // values into JSON nulls, and sends no source.
        JsonArray list = new JsonArray();
        for (ContactErrorModel contact : errorList) {
            JsonObject item = new JsonObject();
            item.addProperty("name", contact.getName());
            item.addProperty("mobile", contact.getMobile());
            item.addProperty("email", contact.getEmail());
            list.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("contacts", list);
        // Has its own loading state, so a resend does not disturb addContactsState.
        updateStudentsLiveData.setValue(Resource.Companion.loading(null));
        disposables.add(dataManager.updateBatchStudents(batchCode, body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> updateStudentsLiveData.setValue(Resource.Companion.success(response)),
                        error -> updateStudentsLiveData.setValue(Resource.Companion.error(
                                new ApiError(RetrofitErrorsKt.createRetrofitException(error, null)), null))));
    }

    /** The error dialog's list, sent again as it stands. */
    public void saveErrorList(ArrayList<ContactErrorModel> errorList) {
        // An alias for updateStudents.
        updateStudents(errorList);
    }

    public void submitContactErrors(ArrayList<ContactErrorModel> errorList) {
        // An alias for updateStudents.
        updateStudents(errorList);
    }

    @Override
    protected void onCleared() {
        // Disposing cancels pending calls, so no LiveData is set after the view model is cleared.
        disposables.dispose();
    }
}
