package events

// Sent on the application's uiEvents; an open CommonRefreshWebViewActivity tells its page of each.

/** A notification was sent. */
class RefreshEvent

/** A poster was made. */
class CreatePosterEvent

/** A chat broadcast was sent. */
class ChatBroadcastEvent

/** A coupon was created. */
class CouponCreatedEvent
