package co.valmera.app.data.model.common.acceptance

/**
 * Which permissions the user has accepted, as the login details carry it.
 */
class PermissionAcceptance
