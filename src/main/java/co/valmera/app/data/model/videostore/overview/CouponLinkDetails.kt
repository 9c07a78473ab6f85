package co.valmera.app.data.model.videostore.overview

/**
 * The share link of a course coupon.
 */
class CouponLinkDetails
