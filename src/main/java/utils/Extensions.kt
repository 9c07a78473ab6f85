package utils

/** Small extension helpers shared by the app. */

/** The server's 1/0 flags: 1 is true. */
fun Int?.asBoolean(): Boolean = this == AppConstants.YesNo.YES.value
