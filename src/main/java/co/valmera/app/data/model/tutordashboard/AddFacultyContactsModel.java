/*
 * Reads the data object of a response into three lists: tutors reported as duplicates, co-owner
 * name and id pairs, and invalid contacts. Unlike the other response wrappers here, it does not
 * extend BaseResponseModel, so only the data key is mapped.
 */
package co.valmera.app.data.model.tutordashboard;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.base.TutorBaseModel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddFacultyContactsModel {

    @Expose
    @SerializedName("data")
    private AddFacultyError addFacultyError;

    public AddFacultyError getAddFacultyError() {
        return addFacultyError;
    }

    public void setAddFacultyError(AddFacultyError addFacultyError) {
        this.addFacultyError = addFacultyError;
    }

    /**
     * A non-static inner class, so code outside must create it through an instance, for example
     * model.new AddFacultyError().
     */
    public class AddFacultyError {

        /**
         * Bound to the key duplicateTutors, not duplicateFaculty. Each of these lists is null, not
         * empty, when its key is missing.
         */
        @Expose
        @SerializedName("duplicateTutors")
        private ArrayList<TutorBaseModel> duplicateFaculty;

        @Expose
        @SerializedName("coownersDataAddedNow")
        private ArrayList<NameId> coownersDataAddedNow;

        @Expose
        @SerializedName("invalidContacts")
        private ArrayList<TutorBaseModel> invalidContacts;

        public ArrayList<NameId> getCoownersDataAddedNow() {
            return coownersDataAddedNow;
        }

        public ArrayList<TutorBaseModel> getDuplicateFaculty() {
            return duplicateFaculty;
        }

        public ArrayList<TutorBaseModel> getInvalidContacts() {
            return invalidContacts;
        }

        public void setCoownersDataAddedNow(ArrayList<NameId> coownersDataAddedNow) {
            this.coownersDataAddedNow = coownersDataAddedNow;
        }

        public void setDuplicateFaculty(ArrayList<TutorBaseModel> duplicateFaculty) {
            this.duplicateFaculty = duplicateFaculty;
        }

        public void setInvalidContacts(ArrayList<TutorBaseModel> invalidContacts) {
            this.invalidContacts = invalidContacts;
        }
    }
}
