package co.valmera.app.data.model.antmedia.createSessionRM

/**
 * The organisation's social links shown with a live session.
 */
class SocialLinksWebsite
