package co.valmera.app.ui.common.notifications.recieve

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.R
import co.valmera.app.data.model.notifications.NotificationData

import utils.isNotNullOrEmpty
import utils.toVisibility

import utils.DateUtils3
import utils.ImageLoader

class NotificationListAdapter(
    private val context: Context,
    private var notifications: ArrayList<NotificationData>,
    private val notificationType: String? = null,
    private val notificationListListner: NotificationListener,
    private val inflater: LayoutInflater = LayoutInflater.from(context)
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface NotificationListener {
        fun onNotificationClicked(notification: NotificationData)
    }

    /**
     * Appends to the existing list and redraws everything; no deduplication is done, so adding the
     * same page twice shows duplicates.
     */
    fun addNotifications(notificationList: ArrayList<NotificationData>) {
        this.notifications.addAll(notificationList)
        notifyDataSetChanged()
    }

    fun clearNotifications() {
        notifications.clear()
        notifyDataSetChanged()
    }


    companion object {}

    /**
     * Sent and scheduled lists have one extra header row at position 0, so the count is one more
     * than the data size.
     */
    override fun getItemCount() = when (notificationType) {
        "RECEIVED" -> notifications.size
        "SENT", "SCHEDULED" -> notifications.size + 1
        else -> notifications.size
    }

    /**
     * Type 2 is the header row, used only at position 0 for non-received lists; all other rows are
     * type 1.
     */
    override fun getItemViewType(position: Int) = if (position == 0) {
        if (notificationType != "RECEIVED")
            2
        else
            1
    } else {
        1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            1 -> bindNormalViewHolder(holder, position)
            2 -> bindDefaultViewHolder(holder, position)
            else -> throw IllegalArgumentException()
        }
    }

    private fun bindNormalViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as NormalViewHolder


        // Received lists map positions directly; the other lists shift by one to skip the header
        // row.
        val notification: NotificationData = if (notificationType == "RECEIVED")
            notifications[position]
        else
            notifications[position - 1]


        //Type
        if (!TextUtils.isEmpty(notification.type)) {
            myViewHolder.title.text = notification.type
            myViewHolder.title.visibility = View.VISIBLE
        } else {
            myViewHolder.title.visibility = View.GONE
        }

        //Text
        if (!TextUtils.isEmpty(notification.message)) {
            myViewHolder.detail.text = notification.message
            myViewHolder.detail.visibility = View.VISIBLE
        } else {
            myViewHolder.detail.visibility = View.GONE
        }

        //time
        if (!TextUtils.isEmpty(notification.notificationDate)) {
            myViewHolder.timeAgo.text = DateUtils3.getTimeAgo(
                notification.notificationDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
            )
            myViewHolder.timeAgo.visibility = View.VISIBLE
            myViewHolder.timeIcon.visibility = View.VISIBLE
        } else {
            myViewHolder.timeAgo.visibility = View.GONE
            myViewHolder.timeIcon.visibility = View.INVISIBLE
        }

        //image
        if (notification.imageUrl != null && !TextUtils.isEmpty(notification.imageUrl)) {
            myViewHolder.image.visibility = View.VISIBLE
            ImageLoader.loadImage(myViewHolder.image, notification.imageUrl, R.drawable.notification_placeholder)
        } else {
            myViewHolder.image.visibility = View.GONE
        }

        val isRead = notification.isRead

        // Only unread received notifications (isRead of 0) get the highlighted background and
        // unread icon; every other branch resets to white, which recycled views need.
        if (!TextUtils.isEmpty(notificationType) && notificationType == "RECEIVED" && isRead == 0) {
            myViewHolder.itemView.setBackgroundColor(
                ContextCompat.getColor(
                    context, R.color.lightblue
                )
            )
            ImageLoader.loadImage(myViewHolder.logo, notification.iconUrl,
                R.drawable.ic_notification_unread)
        } else {
            myViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            ImageLoader.loadImage(myViewHolder.logo, notification.iconUrl, R.drawable.ic_notification_read)
        }

        myViewHolder.ctaText.visibility = isNotNullOrEmpty(notification.ctaText).toVisibility()

        notification.ctaText?.let {
            myViewHolder.ctaText.text = it
        }
    }

    private fun bindDefaultViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            1 -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_notification_panel, parent, false)
                NormalViewHolder(view)
            }
            2 -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_notification_default, parent, false)
                DefaultViewHolder(view)
            }
            else -> throw IllegalArgumentException()
        }

    inner class NormalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById<TextView>(R.id.tv_title)!!
        val detail: TextView = itemView.findViewById<TextView>(R.id.tv_detail)!!
        val timeAgo: TextView = itemView.findViewById<TextView>(R.id.tv_time_ago)!!
        val logo: ImageView = itemView.findViewById<ImageView>(R.id.iv_notification_logo)!!
        val image: ImageView = itemView.findViewById<ImageView>(R.id.iv_notification)!!
        val timeIcon: ImageView = itemView.findViewById<ImageView>(R.id.iv_time_ago)!!
        val ctaText: TextView = itemView.findViewById<TextView>(R.id.tv_cta_text)!!

        init {
            itemView.setOnClickListener { onItemClick(this) }
            ctaText.setOnClickListener { onCtaClick(this) }
        }

        private fun onItemClick(holder: NormalViewHolder) {
            // While a CTA is visible, a tap on the row itself is ignored and only the CTA triggers
            // the click; -1 means the holder is no longer bound to a position.
            if (holder.adapterPosition == -1 || holder.ctaText.visibility == View.VISIBLE) return
            holder.handleClick()
        }

        private fun onCtaClick(holder: NormalViewHolder) {
            if (holder.adapterPosition == -1) return
            holder.handleClick()
        }

        private fun handleClick() {
            if (isNotNullOrEmpty(notificationType) && notificationType == "RECEIVED") {
                // Same position mapping as in binding: direct for received, minus one for the
                // header in other lists.
                val notification = notifications[adapterPosition]
                notificationListListner.onNotificationClicked(notification)
                // The row is repainted as read immediately, before any data refresh, to reflect
                // the tap.
                itemView.setBackgroundColor(
                    ContextCompat.getColor(context,
                        R.color.white))
                logo.setBackgroundResource(R.drawable.shape_circle_gray_no_outline)
            } else {
                val notification = notifications[adapterPosition - 1]
                notificationListListner.onNotificationClicked(notification)
            }
        }
    }

    inner class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
