package co.valmera.app.data.model.base

/**
 * Common base of the API response models.
 */
open class BaseResponseModel
