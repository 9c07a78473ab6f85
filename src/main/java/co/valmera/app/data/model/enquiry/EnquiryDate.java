/*
 * Builds the filter's date choices and carries one choice, plus whether it is picked, through a
 * Parcel. getEnquiryDates makes new instances on every call, with labels read from the given
 * Context. So a selection lives only on the instances a caller holds and is not seen by a later
 * call. Every date from getEnquiryDates has icon 0, which is no resource id.
 */
package co.valmera.app.data.model.enquiry;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import co.valmera.app.R;
import co.valmera.app.ui.base.Selectable;

/**
 * A choice of the enquiry filter with a value, a name and an icon: the date ranges ("alldays",
 * "last7days", "last14days", "lastmonth", "custom") and the activity statuses.
 */
public class EnquiryDate implements Selectable {

    /**
     * Android looks up this static CREATOR to rebuild instances, through the Parcel constructor
     * below.
     */
    public static final Creator<EnquiryDate> CREATOR = new Creator<EnquiryDate>() {
        @Override
        public EnquiryDate createFromParcel(Parcel in) {
            return new EnquiryDate(in);
        }

        @Override
        public EnquiryDate[] newArray(int size) {
            return new EnquiryDate[size];
        }
    };

    /**
     * The key that getItemId returns, so matching a selection goes by this string and not by the
     * translated name.
     */
    private final String value;
    private final String name;
    private final int icon;
    /**
     * Never set by the public constructors, so a new choice starts unselected; only setIsSelected
     * and the Parcel constructor change it.
     */
    private boolean isSelected;

    public EnquiryDate(String value, String name, int icon) {
        this.value = value;
        this.name = name;
        this.icon = icon;
    }

    /**
     * Gives icon 0, the form every entry of getEnquiryDates uses.
     */
    public EnquiryDate(String value, String name) {
        this(value, name, 0);
    }

    /**
     * Reads in the exact order writeToParcel writes: value, name, icon, then the selection byte.
     * Any change to one side must be made on the other.
     */
    protected EnquiryDate(Parcel in) {
        value = in.readString();
        name = in.readString();
        icon = in.readInt();
        isSelected = in.readByte() != 0;
    }

    /**
     * The order is fixed, so index 0 is always "alldays" and the last is "custom". Each call makes
     * five new, unselected objects.
     */
    public static ArrayList<EnquiryDate> getEnquiryDates(Context context) {
        ArrayList<EnquiryDate> dates = new ArrayList<>();
        dates.add(new EnquiryDate("alldays", context.getString(R.string.enquiry_date_all)));
        dates.add(new EnquiryDate("last7days", context.getString(R.string.enquiry_date_last_7_days)));
        dates.add(new EnquiryDate("last14days", context.getString(R.string.enquiry_date_last_14_days)));
        dates.add(new EnquiryDate("lastmonth", context.getString(R.string.enquiry_date_last_month)));
        dates.add(new EnquiryDate("custom", context.getString(R.string.enquiry_date_custom)));
        return dates;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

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
        dest.writeInt(icon);
        // The boolean goes as one byte, 1 or 0, read back as "not 0".
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
