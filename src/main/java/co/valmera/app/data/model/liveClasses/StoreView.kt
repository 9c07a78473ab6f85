package co.valmera.app.data.model.liveClasses

/**
 * How a live session shows the store.
 */
class StoreView
