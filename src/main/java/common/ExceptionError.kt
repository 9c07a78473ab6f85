package common

/**
 * A failed request as a Resource carries it, when the app raised the exception itself.
 */
class ExceptionError(val exception: Throwable?) : Error(exception?.message, exception)
