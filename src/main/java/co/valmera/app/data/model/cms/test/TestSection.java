/*
 * Holds one test section as Gson reads it from the test JSON. Fields are set only by
 * deserialisation and read through getters. Being Serializable, a section can travel in an Intent
 * or Bundle.
 */
package co.valmera.app.data.model.cms.test;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A section of a test, as the test carries it.
 */
public class TestSection implements Serializable {

    /**
     * The JSON key and the getter both keep the leading underscore.
     */
    @SerializedName("_id")
    private String _id;

    @SerializedName("name")
    private String name;

    /**
     * With no "numberOfQuestions" or "order" key, these ints stay 0 rather than null.
     */
    @SerializedName("numberOfQuestions")
    private int numberOfQuestions;

    @SerializedName("order")
    private int order;

    @SerializedName("createdAt")
    private String createdAt;

    @SerializedName("updatedAt")
    private String updatedAt;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public int getNumberOfQuestions() {
        return numberOfQuestions;
    }

    public int getOrder() {
        return order;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
