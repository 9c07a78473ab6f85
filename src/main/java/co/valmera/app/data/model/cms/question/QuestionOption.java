/*
 * Holds one answer option of a question, read from JSON by Gson and carried between Android
 * components as a Parcelable on top of the name and id handled by CmsNameId. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them: superclass fields,
 * order, the correctness byte, the selection byte, then solution.
 */
package co.valmera.app.data.model.cms.question;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.data.model.cms.base.CmsNameId;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuestionOption extends CmsNameId {

    public static final Parcelable.Creator<QuestionOption> CREATOR = new Parcelable.Creator<QuestionOption>() {
        @Override
        public QuestionOption createFromParcel(Parcel source) {
            return new QuestionOption(source);
        }

        @Override
        public QuestionOption[] newArray(int size) {
            return new QuestionOption[size];
        }
    };
    /**
     * Nullable so that an unknown correctness survives the parcel, where it becomes byte 2 for
     * null, 1 for true and 0 for false.
     */
    @Expose
    @SerializedName("isCorrect")
    private Boolean isCorrect;
    @Expose
    @SerializedName("order")
    private int order;
    /**
     * Filled from the JSON key isMarked, not isSelected.
     */
    @Expose
    @SerializedName("isMarked")
    private boolean isSelected;
    private String solution;

    public QuestionOption(Parcel in) {
        super(in);
        order = in.readInt();
        byte tmpCorrect = in.readByte();
        isCorrect = tmpCorrect == 2 ? null : tmpCorrect != 0;
        isSelected = in.readByte() != 0;
        solution = in.readString();
    }

    public Boolean getCorrect() {
        return isCorrect;
    }

    public int getOrder() {
        return order;
    }

    public boolean getSelected() {
        return isSelected;
    }

    public String getSolution() {
        return solution;
    }

    public void setCorrect(Boolean correct) {
        isCorrect = correct;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.order);
        if (this.isCorrect == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (this.isCorrect ? 1 : 0));
        }
        dest.writeByte((byte) (this.isSelected ? 1 : 0));
        dest.writeString(this.solution);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
