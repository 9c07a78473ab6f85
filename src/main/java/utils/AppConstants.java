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
        STUDENT(1), PARENT(2), TUTOR(3), GUEST(4);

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

    /** Day numbers of class timings: java.util.Calendar's less one (Sunday 0 to Saturday 6). */
    public enum WeekDay {
        SUNDAY(0), MONDAY(1), TUESDAY(2), WEDNESDAY(3), THURSDAY(4), FRIDAY(5), SATURDAY(6);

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

    /** The user type as a screen or request names it (same numbers as UserType2). */
    public enum UserType {
        STUDENT(1), PARENT(2), TUTOR(3), GUEST(4);

        private final int value;

        UserType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Whether a user is signed in; kept in preferences as its type. */
    public enum LoginMode {
        MODE_LOGGED_OUT(0), MODE_LOGGED_IN(1);

        private final int type;

        LoginMode(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /** What an OTP screen is opened for. */
    public enum OtpEventType {
        LOGIN_EVENT, LINK_STUDENT_EVENT;

        // home: the event an OTP request names (the constant's name)
        public String getEventType() {
            return name();
        }
    }

    /** App state as it is reported to analytics. */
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

    /** The kind of list an add-option screen picks from (intent extra "param_add_option_type"). */
    public enum AddOptionType {
        Course("course"), Subject("subject"), Faculty("faculty"), Category("category"), Structure("fee structure");

        private final String value;

        AddOptionType(String value) {
            this.value = value;
        }

        /** The option's kind as the picker's texts name it. */
        public String getValue() {
            return value;
        }
    }

    /** Error kinds a screen shows a retry for (BasePresenter: 510 is the update mode). */
    public enum ErrorType {
        SOMETHING_WENT_WRONG("something_went_wrong"), INTERRUPTION("interruption"), UPDATE_MODE("update_mode");

        private final String value;

        ErrorType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Where a live-videos list is opened from; also the session type of a live class (3 a batch's, 4 courses'). */
    public enum BatchTabSource {
        BATCH(3), MULTIPLE_COURSE(4);

        private final int value;

        BatchTabSource(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Where a course listing was opened from. */
    public enum ClickSource {
        COURSE(1);

        private final int value;

        ClickSource(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Kinds of offline content. */
    public enum ContentType {
        VIDEO(1), DOCUMENT(2);

        private final int value;

        ContentType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Where a chat conversation comes from, as the server numbers it. */
    public enum ConversationSource {
        INDIVIDUAL(1), ONLINE_COURSE(2), STUDY_GROUP(3);

        private final int value;

        ConversationSource(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** One-to-one or group chat, as the server numbers it. */
    public enum ConversationType {
        ONE_2_ONE(1), GROUP(2);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Tabs of a course screen, by the names a deeplink may give them. */
    public enum CourseTab {
        OVERVIEW("overview"), CONTENT("content"), LIVE("live"), ANNOUNCEMENTS("announcements"), UPDATES("updates");

        private final String value;

        CourseTab(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** States of a file download as screens and web pages are told them. */
    public enum DownloadState {
        DOWNLOAD_START(1), DOWNLOAD_IN_PROGRESS(2), DOWNLOAD_SUCCESS(3), DOWNLOAD_FAILED(4),
        FILE_ALREADY_DOWNLOADED(5), DOWNLOAD_ALREADY_IN_PROGRESS(6), DOWNLOAD_PAUSE(7), DOWNLOAD_RESUME(8),
        DOWNLOAD_REMOVE(9), DOWNLOAD_CANCEL(10);

        private final int state;

        DownloadState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    /** Whether a fee structure allows instalments (EMI). */
    public static final class EmiAllowed {
        public static final int NO = 0;
        public static final int YES = 1;

        private EmiAllowed() {
        }
    }

    /** Whether easy EMI is switched on for a fee record. */
    public static final class EzEmiStatus {
        public static final int DISABLED = 0;
        public static final int ENABLED = 1;

        private EzEmiStatus() {
        }
    }

    /** Orders of the enquiry list. */
    public enum EnquirySortType {
        RECENTLY_ADDED("Recently Added"), LATEST_MODIFIED("Latest Modified"), FOLLOWUP_DATE_TIME("Follow-up Date & Time");

        private final String name;

        EnquirySortType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** Keys of profile fields the app treats specially. */
    public enum FieldKey {
        EMAIL("email"), AADHAR_NUMBER("aadhar_number"), PAN_NUMBER("pan_number");

        private final String value;

        FieldKey(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Input types of profile fields. */
    public enum FieldType {
        TEXT("text"), EMAIL("email"), NUMBER("number"), PERCENT("percent"), MOBILE("mobile"), URL_LINK("url"),
        DOCUMENT_UPLOAD("document");

        private final String value;

        FieldType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** How a filter lets the user choose: one option or several. */
    public enum FilterType {
        RADIO, CHECK
    }

    /** Payment gateways, by the code the server gives a cart. */
    public enum PaymentGateway {
        RAZORPAY("RAZORPAY"), TAZAPAY("TAZAPAY"), RAPIDPAY("RAPIDPAY");

        private final String value;

        PaymentGateway(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** GST kinds of a fee record. */
    public enum GstType {
        S_C_GST(1, "SGST + CGST"), IGST(2, "IGST");

        private final int value;
        private final String name;

        GstType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /** The kind with this number; S_C_GST when none has it. */
        public static GstType valueOfGST(int value) {
            for (GstType type : values()) {
                if (type.value == value) return type;
            }
            return S_C_GST;
        }
    }

    /** Who pays the payment handling fee; a spinner lists them by name, in this order. */
    public enum HandlingFeePayer {
        BY_INSTITUTE(0, 1, "Institute"), BY_STUDENT(1, 2, "Student");

        private final int index;
        private final int type;
        private final String name;

        HandlingFeePayer(int index, int type, String name) {
            this.index = index;
            this.type = type;
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public int getType() {
            return type;
        }

        /** The number the server uses for this payer. */
        public static int findValueByType(HandlingFeePayer payer) {
            return payer.type;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** Screens that have a help video, by the type the server gives it. */
    public enum HelpVideoType {
        ADD_STUDENT("add_student"), BATCH_SETTINGS("batch_settings"), CHAT("chat"), ENQUIRY("enquiry"),
        FEE_PAYMENT("fee_payment"), PAYMENTS("payments"), NOTIFICATION_CENTER("notification_center"),
        NOTIFICATION_BOTTOM("notification_bottom");

        private final String value;

        HelpVideoType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Home tabs a notification or deeplink can open (extra PARAM_TAB_NAME). */
    public enum HomeTab {
        CHATS("chats");

        private final String value;

        HomeTab(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** What an instalment's due date counts from. */
    public enum InstalmentTrigger {
        DATE_OF_JOINING(1, "Date of joining"), NUMBER_OF_MONTHS_AFTER_DOJ(2, "Months after joining"),
        NUMBER_OF_DAYS_AFTER_DOJ(3, "Days after joining");

        private final int value;
        private final String name;

        InstalmentTrigger(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /** The trigger with this number; DATE_OF_JOINING when none has it. */
        public static InstalmentTrigger valueOfTrigger(int value) {
            for (InstalmentTrigger trigger : values()) {
                if (trigger.value == value) return trigger;
            }
            return DATE_OF_JOINING;
        }

        public static InstalmentTrigger valueOf(int value) {
            return valueOfTrigger(value);
        }
    }

    /** Kinds of landing screens a notification opens. */
    public enum LandingScreenType {
        URL("url");

        private final String value;

        LandingScreenType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Types of chat socket events. */
    public enum MessageSocketType {
        ADD("add"), SEEN("seen");

        private final String value;

        MessageSocketType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Whether a broadcast message carries an attachment. */
    public enum MessageType {
        WITHOUT_ATTACHMENT(1), WITH_ATTACHMENT(2);

        private final int value;

        MessageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Push notification types (the "type" extra). */
    public enum NotificationType {
        BATCH_ANNOUNCEMENT("batch_announcement"), OFFLINE_PAY("offline_pay"), BATCH_ATTENDANCE("batch_attendance"),
        CLASS_FEEDBACK("class_feedback"), TEST_MARKS("test_marks"), BATCH_TEST("batch_test"),
        BATCH_TIMING("batch_timing"), NEW_MESSAGE("new_message"), RESOURCE_ADDED("resource_added"),
        BATCH_REQUEST("batch_request"), SMS_REMINDER("sms_reminder"), FEES_PAID_ONLINE("fees_paid_online"),
        PREMIUM_EXPIRY_REMIND("premium_expiry_remind");

        private final String value;

        NotificationType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Engines of online tests, as the server numbers them. */
    public enum OnlineTestType {
        CLP_CMS(1), PRO_PROFS(2), TB_CMS(3);

        private final int value;

        OnlineTestType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Payment modes of a recorded payment, by their shown name. */
    public enum PaymentMode {
        CASH("Cash"), CARD("Card"), CHEQUE("Cheque"), DD("DD"), OTHERS("Others");

        private final String name;

        PaymentMode(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** The mode with this shown name; null when none has it. */
        public static PaymentMode valueOfName(String name) {
            for (PaymentMode mode : values()) {
                if (mode.name.equals(name)) return mode;
            }
            return null;
        }
    }

    /** Staff permissions a request filters by. */
    public enum Permission {
        CAN_MANAGE_STUDENTS("canManageStudents");

        private final String value;

        Permission(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** What the home screens tell a playing video to do. */
    public enum PlayerAction {
        PLAYER_ACTION_PAUSE, PLAYER_ACTION_RESUME, PLAYER_ACTION_STOP
    }

    /** Push formats. */
    public enum PushType {
        NEW_PUSH("new_push");

        private final String value;

        PushType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Kinds of onboarding questions. */
    public enum QuestionKind {
        SINGLE_SELECT("single_select");

        private final String value;

        QuestionKind(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Kinds of test questions. */
    public enum QuestionType {
        OBJECTIVE(1), SUBJECTIVE(2);

        private final int value;

        QuestionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Star ratings of a live class. */
    public enum RatingValue {
        ZERO(0f), ONE(1f), TWO(2f), THREE(3f), FOUR(4f), FIVE(5f);

        private final float value;

        RatingValue(float value) {
            this.value = value;
        }

        /** A rating bar's value (a float, as RatingBar reports it). */
        public float getValue() {
            return value;
        }
    }

    /** States a test web page reports back to the native screen. */
    public enum ScreenEvent {
        QUIT("QUIT"), RELOAD_NATIVE_SCREEN("RELOAD_NATIVE_SCREEN");

        private final String value;

        ScreenEvent(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Screens a test flow returns to (extra PARAM_TEST_STATE). */
    public enum ScreenState {
        TEST_LISTING_SCREEN("TEST_LISTING_SCREEN");

        private final String value;

        ScreenState(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** How a user signed up. */
    public enum SignupSource {
        DEFAULT("default"), TRUECALLER("truecaller");

        private final String value;

        SignupSource(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Orders of the offline downloads list. */
    public enum SortOrder {
        RECENT(1), NAME_ASC(2), NAME_DESC(3), LENGTH(4);

        private final int value;

        SortOrder(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Student lists of a batch, by the status the server filters on. */
    public enum StudentsStatus {
        CURRENT("current"), REQUESTED("requested");

        private final String value;

        StudentsStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Batch tabs, by the id the server gives each. */
    public enum TabId {
        ANNOUNCEMENTS(1), STUDY_MATERIAL(2), ASSIGNMENTS(3), TESTS(4), VIDEOS(5), ATTENDANCE(6), LIVE_VIDEOS(7),
        STUDENTS(8);

        private final int value;

        TabId(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** How tax applies to a fee. */
    public enum TaxType {
        NO_TAX(0, "No tax"), FEES_INCLUDING_TAX(1, "Fees including tax"), FEES_EXCLUDING_TAX(2, "Fees excluding tax");

        private final int value;
        private final String name;

        TaxType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /** The tax type with this number; NO_TAX when none has it. */
        public static TaxType valueOfTax(int value) {
            for (TaxType type : values()) {
                if (type.value == value) return type;
            }
            return NO_TAX;
        }
    }

    /** Kinds of tests, as the server numbers them. */
    public enum TestType {
        Online(1), Offline(2), Practice(3);

        private final int value;

        TestType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Test providers of store content. */
    public enum TypeOfTest {
        TESTBOOK(1);

        private final int value;

        TypeOfTest(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Upload state of an attachment. */
    public enum UploadStatus {
        UPLOAD_FAILED(-1), NOT_UPLOADED(0), UPLOADED(1);

        private final int value;

        UploadStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
