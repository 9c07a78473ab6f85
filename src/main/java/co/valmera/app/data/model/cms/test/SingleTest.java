/*
 * Describes a test as the TestBaseModel fields plus a list of sections, a flag for whether
 * sections are enabled, and who created it. Gson fills the three added fields from JSON. For
 * parceling, these fields are written after the superclass fields and read back by the constructor
 * in the same order.
 */
package co.valmera.app.data.model.cms.test;

import android.os.Parcel;

import co.valmera.app.data.model.cms.base.TestBaseModel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SingleTest extends TestBaseModel {

    @Expose
    @SerializedName("sections")
    private ArrayList<TestSection> sections;

    @Expose
    @SerializedName("isSectionEnable")
    private boolean isSectionEnable;

    @Expose
    @SerializedName("createdBy")
    private String createdBy;

    /**
     * Reads the superclass fields, then sections, the section flag and createdBy, in the order
     * writeToParcel writes them.
     */
    public SingleTest(Parcel in) {
        super(in);
        // The TestSection class loader lets the parcel rebuild each section object, and a null
        // list written by writeList comes back as null.
        sections = in.readArrayList(TestSection.class.getClassLoader());
        isSectionEnable = in.readByte() != 0;
        createdBy = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeList stores each element together with its type, so every section must be a value
        // that Parcel can write.
        dest.writeList(sections);
        dest.writeByte((byte) (isSectionEnable ? 1 : 0));
        dest.writeString(createdBy);
    }

    public static final Creator<SingleTest> CREATOR = new Creator<SingleTest>() {
        @Override
        public SingleTest createFromParcel(Parcel source) {
            return new SingleTest(source);
        }

        @Override
        public SingleTest[] newArray(int size) {
            return new SingleTest[size];
        }
    };

    public String getCreatedBy() {
        return createdBy;
    }

    public ArrayList<TestSection> getSections() {
        return sections;
    }

    public boolean isSectionEnable() {
        return isSectionEnable;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setSectionEnable(boolean sectionEnable) {
        isSectionEnable = sectionEnable;
    }

    public void setSections(ArrayList<TestSection> sections) {
        this.sections = sections;
    }

}
