/*
 * Adds the parent-only login fields, the linked children and the parent id, on top of the shared
 * UserLoginDetails data.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.StudentBaseModel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParentLoginDetails extends UserLoginDetails {

    /**
     * Public so UserLoginDetails.parseUserDetailsV2 reads the same JSON keys that Gson uses here,
     * keeping both paths in step.
     */
    public static final String CHILDREN_KEY = "children";
    public static final String PARENT_ID_KEY = "parentId";

    @SerializedName(CHILDREN_KEY)
    @Expose
    private ArrayList<StudentBaseModel> children;

    @SerializedName(PARENT_ID_KEY)
    @Expose
    private int parentId;

    public ArrayList<StudentBaseModel> getChildren() {
        return children;
    }

    public int getParentId() {
        return parentId;
    }

    public void setChildren(ArrayList<StudentBaseModel> children) {
        this.children = children;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }
}
