/*
 * Binds a list of counselling videos, which the adapter changes in place, to RecyclerView rows
 * showing a title and a thumbnail. A tap passes the video's url to whatever app handles
 * ACTION_VIEW. clear and addItems change that list and redraw every row, so paging adds items to
 * the end and a refresh clears the list first.
 */
package g9

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.counselling.CounsellingModel
import databinding.ItemCounsellingVideoBinding
import utils.ImageLoader

/** The counselling videos list: title and thumbnail; a tap opens the video. */
class CounsellingAdapter(
    private val videos: ArrayList<CounsellingModel.CounsellingVideo>,
    private val context: Context
) : RecyclerView.Adapter<CounsellingAdapter.VideoViewHolder>() {

    class VideoViewHolder(val binding: ItemCounsellingVideoBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VideoViewHolder(ItemCounsellingVideoBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        /**
         * The click listener is set again on each bind and captures this row's video, so a
         * recycled row opens its current video's url.
         */
        val video = videos[position]
        holder.binding.tvTitle.text = video.title
        ImageLoader.loadImage(holder.binding.ivThumbnail, video.thumbnail)
        holder.binding.root.setOnClickListener {
            // A row with a null or empty url does nothing when tapped.
            if (!video.url.isNullOrEmpty()) context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(video.url)))
        }
    }

    override fun getItemCount() = videos.size

    fun clear() {
        videos.clear()
        // notifyDataSetChanged redraws every row, since the whole list has changed.
        notifyDataSetChanged()
    }

    fun addItems(items: List<CounsellingModel.CounsellingVideo>?) {
        // A null page is ignored, but an empty page still triggers a redraw.
        items ?: return
        videos.addAll(items)
        notifyDataSetChanged()
    }
}
