package utils;

/**
 * Constants and value enums shared by the whole app.
 */
public final class AppConstants {

    private AppConstants() {
    }

    /** A flag as the server sends it: 1 yes, 0 no. */
    public enum YesNo {
        YES(1), NO(0), INVALID(-1);

        private final int value;

        YesNo(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** An attendance mark is a yes/no flag; present is yes. */
    public static final YesNo PRESENT = YesNo.YES;

    /** The user type the server gives a user. */
    public enum UserType2 {
        TUTOR(1), STUDENT(2), PARENT(3), GUEST(4);

        private final int value;

        UserType2(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Which contact detail an organisation asks users for. */
    public enum SaveUserInfoType {
        MOBILE(1), EMAIL(2), BOTH(3);

        private final int value;

        SaveUserInfoType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Day names as the server writes them. */
    public enum DayName {
        SUNDAY("Sunday"), MONDAY("Monday"), TUESDAY("Tuesday"), WEDNESDAY("Wednesday"),
        THURSDAY("Thursday"), FRIDAY("Friday"), SATURDAY("Saturday");

        private final String dayString;

        DayName(String dayString) {
            this.dayString = dayString;
        }

        public String getDayString() {
            return dayString;
        }
    }

    /** Day numbers as java.util.Calendar counts them. */
    public enum WeekDay {
        SUNDAY(1), MONDAY(2), TUESDAY(3), WEDNESDAY(4), THURSDAY(5), FRIDAY(6), SATURDAY(7);

        private final int dayNumber;

        WeekDay(int dayNumber) {
            this.dayNumber = dayNumber;
        }

        public int getDayNumber() {
            return dayNumber;
        }
    }

    /** Kinds of the server-driven cards; NONE names no card. */
    public enum CardKind {
        NONE("none");

        private final String type;

        CardKind(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /** App state reported in the "app_state" analytics event. */
    public enum StateType {
        FOREGROUND("foreground"), BACKGROUND("background");

        private final String type;

        StateType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /** States of an offline download as the app reports them (DownloadTracker, DownloadStateUtils). */
    public enum DownloadStatus {
        DOWNLOAD_QUEUED(0), DOWNLOAD_START(1), DOWNLOAD_IN_PROGRESS(2), DOWNLOAD_PAUSE(3),
        DOWNLOAD_RESUME(4), DOWNLOAD_COMPLETED(5), DOWNLOAD_FAILED(6), DOWNLOAD_REMOVE(7),
        DOWNLOAD_CANCEL(8);

        private final int state;

        DownloadStatus(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }
}
