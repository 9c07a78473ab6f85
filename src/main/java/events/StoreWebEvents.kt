package events

// Sent on the application's Rx bus (getRxBus) around the store's web pages (StoreCommonWebViewFragment).

/** The page's "buy now" was tapped: the screen around the page opens its purchase. */
class BuyNowClickedEvent

/** The work behind a loader over the page has ended: the page's loader goes. */
class DismissLoaderEvent
