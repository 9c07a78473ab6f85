/*
 * Wraps a response whose data object carries an events array of TimetableEvent items, with the
 * list nested one level under data.
 */
package co.valmera.app.data.model.timetable;

import co.valmera.app.data.model.base.BaseResponseModel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimetableEventModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private Events events = null;

    public Events getEvents() {
        return events;
    }

    public void setEvents(Events events) {
        this.events = events;
    }

    /**
     * A non-static inner class, so building one by hand needs an enclosing instance, as in
     * model.new Events().
     */
    public class Events {

        @Expose
        @SerializedName("events")
        private ArrayList<TimetableEvent> timetableEvents = new ArrayList<>();

        public ArrayList<TimetableEvent> getTimetableEvents() {
            return timetableEvents;
        }

        public void setTimetableEvents(ArrayList<TimetableEvent> timetableEvents) {
            this.timetableEvents = timetableEvents;
        }

    }
}
