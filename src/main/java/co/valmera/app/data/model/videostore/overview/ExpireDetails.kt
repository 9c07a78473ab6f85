package co.valmera.app.data.model.videostore.overview

/**
 * When a course coupon expires.
 */
class ExpireDetails
