/*
 * Holds one fee-settings record that Gson fills from the JSON keys named in each @SerializedName
 * and that moves between Android components as a Parcelable. The Parcel constructor reads the
 * fields one by one in the same fixed order that writeToParcel writes them. A Parcel stores no
 * field names, so any field added or moved must change in both methods together. The nested
 * Notifications object travels inside the same parcel through writeParcelable and readParcelable.
 */
package co.valmera.app.data.model.payments.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import utils.AppConstants;

public class FeeSettings implements Parcelable {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("tutorId")
    @Expose
    private int tutorId;
    @SerializedName("billingDetails")
    @Expose
    private String billingDetails;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("tax")
    @Expose
    private float tax;
    @SerializedName("gstNumber")
    @Expose
    private String gstNumber;
    @SerializedName("notifications")
    @Expose
    private Notifications notifications;

    /**
     * -1 stays when the JSON has no such key, because Gson builds the object through the no-arg
     * constructor and keeps field initializers for keys it does not see.
     */
    @SerializedName("ezEMIAvailable")
    @Expose
    private int ezEMIAvailable = -1;

    /**
     * Defaults to the YesNo.NO value when the response leaves the key out.
     */
    @SerializedName("orgEMIAllowed")
    @Expose
    private int orgEMIAllowed = AppConstants.YesNo.NO.getValue();

    /**
     * Stays null unless the response sends a message; writeString and readString carry a null
     * string through the parcel as null.
     */
    @SerializedName("ezEMIMsg")
    @Expose
    private String ezEMIMsg = null;

    public FeeSettings() {
    }

    /**
     * Reads values strictly in writeToParcel's order. Reading one value out of place shifts every
     * later value, for example handing a float's bits to tax as the wrong field.
     */
    public FeeSettings(Parcel in) {
        id = in.readInt();
        tutorId = in.readInt();
        billingDetails = in.readString();
        address = in.readString();
        tax = in.readFloat();
        gstNumber = in.readString();
        // Notifications' own class loader lets the parcel resolve the nested Parcelable class. If
        // writeToParcel wrote a null object, this reads back null.
        notifications = in.readParcelable(Notifications.class.getClassLoader());
        ezEMIAvailable = in.readInt();
        orgEMIAllowed = in.readInt();
        ezEMIMsg = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild FeeSettings instances and arrays from a
     * parcel.
     */
    public static final Creator<FeeSettings> CREATOR = new Creator<FeeSettings>() {
        @Override
        public FeeSettings createFromParcel(Parcel in) {
            return new FeeSettings(in);
        }

        @Override
        public FeeSettings[] newArray(int size) {
            return new FeeSettings[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public String getBillingDetails() {
        return billingDetails;
    }

    public int getEzEMIAvailable() {
        return ezEMIAvailable;
    }

    public String getEzEMIMsg() {
        return ezEMIMsg;
    }

    public String getGstNumber() {
        return gstNumber;
    }

    public int getOrgEMIAllowed() {
        return orgEMIAllowed;
    }

    public int getId() {
        return id;
    }

    public Notifications getNotifications() {
        return notifications;
    }

    public float getTax() {
        return tax;
    }

    public int getTutorId() {
        return tutorId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBillingDetails(String billingDetails) {
        this.billingDetails = billingDetails;
    }

    public void setEzEMIAvailable(int ezEMIAvailable) {
        this.ezEMIAvailable = ezEMIAvailable;
    }

    public void setEzEMIMsg(String ezEMIMsg) {
        this.ezEMIMsg = ezEMIMsg;
    }

    public void setGstNumber(String gstNumber) {
        this.gstNumber = gstNumber;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNotifications(Notifications notifications) {
        this.notifications = notifications;
    }

    public void setOrgEMIAllowed(int orgEMIAllowed) {
        this.orgEMIAllowed = orgEMIAllowed;
    }

    public void setTax(float tax) {
        this.tax = tax;
    }

    public void setTutorId(int tutorId) {
        this.tutorId = tutorId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeInt(tutorId);
        parcel.writeString(billingDetails);
        parcel.writeString(address);
        parcel.writeFloat(tax);
        parcel.writeString(gstNumber);
        // The flags value is passed on to the nested object. A null notifications is written as a
        // null marker, so it reads back as null.
        parcel.writeParcelable(notifications, i);
        parcel.writeInt(ezEMIAvailable);
        parcel.writeInt(orgEMIAllowed);
        parcel.writeString(ezEMIMsg);
    }
}
