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

    // chat issue
    private var pendingDeeplink: co.valmera.app.data.model.common.deeplink.DeeplinkModel? = null

    /** The deeplink to open once the student's categories are picked (null: none). */
    @JvmStatic
    fun getDeeplinkModel() = pendingDeeplink

    @JvmStatic
    fun setDeeplinkModel(model: co.valmera.app.data.model.common.deeplink.DeeplinkModel?) {
        pendingDeeplink = model
    }

    /** Colours [view]'s text with [color] ("#RRGGBB"), or with [fallback] when [color] is missing or no colour. */
    @JvmStatic
    fun setTextColor(view: android.widget.TextView, color: String?, fallback: String) {
        val parsed = try { android.graphics.Color.parseColor(color) } catch (e: Exception) { android.graphics.Color.parseColor(fallback) }
        view.setTextColor(parsed)
    }

    /** A chat user's round picture (as loadProfileImage). */
    @JvmStatic
    fun loadUserImage(view: ImageView?, url: String?, name: String?) = loadProfileImage(view, url, name)
}
