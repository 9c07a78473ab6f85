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
     * Only superclass fields are restored; sections, the section flag and createdBy are not
     * written to or read from the parcel here and are lost across it.
     */
    public SingleTest(Parcel in) {
        super(in);
    }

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
