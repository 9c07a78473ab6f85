package callbacks

// A screen part that may take the back press before its screen does.

interface BackPressHandler {
    /** True when the back press was handled here. */
    fun onBackPressed(): Boolean
}
