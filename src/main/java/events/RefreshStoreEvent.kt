package events

/** Posted on the app's Rx bus after an online payment ends (paid or cancelled): the store reloads what it shows. */
class RefreshStoreEvent
