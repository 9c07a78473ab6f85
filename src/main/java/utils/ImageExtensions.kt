package utils

import android.graphics.drawable.Drawable
import android.widget.ImageView

/** Loads the image at [url] into this view, showing [placeholder] meanwhile and when there is none. */
fun ImageView.loadImage(url: String?, placeholder: Drawable?) = ImageLoader.loadImage(this, url, placeholder)
