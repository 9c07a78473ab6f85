package co.valmera.app.data.model.base

/**
 * What a caretaker of a tutor account may do, as the login details carry it.
 */
class CaretakerPermissionsModel
