/*
 * Holds one record that Gson parses from JSON. Each property is bound to the JSON key named in its
 * SerializedName annotation, so renaming a Kotlin property leaves the wire format unchanged. Most
 * properties are plain nullable values. The label, tag and likes properties nest the Label, Tag
 * and Likes types, so one parse fills the record and its small sub-objects together.
 */
package co.valmera.app.data.model.bundlerecommendation

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON leaves null for the caller to handle.
 * Flag-like fields such as isPurchased and isLiked are typed Int? rather than Boolean, so callers
 * compare numbers. The price field is Int?, while discount, finalPrice and the handling fields are
 * Float?.
 */
data class Key(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("orgId")
    val orgId: Int?,
    @SerializedName("studentId")
    val studentId: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("courseDescription")
    val courseDescription: String?,
    @SerializedName("imageUrl")
    val imageUrl: String?,
    @SerializedName("price")
    val price: Int?,
    @SerializedName("discount")
    val discount: Float?,
    @SerializedName("createdBy")
    val createdBy: Int?,
    @SerializedName("createdByName")
    val createdByName: String?,
    @SerializedName("isPurchased")
    val isPurchased: Int?,
    @SerializedName("isGlobal")
    val isGlobal: Int?,
    @SerializedName("isOwn")
    val isOwn: Int?,
    @SerializedName("createdAt")
    val createdAt: String?,
    @SerializedName("isWebVideoAllowed")
    val isWebVideoAllowed: Int?,
    @SerializedName("finalPrice")
    val finalPrice: Float?,
    @SerializedName("isFeatured")
    val isFeatured: Int?,
    @SerializedName("orderId")
    val orderId: Int?,
    @SerializedName("categories")
    val categories: String?,
    @SerializedName("freeResources")
    val freeResources: Int?,
    @SerializedName("faded")
    val faded: Int?,
    @SerializedName("label")
    val label: Label? = null,
    @SerializedName("tag")
    val tag: Tag? = null,
    @SerializedName("isLiked")
    val isLiked: Int?,
    @SerializedName("likes")
    val likes: Likes? = null,
    @SerializedName("handlingFactor")
    val handlingFactor: Float?,
    @SerializedName("handlingCharges")
    val handlingCharges: Float?
)
