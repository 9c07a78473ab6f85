/*
 * Holds a fee structure parsed by Gson that also appears in selection lists through Selectable.
 * getItemId and getItemName expose the id and name, and isSelected holds the list's selection
 * state. writeToParcel and the Parcel constructor must walk the fields in the same order. Nullable
 * lists and paymentType are preceded by a presence byte, while the boxed id and ezEMIAllowed go
 * through writeValue, which carries null itself.
 */
package co.valmera.app.data.model.payments.structure;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.ui.base.Selectable;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import utils.AppConstants;

public class FeeStructure extends BaseResponseModel implements Selectable {

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("amount")
    @Expose
    private double amount;

    @SerializedName("taxType")
    @Expose
    private int taxType;

    @SerializedName("instalments")
    @Expose
    private ArrayList<StructureInstalment> instalments;

    @SerializedName("autoStructure")
    @Expose
    private int autoStructure;


    @SerializedName("batchIds")
    @Expose
    private ArrayList<BatchBaseModel> batchIds;

    @SerializedName("paymentType")
    @Expose
    private Integer paymentType;

    private boolean isSelected;

    /**
     * Boxed, but defaults to the NO value. writeToParcel writes it with writeValue, so a null
     * value survives the round trip.
     */
    @SerializedName("ezEMIAllowed")
    @Expose
    private Integer ezEMIAllowed = AppConstants.YesNo.NO.getValue();

    public FeeStructure() {
    }

    public double getAmount() {
        return amount;
    }

    @Override
    public String getItemId() {
        // Relies on getId, which unboxes id, so calling this before id is set throws
        // NullPointerException. With id 42, the item id is "42".
        return String.valueOf(getId());
    }

    @Override
    public String getItemName() {
        return getName();
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getAutoStructure() {
        return autoStructure;
    }

    public ArrayList<BatchBaseModel> getBatchIds() {
        return batchIds;
    }

    public Integer getPaymentType() {
        return paymentType;
    }

    /**
     * Falls back to the NO value whenever the field is null, for example after
     * setEzEMIAllowed(null) or when the JSON sends an explicit null. Callers therefore never
     * receive null here.
     */
    public Integer getEzEMIAllowed() {
        return ezEMIAllowed != null ? ezEMIAllowed : AppConstants.YesNo.NO.getValue();
    }

    /**
     * Unboxes the Integer field, so a null id throws NullPointerException here.
     */
    public int getId() {
        return id;
    }

    public ArrayList<StructureInstalment> getInstalments() {
        return instalments;
    }

    public String getName() {
        return name;
    }

    public int getTaxType() {
        return taxType;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAutoStructure(int autoStructure) {
        this.autoStructure = autoStructure;
    }

    public void setBatchIds(ArrayList<BatchBaseModel> batchIds) {
        this.batchIds = batchIds;
    }

    public void setEzEMIAllowed(Integer ezEMIAllowed) {
        this.ezEMIAllowed = ezEMIAllowed;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInstalments(ArrayList<StructureInstalment> instalments) {
        this.instalments = instalments;
    }

    /**
     * Parses the string as a decimal int, so "42" sets id to 42. Text that is not a number throws
     * NumberFormatException and leaves id unchanged.
     */
    public void setItemId(String itemId) {
        setId(Integer.parseInt(itemId));
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPaymentType(Integer paymentType) {
        this.paymentType = paymentType;
    }

    public void setTaxType(int taxType) {
        this.taxType = taxType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeValue(id);
        parcel.writeString(name);
        parcel.writeDouble(amount);
        parcel.writeInt(taxType);
        // A byte of 0 marks a null list and a byte of 1 marks that a list follows. This lets the
        // reader restore null rather than an empty list.
        if (instalments == null) {
            parcel.writeByte((byte) (0));
        } else {
            parcel.writeByte((byte) (1));
            parcel.writeList(instalments);
        }
        parcel.writeInt(autoStructure);
        if (batchIds == null) {
            parcel.writeByte((byte) (0));
        } else {
            parcel.writeByte((byte) (1));
            parcel.writeList(batchIds);
        }
        // writeInt cannot carry null, so a flag byte decides whether an int follows.
        if (paymentType == null) {
            parcel.writeByte((byte) (0));
        } else {
            parcel.writeByte((byte) (1));
            parcel.writeInt(paymentType);
        }
        // Stored as byte 1 or byte 0. The reader treats any nonzero byte as true.
        parcel.writeByte((byte) (isSelected ? 0x01 : 0x00));
        parcel.writeValue(ezEMIAllowed);
    }

    /**
     * Mirrors writeToParcel step by step; every read must match the type and position of its
     * write.
     */
    public FeeStructure(Parcel in) {

        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name = in.readString();
        this.amount = in.readDouble();
        this.taxType = in.readInt();
        // A flag byte of 1 means a list follows, which is read into a new ArrayList using the
        // StructureInstalment class loader. Any other value leaves the field null.
        if (in.readByte() == 0x01) {
            instalments = new ArrayList<>();
            in.readList(instalments, StructureInstalment.class.getClassLoader());
        } else {
            instalments = null;
        }
        this.autoStructure = in.readInt();
        if (in.readByte() == 0x01) {
            batchIds = new ArrayList<>();
            in.readList(batchIds, BatchBaseModel.class.getClassLoader());
        } else {
            batchIds = null;
        }
        // This check tests for 0 while the list checks test for 1. Since writeToParcel only writes
        // 0 or 1, both forms give the same result.
        if (in.readByte() == 0x00) {
            this.paymentType = null;
        } else {
            this.paymentType = in.readInt();
        }
        this.isSelected = in.readByte() != 0x00;
        this.ezEMIAllowed = (Integer) in.readValue(Integer.class.getClassLoader());
    }


    /**
     * Android finds this static field by name to rebuild FeeStructure instances, including inside
     * lists written with writeList.
     */
    public static final Creator<FeeStructure> CREATOR = new Creator<FeeStructure>() {
        @Override
        public FeeStructure createFromParcel(Parcel in) {
            return new FeeStructure(in);
        }

        @Override
        public FeeStructure[] newArray(int size) {
            return new FeeStructure[size];
        }
    };


}
