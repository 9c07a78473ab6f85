/*
 * Represents a batch with its subject, course, category and owner details, as read from JSON by
 * Gson and used as a Selectable. Through Selectable it exposes batchCode as the item id and name
 * as the item name, and it keeps an isSelected flag. Objects come from JSON, from a BatchList
 * through the copy constructor, or from a Parcel, and writeToParcel and the Parcel constructor
 * must keep the same field order. clone gives a shallow copy, so the subjects list is shared
 * between the original and the copy.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.ui.base.Selectable;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BatchBaseModel implements Selectable, Cloneable {
    /**
     * Numeric batch id; it is not the Selectable id, which is batchCode.
     */
    @Expose
    @SerializedName("batchId")
    private int batchId;

    @Expose
    @SerializedName("batchCode")
    private String batchCode;

    @Expose
    @SerializedName("createdDate")
    private String createdDate;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;

    @Expose
    @SerializedName("subjectId")
    private int subjectId;

    @Expose
    @SerializedName("subjectName")
    private String subjectName;

    /**
     * Starts as an empty list so that code reading it gets a list when nothing has replaced it;
     * setSubjects, the BatchList constructor or the parcel can still store null.
     */
    @Expose
    @SerializedName("subjects")
    private ArrayList<NameId> subjects = new ArrayList<>();

    @Expose
    @SerializedName("courseId")
    private int courseId;

    @Expose
    @SerializedName("courseName")
    private String courseName;

    @Expose
    @SerializedName("categoryId")
    private int categoryId;

    @Expose
    @SerializedName("categoryName")
    private String categoryName;

    @Expose
    @SerializedName("ownerId")
    private int ownerId;

    /**
     * Starts at -1; the BatchList constructor does not set it, so a copy made that way keeps -1.
     */
    @Expose
    @SerializedName("ownerUserId")
    private int ownerUserId = -1;

    @Expose
    @SerializedName("ownerName")
    private String ownerName;

    @Expose
    @SerializedName("tutorImageUrl")
    private String ownerImageUrl;

    /**
     * Selection state; it carries no Gson annotations but travels in the parcel as one byte.
     */
    private boolean isSelected;

    @Expose
    @SerializedName("ownerPremiumStatus")
    private int ownerPremiumStatus;

    /**
     * Boxed and starting at -1. writeToParcel unboxes it with writeInt, so it must be non-null
     * whenever the object is parceled.
     */
    @Expose
    @SerializedName("isArchive")
    private Integer isArchive = -1;

    @Expose
    @SerializedName("shareMessage")
    private String shareMessage = "";


    /**
     * Leaves every field at its initializer, with subjects empty and ownerUserId and isArchive at
     * -1.
     */
    public BatchBaseModel() {
    }

    /**
     * Copies each value from a BatchList, including its selection state. ownerUserId and
     * shareMessage are not copied and keep their initial values, and subjects is assigned rather
     * than copied here.
     */
    public BatchBaseModel(BatchList batchList) {
        this.batchId = batchList.getBatchId();
        this.batchCode = batchList.getBatchCode();
        this.createdDate = batchList.getCreatedDate();
        this.name = batchList.getName();
        this.imageUrl = batchList.getImageUrl();
        this.subjectId = batchList.getSubjectId();
        this.subjectName = batchList.getSubjectName();
        this.subjects = batchList.getSubjects();
        this.courseId = batchList.getCourseId();
        this.courseName = batchList.getCourseName();
        this.categoryId = batchList.getCategoryId();
        this.categoryName = batchList.getCategoryName();
        this.ownerId = batchList.getOwnerId();
        this.ownerName = batchList.getOwnerName();
        this.ownerImageUrl = batchList.getOwnerImageUrl();
        this.isSelected = batchList.isSelected();
        this.ownerPremiumStatus = batchList.getOwnerPremiumStatus();
        this.isArchive = batchList.getIsArchive();

    }

    /**
     * Uses Object.clone, since the class has no explicit superclass, giving a shallow
     * field-by-field copy. Both objects then hold the same subjects ArrayList, so adding or
     * removing a subject through one shows in the other; the Strings and the boxed isArchive are
     * immutable, so sharing them has no such effect.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Reads the twenty values in the order writeToParcel writes them. subjects is rebuilt with
     * NameId.CREATOR, and isArchive is read as an int, so it is never null after a parcel round
     * trip.
     */
    public BatchBaseModel(Parcel in) {
        this.batchId = in.readInt();
        this.batchCode = in.readString();
        this.createdDate = in.readString();
        this.name = in.readString();
        this.imageUrl = in.readString();
        this.subjectId = in.readInt();
        this.subjectName = in.readString();
        this.subjects = in.createTypedArrayList(NameId.CREATOR);
        this.courseId = in.readInt();
        this.courseName = in.readString();
        this.categoryId = in.readInt();
        this.categoryName = in.readString();
        this.ownerId = in.readInt();
        this.ownerUserId = in.readInt();
        this.ownerName = in.readString();
        this.ownerImageUrl = in.readString();
        this.isSelected = in.readByte() != 0;
        this.ownerPremiumStatus = in.readInt();
        this.isArchive = in.readInt();
        this.shareMessage = in.readString();

    }

    public String getBatchCode() {
        return batchCode;
    }

    public int getBatchId() {
        return batchId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Integer getIsArchive() {
        return isArchive;
    }

    /**
     * The Selectable identity is batchCode, not batchId, so two batches with the same code count
     * as one item to code that matches on getItemId.
     */
    @Override
    public String getItemId() {
        return getBatchCode();
    }

    @Override
    public String getItemName() {
        return getName();
    }

    public String getName() {
        return name;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public String getOwnerImageUrl() {
        return ownerImageUrl;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public int getOwnerPremiumStatus() {
        return ownerPremiumStatus;
    }

    public int getOwnerUserId() {
        return ownerUserId;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public ArrayList<NameId> getSubjects() {
        return subjects;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsArchive(Integer archive) {
        isArchive = archive;
    }

    @Override
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Writes through to batchCode, mirroring getItemId; batchId is left unchanged.
     */
    public void setItemId(String itemId) {
        setBatchCode(itemId);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerImageUrl(String ownerImageUrl) {
        this.ownerImageUrl = ownerImageUrl;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setOwnerPremiumStatus(int ownerPremiumStatus) {
        this.ownerPremiumStatus = ownerPremiumStatus;
    }

    public void setOwnerUserId(int ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setSubjects(ArrayList<NameId> subjects) {
        this.subjects = subjects;
    }

    /**
     * Has the same effect as setBatchId.
     */
    public void updateBatchId(int batchId) {
        this.batchId = batchId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor. subjects goes through writeTypedList, which
     * also handles a null list, and isSelected is packed as one byte, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.batchId);
        parcel.writeString(this.batchCode);
        parcel.writeString(this.createdDate);
        parcel.writeString(this.name);
        parcel.writeString(this.imageUrl);
        parcel.writeInt(this.subjectId);
        parcel.writeString(this.subjectName);
        parcel.writeTypedList(this.subjects);
        parcel.writeInt(this.courseId);
        parcel.writeString(this.courseName);
        parcel.writeInt(this.categoryId);
        parcel.writeString(this.categoryName);
        parcel.writeInt(this.ownerId);
        parcel.writeInt(this.ownerUserId);
        parcel.writeString(this.ownerName);
        parcel.writeString(this.ownerImageUrl);
        parcel.writeByte((byte) (this.isSelected ? 1 : 0));
        parcel.writeInt(this.ownerPremiumStatus);
        parcel.writeInt(this.isArchive);
        parcel.writeString(this.shareMessage);
    }

    /**
     * Android uses this to rebuild a batch from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<BatchBaseModel> CREATOR = new Parcelable.Creator<BatchBaseModel>() {
        @Override
        public BatchBaseModel createFromParcel(Parcel source) {
            return new BatchBaseModel(source);
        }

        @Override
        public BatchBaseModel[] newArray(int size) {
            return new BatchBaseModel[size];
        }
    };
}
