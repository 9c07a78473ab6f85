package co.valmera.app.ui.common.notifications.recieve

import androidx.viewpager.widget.ViewPager

/** Follows the notification inbox's tab changes (NotificationPanelActivity's pager). */
class PageChangeListener : ViewPager.SimpleOnPageChangeListener()
