/*
 * Builds the four enquiry statuses with translated names and colour strings, and parcels one
 * status with its selection. getEnquiryStatuses makes new instances on every call, so a selection
 * does not carry over between calls. valueOfStatusValue finds a status through that same list, so
 * its result is always new and unselected.
 */
package co.valmera.app.data.model.enquiry;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import co.valmera.app.R;
import co.valmera.app.ui.base.Selectable;

/**
 * A status an enquiry can have: the value the backend keeps, the name shown and its colour
 * ("#RRGGBB").
 */
public class EnquiryStatus implements Selectable {

    /**
     * Android looks up this static CREATOR to rebuild instances, through the Parcel constructor
     * below.
     */
    public static final Creator<EnquiryStatus> CREATOR = new Creator<EnquiryStatus>() {
        @Override
        public EnquiryStatus createFromParcel(Parcel in) {
            return new EnquiryStatus(in);
        }

        @Override
        public EnquiryStatus[] newArray(int size) {
            return new EnquiryStatus[size];
        }
    };

    private final String value;
    private final String name;
    /**
     * Kept as the text given, not parsed here, so whoever shows it must turn the string into a
     * colour.
     */
    private final String colorCode;
    /**
     * Not set by the public constructor, so every status starts unselected.
     */
    private boolean isSelected;

    public EnquiryStatus(String value, String name, String colorCode) {
        this.value = value;
        this.name = name;
        this.colorCode = colorCode;
    }

    /**
     * Reads three strings and then the selection byte, matching the write order in writeToParcel
     * exactly.
     */
    protected EnquiryStatus(Parcel in) {
        value = in.readString();
        name = in.readString();
        colorCode = in.readString();
        isSelected = in.readByte() != 0;
    }

    public static ArrayList<EnquiryStatus> getEnquiryStatuses(Context context) {
        // The order is fixed: "open", "interested", "converted", then "notinterested". Each call
        // makes four new objects.
        ArrayList<EnquiryStatus> statuses = new ArrayList<>();
        statuses.add(new EnquiryStatus("open", context.getString(R.string.enquiry_status_open), "#2D7FF9"));
        statuses.add(new EnquiryStatus("interested", context.getString(R.string.enquiry_status_interested), "#F5A623"));
        statuses.add(new EnquiryStatus("converted", context.getString(R.string.enquiry_status_converted), "#2EB872"));
        statuses.add(new EnquiryStatus("notinterested", context.getString(R.string.enquiry_status_not_interested), "#E94E4E"));
        return statuses;
    }

    /** The known status with this value, or null. */
    public static EnquiryStatus valueOfStatusValue(String value, Context context) {
        // Builds the full list on every call. For example, "converted" returns the third entry
        // with its colour string. "not interested", with a space, returns null. A null argument
        // also gives null, because the known value is the one calling equals.
        for (EnquiryStatus status : getEnquiryStatuses(context)) {
            if (status.value.equals(value)) {
                return status;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getColorCode() {
        return colorCode;
    }

    /**
     * Selection matches on the backend value, not on the shown name.
     */
    @Override
    public String getItemId() {
        return value;
    }

    @Override
    public String getItemName() {
        return name;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(name);
        dest.writeString(colorCode);
        // The boolean goes as one byte, 1 or 0, read back as "not 0".
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
