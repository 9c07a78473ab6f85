package common

/**
 * Any other failure a Resource carries.
 */
class GeneralError(val exception: Throwable?) : Error(exception?.message, exception)
