/*
 * Adds the student-only login fields (course, institution, linked parents and student id) to the
 * shared UserLoginDetails data; UserLoginDetails.parseUserDetailsV2 builds it when the user's type
 * is STUDENT.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.UserBaseModel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StudentLoginDetails extends UserLoginDetails {

    public static final String COURSE_KEY = "course";
    public static final String INSTITUTION_KEY = "institution";
    public static final String PARENTS_KEY = "parents";
    public static final String STUDENT_ID_KEY = "studentId";

    @SerializedName(COURSE_KEY)
    @Expose
    private String course;

    @SerializedName(INSTITUTION_KEY)
    @Expose
    private String institution;

    /**
     * Linked parent accounts as UserBaseModel entries, read by parseUserDetailsV2 from a JSON
     * array.
     */
    @SerializedName(PARENTS_KEY)
    @Expose
    private ArrayList<UserBaseModel> parents;

    /**
     * parseUserDetailsV2 stores -1 here when the JSON value is null.
     */
    @SerializedName(STUDENT_ID_KEY)
    @Expose
    private int studentId;

    public String getCourse() {
        return course;
    }

    public String getInstitution() {
        return institution;
    }

    public ArrayList<UserBaseModel> getParents() {
        return parents;
    }

    public int getStudentId() {
        return studentId;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setInstitution(String institution) {
        this.institution = institution;
    }

    public void setParents(ArrayList<UserBaseModel> parents) {
        this.parents = parents;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }
}
