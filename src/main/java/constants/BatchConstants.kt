package constants

/** Values batch requests carry. */
object BatchConstants {
    /** How a batch is taught: offline (classroom) batches or online courses. */
    enum class Mode(val value: Int) {
        OFFLINE(0),
        ONLINE(1)
    }
}
