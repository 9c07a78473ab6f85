package events

/** A screen opened over the home was left with back (AllBatchesActivity): the home refreshes what it shows. */
class BackPressedEvent
