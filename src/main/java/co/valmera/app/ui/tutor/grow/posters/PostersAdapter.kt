package co.valmera.app.ui.tutor.grow.posters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.grow.posters.PosterItemModel
import com.bumptech.glide.Glide

/** The posters' grid: each poster shows its template image; a tap opens it in EditPosterActivity. */
class PostersAdapter : RecyclerView.Adapter<PostersAdapter.PosterViewHolder>() {

    private val posters = ArrayList<PosterItemModel>()

    class PosterViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    /** toClear replaces the list (first page of a tag); otherwise the page is appended. */
    fun updateData(data: List<PosterItemModel>?, toClear: Boolean) {
        if (toClear) posters.clear()
        data?.let { posters.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PosterViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_marketing_poster, parent, false) as ImageView
    )

    override fun getItemCount() = posters.size

    override fun onBindViewHolder(holder: PosterViewHolder, position: Int) {
        val poster = posters[position]
        Glide.with(holder.image).load(poster.templateImage ?: poster.bgImage).into(holder.image)
        holder.image.setOnClickListener {
            val context = holder.image.context
            context.startActivity(EditPosterActivity.createIntent(context, poster))
        }
    }
}
