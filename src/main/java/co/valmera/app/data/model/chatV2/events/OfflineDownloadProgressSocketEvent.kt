package co.valmera.app.data.model.chatV2.events

import ks.m_2

/**
 * Holds a single response object handed to the bus unchanged.
 */
class OfflineDownloadProgressSocketEvent(var response: m_2) : BaseSocketEvent
