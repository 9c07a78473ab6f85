package co.valmera.app.data.model.bundlerecommendation

import ls.c_2

/**
 * Every property is nullable, so readers must handle null for each one. Only label, tag and likes
 * default to null and may be left out of a constructor call; every other argument must be passed,
 * even if null. Flags such as isPurchased, isGlobal and isOwn are Int rather than Boolean, so
 * callers compare numbers. price is Int while discount, finalPrice and handling values are Float.
 */
data class Key(
    @c_2("id")
    val id: Int?,
    @c_2("orgId")
    val orgId: Int?,
    @c_2("studentId")
    val studentId: String?,
    @c_2("name")
    val name: String?,
    @c_2("description")
    val description: String?,
    @c_2("courseDescription")
    val courseDescription: String?,
    @c_2("imageUrl")
    val imageUrl: String?,
    @c_2("price")
    val price: Int?,
    @c_2("discount")
    val discount: Float?,
    @c_2("createdBy")
    val createdBy: Int?,
    @c_2("createdByName")
    val createdByName: String?,
    @c_2("isPurchased")
    val isPurchased: Int?,
    @c_2("isGlobal")
    val isGlobal: Int?,
    @c_2("isOwn")
    val isOwn: Int?,
    @c_2("createdAt")
    val createdAt: String?,
    @c_2("isWebVideoAllowed")
    val isWebVideoAllowed: Int?,
    @c_2("finalPrice")
    val finalPrice: Float?,
    @c_2("isFeatured")
    val isFeatured: Int?,
    @c_2("orderId")
    val orderId: Int?,
    @c_2("categories")
    val categories: String?,
    @c_2("freeResources")
    val freeResources: Int?,
    @c_2("faded")
    val faded: Int?,
    @c_2("label")
    val label: Label? = null,
    @c_2("tag")
    val tag: Tag? = null,
    @c_2("isLiked")
    val isLiked: Int?,
    @c_2("likes")
    val likes: Likes? = null,
    @c_2("handlingFactor")
    val handlingFactor: Float?,
    @c_2("handlingCharges")
    val handlingCharges: Float?
)
