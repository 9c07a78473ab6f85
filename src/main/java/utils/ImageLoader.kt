package utils

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/** Loads pictures into image views (Glide). */
object ImageLoader {

    /** A person's round profile picture; without a picture the view is cleared and names the person. */
    @JvmStatic
    fun loadProfileImage(view: ImageView?, url: String?, name: String?) {
        view ?: return
        view.contentDescription = name
        if (url.isNullOrBlank()) {
            Glide.with(view).clear(view)
            view.setImageDrawable(null)
            return
        }
        Glide.with(view).load(url).apply(RequestOptions.circleCropTransform()).into(view)
    }

    /** A picture as it is (e.g. an org's logo). */
    @JvmStatic
    fun loadImage(view: ImageView, url: String?) {
        Glide.with(view).load(url).into(view)
    }

    /** A picture shown whole (no crop), e.g. full screen; the view names what it shows. */
    @JvmStatic
    fun loadImage(view: ImageView?, url: String?, name: String?) {
        view ?: return
        view.contentDescription = name
        if (url.isNullOrBlank()) return
        Glide.with(view).load(url).fitCenter().into(view)
    }

    // store issue
    /** What a person's picture stands for while it loads or when there is none: the person's name. */
    @JvmStatic
    fun placeholderFromName(name: String?): String? = name?.trim()
}
