/*
 * Builds the three follow-up kinds with their labels and drawable icons, and parcels one kind with
 * its selection. getEnquiryFollowups makes new instances on each call, so a selection set on one
 * list is not seen in the next. valueOfFollowupValue looks up a kind through that same list, so
 * what it returns is always a new, unselected object.
 */
package co.valmera.app.data.model.enquiry;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import co.valmera.app.R;
import co.valmera.app.ui.base.Selectable;

/** A follow-up kind of an enquiry (call, demo, counselling): its value, name and icon. */
public class EnquiryFollowup implements Selectable {

    /**
     * Android looks up this static CREATOR to rebuild instances, through the Parcel constructor
     * below.
     */
    public static final Creator<EnquiryFollowup> CREATOR = new Creator<EnquiryFollowup>() {
        @Override
        public EnquiryFollowup createFromParcel(Parcel in) {
            return new EnquiryFollowup(in);
        }

        @Override
        public EnquiryFollowup[] newArray(int size) {
            return new EnquiryFollowup[size];
        }
    };

    private final String value;
    private final String name;
    private final int icon;
    /**
     * Not set by the public constructor, so every kind starts unselected.
     */
    private boolean isSelected;

    public EnquiryFollowup(String value, String name, int icon) {
        this.value = value;
        this.name = name;
        this.icon = icon;
    }

    /**
     * Must read in the same order writeToParcel writes: value, name, icon, then the selection
     * byte.
     */
    protected EnquiryFollowup(Parcel in) {
        value = in.readString();
        name = in.readString();
        icon = in.readInt();
        isSelected = in.readByte() != 0;
    }

    public static ArrayList<EnquiryFollowup> getEnquiryFollowups(Context context) {
        ArrayList<EnquiryFollowup> followups = new ArrayList<>();
        // The order is fixed: "call", then "demo", then "counselling", each with its own drawable.
        followups.add(new EnquiryFollowup("call", context.getString(R.string.enquiry_followup_call), R.drawable.ic_call));
        followups.add(new EnquiryFollowup("demo", context.getString(R.string.enquiry_followup_demo), R.drawable.ic_enquiry_demo));
        followups.add(new EnquiryFollowup("counselling", context.getString(R.string.enquiry_followup_counselling), R.drawable.ic_enquiry_counselling));
        return followups;
    }

    /** The known follow-up with this value, or null. */
    public static EnquiryFollowup valueOfFollowupValue(String value, Context context) {
        // Builds the whole list, three string lookups, on every call. For example, "demo" matches
        // the second entry. Matching is case-sensitive, so "Demo" gives null. Because the known
        // value is the receiver of equals, a null argument gives null rather than an exception.
        for (EnquiryFollowup followup : getEnquiryFollowups(context)) {
            if (followup.value.equals(value)) {
                return followup;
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

    public int getIcon() {
        return icon;
    }

    /**
     * Selection matches on the value string, not on the translated name.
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
        dest.writeInt(icon);
        // The boolean goes as one byte, 1 or 0, read back as "not 0".
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
