package events

// The app's numbered analytics events (the id the event logger records).

enum class AnalyticsEvent(val eventId: Int) {
    APP_LAUNCH(1),
    STORE_OVERVIEW(2),
    // a course's purchase (ContentActivity)
    CART_ADD(3),
    SUBSCRIBE_COURSE(4),
    PAYMENT_FAILED(5)
}
