package coupon

import com.google.gson.JsonObject

/**
 * The GraphQL requests of the coupon screens, in one place: each goes to AppConfig.qlUrl() as
 * {"query", "variables"}. The aliases name the keys the screens' models read under "data".
 */
object CouponQueries {
    const val PAGE_SIZE = 20

    const val LIST = "query (\$page: Int!, \$limit: Int!, \$search: String) {\n" +
            " totalCount: couponCount(search: \$search)\n" +
            " list: couponList(page: \$page, limit: \$limit, search: \$search) {\n" +
            "  status { textToShow text color } label couponType { typeToShow type color } name used code { text val } isEditable\n" +
            " }\n" +
            "}"

    const val DETAILS = "query (\$code: String!) {\n" +
            " coupon: couponDetails(code: \$code) {\n" +
            "  name heading subheading description discount label { text color } couponType { text color type }\n" +
            "  status { text color status } code { label code } startDate endDate countList { text val }\n" +
            " }\n" +
            "}"

    /** The aliases [alias]: "message" for the list, "result" for the details screen. */
    fun statusMutation(alias: String) = "mutation (\$code: String!, \$isActive: Boolean!) {\n" +
            " $alias: updateCouponStatus(code: \$code, isActive: \$isActive)\n" +
            "}"

    const val DELETE = "mutation (\$code: String!) {\n success: deleteCoupon(code: \$code)\n}"

    /** Changes some fields of a coupon ([input]: totalLimit, userLimit, minimumCartValueAllowed). */
    const val UPDATE = "mutation (\$code: String!, \$input: CouponUpdateInput!) {\n" +
            " result: updateCoupon(code: \$code, input: \$input)\n" +
            "}"

    const val CREATE = "mutation (\$input: CouponInput!) {\n" +
            " coupon: createCoupon(input: \$input) { id code name }\n" +
            "}"

    const val EDIT = "mutation (\$code: String!, \$input: CouponInput!) {\n" +
            " coupon: editCoupon(code: \$code, input: \$input) { id code name }\n" +
            "}"

    /** The log of what the tutor did on the course or student list ([field]: appliedFiltersCourses or appliedFiltersUsers). */
    fun applyFiltersMutation(field: String) = "mutation (\$code: String!, \$events: [CouponEventInput!]!) {\n" +
            " coupon: updateCoupon${if (field == "appliedFiltersCourses") "Courses" else "Students"}(code: \$code, $field: \$events) { id code name }\n" +
            "}"

    const val COURSES = "query (\$code: String!, \$page: Int!, \$limit: Int!) {\n" +
            " coupon(code: \$code) { name couponType courseCount minimumCartValueAllowed\n" +
            "  courses(page: \$page, limit: \$limit) { id name price discount imageUrl createdBy { name } } }\n" +
            "}"

    const val STUDENTS = "query (\$code: String!, \$page: Int!, \$limit: Int!) {\n" +
            " coupon(code: \$code) { name couponType userCount\n" +
            "  users(page: \$page, limit: \$limit) { id name mobile imageUrl countryExt } }\n" +
            "}"

    /** Creates the coupon [model] describes, or, with [isEdit], saves it over the coupon with its code. */
    fun saveBody(model: co.valmera.app.data.model.coupon.CouponCreateModel?, isEdit: Boolean): JsonObject {
        val variables = JsonObject().apply {
            if (isEdit) addProperty("code", model?.code)
            add("input", com.google.gson.Gson().toJsonTree(model))
        }
        return body(if (isEdit) EDIT else CREATE, variables)
    }

    /** The log of what was done on a coupon's course or student list, saved for the coupon with [code]. */
    fun eventsBody(field: String, events: com.google.gson.JsonArray, code: String) = body(applyFiltersMutation(field),
        JsonObject().apply {
            addProperty("code", code)
            add("events", events)
        })

    /** Page [page] (of PAGE_SIZE) of the items of the coupon with [code]. */
    fun pageVariables(code: String?, page: Int) = JsonObject().apply {
        addProperty("code", code)
        addProperty("page", page)
        addProperty("limit", PAGE_SIZE)
    }

    fun body(query: String, variables: JsonObject) = JsonObject().apply {
        addProperty("query", query)
        add("variables", variables)
    }
}
