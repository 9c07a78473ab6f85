/*
 * Holds one instalment of a fee structure: an amount, a trigger code and a trigger value. Gson
 * reads them from JSON keys that differ from the field names, so keep both in mind. The instalment
 * is parcelled inside FeeStructure's instalment list. The copy constructor builds a separate
 * instance from another one, and updateStructure overwrites all five fields of this instance from
 * another.
 */
package co.valmera.app.data.model.payments.structure;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StructureInstalment implements Parcelable{

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("structureId")
    @Expose
    private Integer structureId;

    @SerializedName("instalmentAmount")
    @Expose
    private double amount;

    @SerializedName("triggerDate")
    @Expose
    private Integer trigger;

    @SerializedName("triggerDateValue")
    @Expose
    private int triggerValue;

    public StructureInstalment() {
    }

    /**
     * Copies each field directly. Boxed Integer values are immutable, so the copy shares no
     * changeable state with its source.
     */
    public StructureInstalment(StructureInstalment structureInstalment) {
        this.id = structureInstalment.id;
        this.structureId = structureInstalment.structureId;
        this.amount = structureInstalment.amount;
        this.trigger = structureInstalment.trigger;
        this.triggerValue = structureInstalment.triggerValue;
    }

    public double getAmount() {
        return amount;
    }

    /**
     * Unboxes id, so a null id throws NullPointerException here, and getStructureId below behaves
     * the same way.
     */
    public int getId() {
        return id;
    }

    public int getStructureId() {
        return structureId;
    }

    /**
     * Returns the boxed value, which may be null when the JSON has no "triggerDate".
     */
    public Integer getTrigger() {
        return trigger;
    }

    public int getTriggerValue() {
        return triggerValue;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStructureId(int structureId) {
        this.structureId = structureId;
    }

    public void setTrigger(Integer trigger) {
        this.trigger = trigger;
    }

    public void setTriggerValue(int triggerValue) {
        this.triggerValue = triggerValue;
    }

    /**
     * Copies the same five fields as the copy constructor. A field added to the class needs adding
     * in both places.
     */
    public void updateStructure(StructureInstalment updatedInstalment) {
        this.id = updatedInstalment.id;
        this.structureId = updatedInstalment.structureId;
        this.amount = updatedInstalment.amount;
        this.trigger = updatedInstalment.trigger;
        this.triggerValue = updatedInstalment.triggerValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeValue stores a type tag before each boxed Integer, so a null id, structureId or
        // trigger reads back as null.
        parcel.writeValue(id);
        parcel.writeValue(structureId);
        parcel.writeDouble(amount);
        parcel.writeValue(trigger);
        parcel.writeInt(triggerValue);
    }

    /**
     * Reads in writeToParcel's order. The readValue casts expect Integer values exactly where
     * writeValue wrote them.
     */
    public StructureInstalment(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.structureId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.amount = in.readDouble();
        this.trigger = (Integer) in.readValue(Integer.class.getClassLoader());
        this.triggerValue = in.readInt();
    }


    public static final Creator<StructureInstalment> CREATOR = new Creator<StructureInstalment>() {
        @Override
        public StructureInstalment createFromParcel(Parcel in) {
            return new StructureInstalment(in);
        }

        @Override
        public StructureInstalment[] newArray(int size) {
            return new StructureInstalment[size];
        }
    };


}
