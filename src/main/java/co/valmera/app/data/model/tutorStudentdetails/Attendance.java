package co.valmera.app.data.model.tutorStudentdetails;

import ls.a_2;
import ls.c_2;

/**
 * Both counts are boxed Integers, so either one can be null. Check for null before unboxing or
 * dividing.
 */
public class Attendance {

    @a_2
    @c_2("classesAttended")
    private Integer classesAttended;

    @a_2
    @c_2("totalClasses")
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
