package utils

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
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

    /** A person's placeholder picture while theirs loads or when there is none: their initial (getNameDrawable). */
    @JvmStatic
    fun placeholderFromName(name: String?): Drawable = getNameDrawable(name, "#1E6FD9")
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
    // batches: a person's picture over a placeholder with their initial
    /** A picture, or the placeholder while it loads and when there is none. */
    @JvmStatic
    fun loadImage(view: ImageView?, url: String?, placeholder: Drawable?) {
        view ?: return
        if (url.isNullOrBlank()) {
            Glide.with(view).clear(view)
            view.setImageDrawable(placeholder)
            return
        }
        Glide.with(view).load(url).apply(RequestOptions.circleCropTransform()).placeholder(placeholder).error(placeholder).into(view)
    }

    /** A round placeholder of that colour ("#rrggbb") showing the first letter of the name. */
    @JvmStatic
    fun getNameDrawable(name: String?, color: String): Drawable {
        val letter = name?.trim()?.firstOrNull()?.uppercaseChar()?.toString() ?: ""
        val fill = Color.parseColor(color)
        return object : Drawable() {
            private val circle = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = fill }
            private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = Color.WHITE; textAlign = Paint.Align.CENTER }

            override fun draw(canvas: Canvas) {
                val r = bounds
                canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), minOf(r.width(), r.height()) / 2f, circle)
                text.textSize = minOf(r.width(), r.height()) / 2f
                canvas.drawText(letter, r.exactCenterX(), r.exactCenterY() - (text.descent() + text.ascent()) / 2, text)
            }

            override fun setAlpha(alpha: Int) {
                circle.alpha = alpha
                text.alpha = alpha
            }

            override fun setColorFilter(colorFilter: ColorFilter?) {
                circle.colorFilter = colorFilter
                text.colorFilter = colorFilter
            }

            @Deprecated("Deprecated in Java")
            override fun getOpacity() = PixelFormat.TRANSLUCENT
        }
    }

    /** A picture with a placeholder shown until it loads (documents shown as images). */
    @JvmStatic
    fun load(view: ImageView?, url: String?, placeholder: android.graphics.drawable.Drawable?) {
        view ?: return
        Glide.with(view).load(url).placeholder(placeholder).into(view)
    }

    // student home: the sticky course card's colours and picture
    /** Fills [view]'s background with [color] ("#RRGGBB"), or with [fallback] when [color] is missing or no colour. */
    @JvmStatic
    fun setBackgroundColor(view: android.view.View, color: String?, fallback: String) {
        view.setBackgroundColor(try { Color.parseColor(color) } catch (e: Exception) { Color.parseColor(fallback) })
    }

    /** As setTextColor, with a colour int as the fallback. */
    @JvmStatic
    fun setTextColor(view: android.widget.TextView, color: String?, fallback: Int) {
        view.setTextColor(try { Color.parseColor(color) } catch (e: Exception) { fallback })
    }

    @JvmStatic
    fun getColor(context: android.content.Context, colorRes: Int): Int = androidx.core.content.ContextCompat.getColor(context, colorRes)

    /** A picture, or the drawable [placeholderRes] while it loads and when it fails. */
    @JvmStatic
    fun loadImage(view: ImageView?, url: String?, placeholderRes: Int) {
        view ?: return
        Glide.with(view).load(url).placeholder(placeholderRes).error(placeholderRes).into(view)
    }

    /** Sets [drawable], tinted [color] (or [fallback]), as [view]'s background. */
    @JvmStatic
    fun setBackgroundTint(drawable: Drawable?, view: android.view.View, color: String?, fallback: Int) {
        val tinted = drawable?.mutate() ?: return
        androidx.core.graphics.drawable.DrawableCompat.setTint(tinted, try { Color.parseColor(color) } catch (e: Exception) { fallback })
        view.background = tinted
    }
    /** [dp] in pixels of this device's screen. */
    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * android.content.res.Resources.getSystem().displayMetrics.density).toInt()

    /** A picture from a file on this device. */
    @JvmStatic
    fun loadLocalImage(view: ImageView, path: String?) {
        Glide.with(view).load(path?.let { java.io.File(it) }).into(view)
    }

    /** A picture as it is, or the placeholder while it loads and when there is none. */
    @JvmStatic
    fun loadPreviewImage(view: ImageView, url: String?, placeholder: Drawable?) {
        Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view)
    }
    /** Tints a (background) drawable with [color]. */
    @JvmStatic
    fun setDrawableColor(drawable: Drawable?, color: Int) {
        drawable?.mutate()?.setTint(color)
    }
    /** [setDrawableColor] under the name the coupon details screen calls it by. */
    @JvmStatic
    fun tintDrawable(drawable: Drawable?, color: Int) = setDrawableColor(drawable, color)
    // avatars of the contacts and profile screens, option colours of the recipient filters
    @JvmStatic
    fun loadAvatar(view: ImageView?, url: String?, name: String?) = loadProfileImage(view, url, name)

    /** A round placeholder with the first letter of the name. */
    @JvmStatic
    fun getPlaceholder(name: String?): Drawable = getNameDrawable(name, "#009AE0")

    @JvmStatic
    fun setImageWithPlaceholder(view: ImageView?, url: String?, placeholder: Drawable?) {
        view ?: return
        if (url.isNullOrBlank()) view.setImageDrawable(placeholder)
        else Glide.with(view).load(url).apply(RequestOptions.circleCropTransform()).placeholder(placeholder).error(placeholder).into(view)
    }

    /** A picture from a file of this device (e.g. one just picked). */
    @JvmStatic
    fun setImage(view: ImageView?, path: String?) {
        view ?: return
        if (path.isNullOrBlank()) return
        Glide.with(view).load(java.io.File(path)).apply(RequestOptions.circleCropTransform()).into(view)
    }

    /** The text colour ("#rrggbb") and its hint colour. */
    @JvmStatic
    fun setTextColors(view: android.widget.TextView, color: String, hintColor: String) {
        view.setTextColor(android.graphics.Color.parseColor(color))
        view.setHintTextColor(android.graphics.Color.parseColor(hintColor))
    }
    /** Whether the text's last line is cut short; false before the view is laid out. */
    @JvmStatic
    fun isTextEllipsized(view: android.widget.TextView): Boolean {
        val layout = view.layout ?: return false
        return layout.lineCount > 0 && layout.getEllipsisCount(layout.lineCount - 1) > 0
    }
}
