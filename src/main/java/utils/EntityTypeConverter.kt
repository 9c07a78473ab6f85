package utils

/** The server's entity type names ("batch", "course", "multiple courses") as the app's session types. */
class EntityTypeConverter private constructor() {
    fun toSessionType(entityType: String): Int = when (entityType) {
        "batch" -> AppConstants.BatchTabSource.BATCH.value
        "course", "multiple courses" -> AppConstants.BatchTabSource.MULTIPLE_COURSE.value
        else -> -1
    }

    companion object {
        private val instance = EntityTypeConverter()

        @JvmStatic
        fun getInstance(): EntityTypeConverter = instance
    }
}
