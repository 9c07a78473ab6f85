/*
 * Pairs a display name with an integer id, read by Gson from several possible id keys and used as
 * a Selectable with a selection flag. Equality and hashing look only at the id, so name and
 * selection play no part when NameId objects are compared, searched in lists or kept in hash sets.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.ui.base.Selectable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NameId implements Selectable {
    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Gson accepts the id under id, tagId or coOwnerId, so one class serves lists whose JSON uses
     * any of those keys.
     */
    @Expose
    @SerializedName(value = "id", alternate = {"tagId", "coOwnerId"})
    private int id;

    private boolean isSelected;

    public NameId() {
    }

    public NameId(String name, int id) {
        this.name = name;
        this.id = id;
        isSelected = false;
    }

    public NameId(Parcel in) {
        this.name = in.readString();
        this.id = in.readInt();
        this.isSelected = in.readByte() != 0;
    }

    /**
     * Compares ids only. Example: new NameId("A", 3) equals new NameId("B", 3), so a list contains
     * check finds either one when given the other.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof NameId)) {
            return false;
        }
        NameId nameId = (NameId) obj;
        if (id != nameId.id) {
            return false;
        } else {
            return true;
        }
    }

    public int getId() {
        return id;
    }

    @Override
    public String getItemId() {
        return String.valueOf(getId());
    }

    @Override
    public String getItemName() {
        return getName();
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the id itself, which keeps hashCode consistent with equals.
     */
    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Parses the string as a base-10 int; a non-numeric or null string throws
     * NumberFormatException.
     */
    public void setItemId(String itemId) {
        setId(Integer.parseInt(itemId));
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns only the name, which is null when no name was set.
     */
    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is name, id, then the selection byte, matching the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.id);
        dest.writeByte((byte) (this.isSelected ? 1 : 0));
    }

    public static final Parcelable.Creator<NameId> CREATOR = new Parcelable.Creator<NameId>() {
        @Override
        public NameId createFromParcel(Parcel in) {
            return new NameId(in);
        }

        @Override
        public NameId[] newArray(int size) {
            return new NameId[size];
        }
    };
}
