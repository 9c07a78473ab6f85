/*
 * Holds one weekday for a schedule picker: its display text, a numeric day derived from that text,
 * a selected flag and start and end time strings. It can be passed between Android components as a
 * Parcel. Static helpers build a full Monday-to-Sunday list, count or locate the selected entries,
 * and split time strings into hour and minute by fixed character positions. The constructor and
 * setDayText keep the day number in step with the text.
 */
package co.valmera.app.data.model.days;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import utils.AppConstants;

public class Day implements Parcelable {

    public static final Creator<Day> CREATOR = new Creator<Day>() {
        @Override
        public Day createFromParcel(Parcel in) {
            return new Day(in);
        }

        @Override
        public Day[] newArray(int size) {
            return new Day[size];
        }
    };
    /**
     * A new Day starts and ends at this value, so it spans zero time until the setters change it;
     * getHour and getMinute read it as 13 and 0.
     */
    private static final String DEFAULT_TIME = "13:00:00";
    private String dayText;
    private int dayNumber;
    private boolean isSelected;
    private String dayStartTime, dayEndTime;

    /**
     * dayText must not be null, because getDayNumberFromString calls equalsIgnoreCase on it and
     * would throw a NullPointerException.
     */
    public Day(String dayText, boolean isSelected) {
        this.dayText = dayText;
        this.dayNumber = getDayNumberFromString(dayText);
        this.isSelected = isSelected;
        this.dayStartTime = DEFAULT_TIME;
        this.dayEndTime = DEFAULT_TIME;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or reordering a field
     * means changing both methods.
     */
    public Day(Parcel in) {
        dayText = in.readString();
        dayNumber = in.readInt();
        isSelected = in.readByte() != 0;
        dayStartTime = in.readString();
        dayEndTime = in.readString();
    }

    /**
     * Compares case-insensitively against each AppConstants day name in turn and returns the
     * matching WeekDay number; text that matches none of the seven gives -1.
     */
    private int getDayNumberFromString(String day) {
        if (day.equalsIgnoreCase(AppConstants.DayName.SUNDAY.getDayString()))
            return AppConstants.WeekDay.SUNDAY.getDayNumber();
        else if (day.equalsIgnoreCase(AppConstants.DayName.MONDAY.getDayString()))
            return AppConstants.WeekDay.MONDAY.getDayNumber();
        else if (day.equalsIgnoreCase(AppConstants.DayName.TUESDAY.getDayString()))
            return AppConstants.WeekDay.TUESDAY.getDayNumber();
        else if (day.equalsIgnoreCase(AppConstants.DayName.WEDNESDAY.getDayString()))
            return AppConstants.WeekDay.WEDNESDAY.getDayNumber();
        else if (day.equalsIgnoreCase(AppConstants.DayName.THURSDAY.getDayString()))
            return AppConstants.WeekDay.THURSDAY.getDayNumber();
        else if (day.equalsIgnoreCase(AppConstants.DayName.FRIDAY.getDayString()))
            return AppConstants.WeekDay.FRIDAY.getDayNumber();
        else if (day.equalsIgnoreCase(AppConstants.DayName.SATURDAY.getDayString()))
            return AppConstants.WeekDay.SATURDAY.getDayNumber();

        return -1;
    }

    /**
     * Always returns seven entries, Monday first and Sunday last, all sharing the given selected
     * flag and the default times. A list index is a position in this Monday-first order, not the
     * day number.
     */
    public static ArrayList<Day> getDaysList(boolean isSelected) {
        ArrayList<Day> dayList = new ArrayList<>();
        dayList.add(new Day(AppConstants.DayName.MONDAY.getDayString(), isSelected));
        dayList.add(new Day(AppConstants.DayName.TUESDAY.getDayString(), isSelected));
        dayList.add(new Day(AppConstants.DayName.WEDNESDAY.getDayString(), isSelected));
        dayList.add(new Day(AppConstants.DayName.THURSDAY.getDayString(), isSelected));
        dayList.add(new Day(AppConstants.DayName.FRIDAY.getDayString(), isSelected));
        dayList.add(new Day(AppConstants.DayName.SATURDAY.getDayString(), isSelected));
        dayList.add(new Day(AppConstants.DayName.SUNDAY.getDayString(), isSelected));

        return dayList;
    }

    /**
     * Takes characters 3 and 4 of the trimmed string, so " 13:45:00" gives 45. A string shorter
     * than five characters throws StringIndexOutOfBoundsException, and non-digits throw
     * NumberFormatException.
     */
    public static int getMinute(String time) {
        String minute = time.trim().substring(3, 5);
        return Integer.parseInt(minute);
    }

    /**
     * Takes the first two characters after trimming, so "09:30:00" gives 9. A one-digit hour such
     * as "9:30" reads "9:" and throws NumberFormatException.
     */
    public static int getHour(String time) {
        String hour = time.trim().substring(0, 2);
        return Integer.parseInt(hour);
    }

    public static int getSelectedDaysCount(ArrayList<Day> dayList) {
        int count = 0;
        for (Day day : dayList) {
            if (day.isSelected())
                count++;
        }
        return count;
    }

    /**
     * Keeps overwriting index, so the highest selected position wins: with positions 1 and 4
     * selected it returns 4. It returns 0 both when nothing is selected and when only position 0
     * is, so getSelectedDaysCount is needed to tell these apart.
     */
    public static int getLastSelectedDayIndex(ArrayList<Day> dayList) {
        int index = 0;
        for (int i = 0; i < dayList.size(); i++) {
            if (dayList.get(i).isSelected())
                index = i;
        }
        return index;
    }

    public String getDayEndTime() {
        return dayEndTime;
    }

    public int getDayNumber() {
        return dayNumber;
    }

    public String getDayStartTime() {
        return dayStartTime;
    }

    public String getDayText() {
        return dayText;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setDayEndTime(String dayEndTime) {
        this.dayEndTime = dayEndTime;
    }

    /**
     * Sets the number on its own, so it can disagree with dayText until setDayText is called
     * again.
     */
    public void setDayNumber(int dayNumber) {
        this.dayNumber = dayNumber;
    }

    public void setDayStartTime(String dayStartTime) {
        this.dayStartTime = dayStartTime;
    }

    /**
     * Recomputes dayNumber so the two stay consistent; unrecognised text sets it to -1.
     */
    public void setDayText(String dayText) {
        this.dayText = dayText;
        this.dayNumber = getDayNumberFromString(dayText);
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dayText);
        dest.writeInt(dayNumber);
        // The flag is stored as a byte, 1 or 0, and the Parcel constructor reads any non-zero byte
        // back as selected.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(dayStartTime);
        dest.writeString(dayEndTime);
    }
}
