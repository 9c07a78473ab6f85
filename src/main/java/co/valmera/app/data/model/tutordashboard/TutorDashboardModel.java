/*
 * Extends BaseResponseModel and binds the response's data object to a TutorDashboard;
 * getTutorDashboard returns null when data is missing.
 */
package co.valmera.app.data.model.tutordashboard;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TutorDashboardModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private TutorDashboard tutorDashboard;

    public TutorDashboard getTutorDashboard() {
        return tutorDashboard;
    }

    public void setTutorDashboard(TutorDashboard tutorDashboard) {
        this.tutorDashboard = tutorDashboard;
    }
}
