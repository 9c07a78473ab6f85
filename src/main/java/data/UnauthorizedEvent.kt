package data

/** Posted on the app's primary events when the server says the session is no longer valid (a push with authenticated=0). */
class UnauthorizedEvent
