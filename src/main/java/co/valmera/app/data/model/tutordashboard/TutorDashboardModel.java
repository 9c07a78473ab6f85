package co.valmera.app.data.model.tutordashboard;

import co.valmera.app.data.model.base.BaseResponseModel;

import ls.a_2;
import ls.c_2;

/**
 * The dashboard is read from the "data" key and is null when that key is absent.
 */
public class TutorDashboardModel extends BaseResponseModel {

    @a_2
    @c_2("data")
    private TutorDashboard tutorDashboard;

    public TutorDashboard getTutorDashboard() {
        return tutorDashboard;
    }

    public void setTutorDashboard(TutorDashboard tutorDashboard) {
        this.tutorDashboard = tutorDashboard;
    }
}
