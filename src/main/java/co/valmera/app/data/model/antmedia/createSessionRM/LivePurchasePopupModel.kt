package co.valmera.app.data.model.antmedia.createSessionRM

/**
 * The purchase pop-up a live session may show.
 */
class LivePurchasePopupModel
