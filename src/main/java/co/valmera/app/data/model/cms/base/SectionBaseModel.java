/*
 * Extends the id and name base with section data (question count, order and timestamps) parsed by
 * Gson. It can also be built from a TestSection by copying each field, and it sorts by its order
 * value.
 */
package co.valmera.app.data.model.cms.base;

import android.os.Parcel;

import co.valmera.app.data.model.cms.test.TestSection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SectionBaseModel extends CmsNameId implements Comparable<SectionBaseModel>{
    public SectionBaseModel() {
    }

    /**
     * Restores only id and name: writeToParcel is not overridden here, so question count, order
     * and timestamps are neither written nor read and stay at 0 or null.
     */
    public SectionBaseModel(Parcel in) {
        super(in);
    }
    @Expose
    @SerializedName("numberOfQuestions")
    private int numberOfQuestions;

    @Expose
    @SerializedName("order")
    private int order;

    @Expose
    @SerializedName("createdAt")
    private String createdAt;

    @Expose
    @SerializedName("updatedAt")
    private String updatedAt;

    public String getCreatedAt() {
        return createdAt;
    }

    public int getNumberOfQuestions() {
        return numberOfQuestions;
    }

    public int getOrder() {
        return order;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setNumberOfQuestions(int numberOfQuestions) {
        this.numberOfQuestions = numberOfQuestions;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Copies id and name through the inherited setters, then the section fields directly; a null
     * section throws on the first call.
     */
    public SectionBaseModel(TestSection section){
        set_id(section.get_id());
        setName(section.getName());
        this.numberOfQuestions = section.getNumberOfQuestions();
        this.order = section.getOrder();
        this.createdAt = section.getCreatedAt();
        this.updatedAt = section.getUpdatedAt();
    }

    /**
     * Sorts ascending by order without the overflow a subtraction could hit; for orders 3 and 7
     * Integer.compare gives -1, so the order-3 section comes first.
     */
    @Override
    public int compareTo(SectionBaseModel o) {
        return Integer.compare(this.getOrder(), o.getOrder());
    }

}
