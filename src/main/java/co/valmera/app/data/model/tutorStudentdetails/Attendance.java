/*
 * Carries attended and total class counts as boxed Integers, so either can be null when its key is
 * missing. A caller computing a rate, such as 18 of 24 giving 75%, must guard against null and a
 * zero total.
 */
package co.valmera.app.data.model.tutorStudentdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Attendance {

    @Expose
    @SerializedName("classesAttended")
    private Integer classesAttended;

    @Expose
    @SerializedName("totalClasses")
    private Integer totalClasses;

    public Integer getClassesAttended() {
        return classesAttended;
    }

    public Integer getTotalClasses() {
        return totalClasses;
    }

    public void setClassesAttended(Integer classesAttended) {
        this.classesAttended = classesAttended;
    }

    public void setTotalClasses(Integer totalClasses) {
        this.totalClasses = totalClasses;
    }
}
